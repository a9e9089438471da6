/*
 * Shows one pager page per MCard: the card title, the session user's name, an expiry date, a
 * remaining count, an awaiting-validation notice and a code image loaded through Universal Image
 * Loader. The constructor reads the text color from configs, the label prefixes from translations,
 * and the user name, language and user id from the session once, and every page built later reuses
 * them. instantiateItem inflates and fills a page, adds it to the ViewPager and returns the page
 * view itself as the key object, which is why isViewFromObject can compare by identity and
 * destroyItem can remove it directly. The adapter is also the image listener, so a finished load
 * resizes that page's ImageView to the screen width at the bitmap's aspect ratio.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.MCard;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MCardDetailAdapter extends PagerAdapter implements
ImageLoadingListener {
	/**
	 * Placeholder image size used until a bitmap arrives: full screen width by two thirds of it,
	 * e.g. 1080 wide gives 720 high. The same instance goes on every page's ImageView until
	 * onLoadingComplete gives that view its own params.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;

	private Context cxt;
	private ArrayList<MCard> lst;

	private LayoutInflater inflater;
	private DisplayImageOptions options;

	private SimpleDateFormat mDateFormater = null;

	/**
	 * Label prefixes set in initTranslations, each ending in a space so a value can be appended
	 * directly.
	 */
	private String sRemains;
	private String sExpired;
	private String sAwaitingValidation;

	// Specific for text color
	private int mTextColor;

	private String name;
	
	/**
	 * Becomes a path segment of each card's image URL.
	 */
	private long userId;

	public MCardDetailAdapter(Context cxt, ArrayList<MCard> lst) {
		this.cxt = cxt;
		this.lst = lst;

		// cxt must be assigned above this point because the inflater, initConfigs and
		// initTranslations all read it.
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Images are cached in memory and on disk and downsampled by powers of two, and the
		// default drawable shows while loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();

		// Prepare configurations
		initConfigs();
		// Prepare translations
		initTranslations();

		SessionManager mSessionManager = new SessionManager(cxt);
		name = mSessionManager.getUserName();

		String language = mSessionManager.getLanguage("fr");
		// Only "en" gets month-first order, so day 25 of month 3 shows as 03/25 there and as 25/03
		// for every other language.
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MM/dd/yyyy", new Locale(
					language));
		} else {
			mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(
					language));
		}

		mDefaultImageLayout = new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH,
				IApplication.SCREEN_WIDTH * 2 / 3);
		
		userId = new SessionManager(cxt).getUserID();
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of throwing.
		return lst != null ? lst.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == (View) arg1;
	}

	public MCard getItem(int position) {
		return lst.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object o) {
		View view = (View) o;
		((ViewPager) collection).removeView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(final ViewGroup container, final int position) {
		MCard item = getItem(position);

		View v = inflater.inflate(R.layout.item_mcard_detail, null);
		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView mTvName = (TextView) v.findViewById(R.id.tv_name);
		TextView mTvExpire = (TextView) v.findViewById(R.id.tv_expire);
		TextView mTvRemain = (TextView) v.findViewById(R.id.tv_remain);
		TextView mTvWaiting = (TextView) v
				.findViewById(R.id.tv_awaiting_validation);
		ImageView mImvLogo = (ImageView) v.findViewById(R.id.imv);

		// Title
		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		mTvTitle.setSelected(true);

		// Name
		if (name != null && name.length() > 0) {
			mTvName.setText(name);
			mTvName.setVisibility(View.VISIBLE);
			mTvName.setTextColor(mTextColor);
		} else {
			mTvName.setVisibility(View.GONE);
		}

		// Date expires
		mTvExpire.setTextColor(mTextColor);

		// getDateExpire is taken as epoch milliseconds by the Date constructor.
		mTvExpire.setText(sExpired
				+ mDateFormater.format(new Date(item.getDateExpire())));

		// Remain
		if (item.getRemain() > 0) {
			mTvRemain.setText(sRemains + item.getRemain());
			mTvRemain.setVisibility(View.VISIBLE);
			mTvRemain.setTextColor(mTextColor);
		} else {
			mTvRemain.setVisibility(View.GONE);
		}

		// Inactive cards show the awaiting-validation notice; active ones hide it.
		if (item.isActive()) {
			mTvWaiting.setVisibility(View.GONE);
		} else {
			mTvWaiting.setText(sAwaitingValidation);
			mTvWaiting.setVisibility(View.VISIBLE);
			mTvWaiting.setTextColor(mTextColor);
		}
		mImvLogo.setLayoutParams(mDefaultImageLayout);

		if (item.getQCode() != null && item.getQCode().length() > 0) {
			// The user id and the card's code become the last two path segments; on success
			// onLoadingComplete resizes the view, and on failure the default drawable stays at the
			// two-thirds placeholder size.
			final String url = "http://fr.media.example//upload/user/" + userId
					+ "/" + item.getQCode();
			ImageLoader.getInstance().displayImage(url, mImvLogo, options,
					MCardDetailAdapter.this);
			mImvLogo.setVisibility(View.VISIBLE);
		} else {
			mImvLogo.setVisibility(View.GONE);
			mImvLogo.setImageResource(R.drawable.bg_img_default);
		}

		((ViewPager) container).addView(v);
		return v;
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

	@Override
	public void onLoadingComplete(String arg0, View v, Bitmap bitmap) {
		// The height keeps the bitmap's aspect ratio at full screen width with integer division,
		// e.g. width 1080 and a 600x400 bitmap give 1080*400/600 = 720.
		int h = IApplication.SCREEN_WIDTH * bitmap.getHeight()
				/ bitmap.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(
				IApplication.SCREEN_WIDTH, h));
		v.requestLayout();
		((ImageView) v).setImageBitmap(bitmap);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}

	/**
	 * The "color_text" config holds hex digits without "#", e.g. "FF0000" becomes red; with no
	 * value the color_blue resource is used.
	 */
	private void initConfigs() {
		String value = ConfigsDataHelper.getInstance(cxt).getConfig(
				"color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = cxt.getResources().getColor(R.color.color_blue);
		}
	}

	private void initTranslations() {
		// Each lookup passes a key and an English default, and the appended space separates label
		// from value, e.g. "Remains " + 3 gives "Remains 3".
		TranslationsDataHelper mTATranslations = TranslationsDataHelper
				.getInstance(cxt);
		sExpired = mTATranslations.getTranslation("expired", "Expired")
				.getValue() + " ";
		sRemains = mTATranslations.getTranslation("remains", "Remains")
				.getValue() + " ";
		sAwaitingValidation = mTATranslations.getTranslation(
				"awaiting_validation", "Awaiting Validation").getValue() + " ";
	}
}
