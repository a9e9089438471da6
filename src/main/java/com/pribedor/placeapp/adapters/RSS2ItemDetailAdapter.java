/*
 * Shows one RSS2Item per ViewPager page: the title, a translated publish date, an HTML description
 * with inline images and clickable links, a header image, and a "more info" button that opens
 * BrowserActivity on the item's link. The constructor reads colors, translated labels and the
 * default image size once. instantiateItem inflates a fresh page for each position and adds it to
 * the pager, and destroyItem removes it. The adapter is also the image loading listener, so each
 * header bitmap passes through onLoadingComplete, which resizes the image to the bitmap's aspect
 * ratio.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.HtmlImageGetter;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSS2ItemDetailAdapter extends PagerAdapter implements
		ImageLoadingListener {
	/**
	 * An Activity is kept because the more-info button calls startActivity on it.
	 */
	private Activity context;
	private List<RSS2Item> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	private int mTextColor;
	private int mbtnTextColor;
	
	/**
	 * These hold raw config strings, possibly null, that are handed to IStateListDrawable for the
	 * button's normal and pressed states.
	 */
	private String normalColor;
	private String pressedColor;
	
	private String mPublishDate;
	private String mMoreInfo;
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Holds the placeholder size: the screen width minus 20dp, at a 3:2 ratio. For example, a
	 * 1080px screen at density 3 gives 1020x680.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	
	public RSS2ItemDetailAdapter(Activity context, List<RSS2Item> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		initConfigs();
		initTranslations();
		// SCREEN_WIDTH is read once here; the page does not pick up a later change of width.
		int screenWidth = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the page's view itself, so identity
		// comparison is enough.
		return view == ((View) object);
	}

	public RSS2Item getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		View view = (View) object;

		((ViewPager) collection).removeView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		// A new view is inflated on every call, with no recycling between pages.
		RSS2Item item = getItem(position);

		View v = this.inflater.inflate(R.layout.item_rss2_detail,
				container, false);

		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView mTvDescription = (TextView) v.findViewById(R.id.tv_decription);
		TextView mTvPublishDate = (TextView) v.findViewById(R.id.tv_publish_date);
		Button mBtnMoreInfo = (Button)v.findViewById(R.id.btn_more_info);
		ImageView mImvLogo = (ImageView) v.findViewById(R.id.imv);
	
		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		mTvTitle.setSelected(true);
		
		mTvPublishDate.setTextColor(mTextColor);
		mTvPublishDate.setText(mPublishDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
		
		if (item.getDescription() != null
				&& item.getDescription().length() > 0) {
			// Html.fromHtml folds plain newlines into spaces, so they become <br/> tags to keep
			// the line breaks.
			String text = item.getDescription().replaceAll("\n", "<br/>");
			mTvDescription.setText(
					Html.fromHtml(text, new HtmlImageGetter(mTvDescription),
							null), TextView.BufferType.SPANNABLE);
			mTvDescription.setMovementMethod(LinkMovementMethod.getInstance());
			mTvDescription.setVisibility(View.VISIBLE);
			mTvDescription.setTextColor(mTextColor);
		} else {
			mTvDescription.setVisibility(View.GONE);
		}
		// Every page starts at the 3:2 default size, and onLoadingComplete replaces it once the
		// real bitmap is known.
		mImvLogo.setLayoutParams(mDefaultImageLayout);
		if(item.getImageUrl() != null && item.getImageUrl().length() > 0){
			// Passing this as the listener routes the result to onLoadingComplete; an empty URL
			// hides the image instead of showing the placeholder.
			ImageLoader.getInstance().displayImage(item.getImageUrl(), mImvLogo, options, this);
			mImvLogo.setVisibility(View.VISIBLE);
		} else{
			mImvLogo.setVisibility(View.GONE);
		}
		if(item.getLink() != null && item.getLink().length() > 0){
			mBtnMoreInfo.setTextColor(mbtnTextColor);
			mBtnMoreInfo.setText(mMoreInfo);
			mBtnMoreInfo.setTag(item);
			// The click handler fetches the item again by the captured position and does not read
			// the button's tag. It passes the link and title as "_url" and "_title" extras.
			mBtnMoreInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RSS2Item item = getItem(position);
					Intent intent= new Intent(context, BrowserActivity.class);
					intent.putExtra("_url", item.getLink());
					intent.putExtra("_title", item.getTitle());
					context.startActivity(intent);
				}
			});
			mBtnMoreInfo.setVisibility(View.VISIBLE);
		} else {
			mBtnMoreInfo.setVisibility(View.GONE);
		}
		// setBackground exists only from API 16 on, so older devices use the deprecated
		// setBackgroundDrawable. The background is applied even when the button is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			mBtnMoreInfo.setBackground(new IStateListDrawable(normalColor, pressedColor));
		} else{
			mBtnMoreInfo.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		}
		((ViewPager) container).addView(v);

		return v;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri,final View v, Bitmap arg2) {
		// Resize the image view to the screen width, keeping the bitmap's aspect ratio
		int screenWidth = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		// The height scales with the bitmap's aspect ratio in integer math, multiplying before
		// dividing. For example, an 800x600 bitmap at width 1020 gives 600*1020/800 = 765.
		int tmpHeight = arg2.getHeight() * screenWidth / arg2.getWidth();
		
		// LinearLayout params assume the image's parent is a LinearLayout. FIT_XY then stretches
		// the bitmap exactly into the computed box.
		v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, tmpHeight));
		v.requestLayout();
		((ImageView)v).setImageBitmap(arg2);
		((ImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}
	
	/**
	 * Colors come from config as hex without '#' and fall back to color_blue when missing. The
	 * navigation colors default to null.
	 */
	private void initConfigs(){
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(context);
		String strColor = tAConfigs.getConfig("color_text");
		if (strColor != null) {
			mTextColor = Color.parseColor("#" + strColor);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		
		strColor = tAConfigs.getConfig("color_nav_text");
		if (strColor != null) {
			mbtnTextColor = Color.parseColor("#" + strColor);
		} else {
			mbtnTextColor = context.getResources().getColor(R.color.color_blue);
		}
		normalColor = tAConfigs.getConfig("color_nav", null);
		pressedColor = tAConfigs.getConfig("color_active", null);
	}
	
	/**
	 * The publish-date template keeps its "[DATE]" placeholder for instantiateItem; both labels
	 * have English fallbacks.
	 */
	private void initTranslations(){
		TranslationsDataHelper mTATranslations = TranslationsDataHelper.getInstance(context);
		mPublishDate = mTATranslations.getTranslation("publish_date", "Publish [DATE]").getValue();
		mMoreInfo = mTATranslations.getTranslation("more_info", "More Info").getValue();
	}

}
