/*
 * Shows RSS1Item entries as ViewPager pages, inflating one page per position. Each page has a
 * title, an optional description, an optional image and an optional button that opens the item
 * link in BrowserActivity. The constructor reads the text colours, button colours and button label
 * from configuration and translations before any page is built, and sets a default image box 20dp
 * narrower than the screen at a 3:2 width-to-height ratio. The adapter is also the image loader
 * listener, so onLoadingComplete resizes each page's image view to the loaded bitmap's
 * proportions. onClick routes taps by view id to URL, video, audio or add-to-cart actions, and the
 * cart action reuses one alert dialog field.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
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

import java.util.List;

public class RSS1ItemDetailAdapter extends PagerAdapter implements
		View.OnClickListener, ImageLoadingListener {
	private LayoutInflater inflater;
	private Activity context;
	private List<RSS1Item> items;
	private DisplayImageOptions options;
	/**
	 * The starting size for every page image until its bitmap arrives and onLoadingComplete
	 * replaces it.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	/**
	 * Keeps the last cart dialog so that showCartAlert can skip opening a second one while the
	 * first is showing.
	 */
	private CartAlertDialog mCartAlertDialog;

	public RSS1ItemDetailAdapter(Activity context, List<RSS1Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached in memory and on disk and decoded at a power-of-two subsample in
		// RGB_565. The default background shows while loading, after a failure and for an empty
		// URI.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
				bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.bg_img_default).
				showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).
				displayer(new SimpleBitmapDisplayer()).build();
		// These run here because instantiateItem reads the colours and the label for every page.
		initConfigs();
		initTranslations();
		// Worked example: if 20dp converts to 60px, a 1080px-wide screen gives a box 1020 wide and
		// 1020*2/3 = 680 high.
		int width = IApplication.SCREEN_WIDTH
				- (int) Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(width, width * 2
				/ 3);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of throwing.
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the inflated view, because instantiateItem returns that view.
		return view == (View) object;
	}

	public RSS1Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		// Removes the view that instantiateItem added. The collection is cast to ViewPager, so
		// this adapter only works inside a pager.
		View view = (View) object;
		((ViewPager) collection).removeView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		RSS1Item item = getItem(position);
		// The page is inflated with attachToRoot false, so it is added to the pager explicitly at
		// the end and also returned as the page key.
		View v = inflater.inflate(R.layout.item_rss1_detail, container, false);
		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView mTvDescription = (TextView) v.findViewById(R.id.tv_decription);
		Button mBtnMore = (Button) v.findViewById(R.id.btn_more);
		ImageView mImvLogo = (ImageView) v.findViewById(R.id.imv);
		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		mTvTitle.setSelected(true);
		// A null or empty description hides the view, so no blank gap is left.
		if (item.getDescription() != null
				&& item.getDescription().length() > 0) {
			mTvDescription.setText(item.getDescription());
			mTvDescription.setVisibility(View.VISIBLE);
			mTvDescription.setTextColor(mTextColor);
		} else {
			mTvDescription.setVisibility(View.GONE);
		}
		// Every image starts in the default 3:2 box and keeps it until the bitmap's real
		// proportions are known.
		mImvLogo.setLayoutParams(mDefaultImageLayout);
		if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
			// Passing this adapter as the listener sends completion back to onLoadingComplete with
			// this ImageView.
			ImageLoader.getInstance().displayImage(item.getImageUrl(),
					mImvLogo,options,this);
			mImvLogo.setVisibility(View.VISIBLE);
		} else {
			// With no URL, the view is hidden and reset to the default drawable.
			mImvLogo.setVisibility(View.GONE);
			mImvLogo.setImageResource(R.drawable.bg_img_default);
		}
		if (item.getLink() != null && item.getLink().length() > 0) {
			mBtnMore.setText(mSMoreInfo);
			mBtnMore.setVisibility(View.VISIBLE);
			mBtnMore.setTag(item.getLink());
			// Looks the item up again by position when tapped and opens its link in
			// BrowserActivity, with the URL and title as extras. The tag set just above is not
			// read here.
			mBtnMore.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					RSS1Item item = getItem(position);
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("_url", item.getLink());
					intent.putExtra("_title", item.getTitle());
					context.startActivity(intent);
				}
			});
			mBtnMore.setTextColor(mbtnTextColor);
			// setBackground exists only from API 16. Older devices get the same state-list
			// drawable through setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnMore.setBackground(new IStateListDrawable(normalColor,
						pressedColor));
			} else {
				mBtnMore.setBackgroundDrawable(new IStateListDrawable(
						normalColor, pressedColor));
			}
		} else {
			// Clears the tag and the listener so that an item without a link has no action
			// attached.
			mBtnMore.setTag(null);
			mBtnMore.setOnClickListener(null);
			mBtnMore.setVisibility(View.GONE);
		}
		((ViewPager) container).addView(v);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Each branch reads its target from the view's tag and does nothing when the tag is null.
		if (v.getId() == R.id.btn_more) {
			if (v.getTag() != null) {
				openUrl(v.getTag().toString());
			}
		} else if (v.getId() == R.id.btn_file) {
			if (v.getTag() != null) {
				openUrl(v.getTag().toString());
			}
		} else if (v.getId() == R.id.btn_view_video) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "video/*");
				// If no app can play the video, the exception is swallowed and the tap has no
				// effect.
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		} else if (v.getId() == R.id.btn_sound) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "audio/*");
				context.startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_add_cart) {
			// The tag must be a StoreItem. A wrong or null tag throws inside the try and shows the
			// same failure toast as a false result.
			StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(
					context);
			try {
				boolean result = mTAStoreItems.addCart(((StoreItem) v.getTag())
						.getID());
				if (result) {
					showCartAlert();
				} else
					MessageManager.showToast(context,
							"Adding to cart was unsuccessful!");
			} catch (Exception e) {
				MessageManager.showToast(context,
						"Adding to cart was unsuccessful!");
			}

		}
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it.
	 */
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

	@Override
	public void onLoadingComplete(String arg0, View v, Bitmap b) {
		// Resize the image view to keep the bitmap's aspect ratio
		int width = IApplication.SCREEN_WIDTH
				- (int) Utils.convertDpToPixel(20, context);
		// Keeps the bitmap's aspect ratio at the fixed width using integer math, multiplying
		// before dividing. Example: an 800x600 bitmap at width 1020 gives 600*1020/800 = 765.
		int height = b.getHeight() * width / b.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		v.requestLayout();
		((ImageView) v).setImageBitmap(b);
		((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}

	/**
	 * These are set once by initConfigs and initTranslations in the constructor and are read for
	 * every page.
	 */
	private int mTextColor;
	private int mbtnTextColor;
	private String mSMoreInfo;
	private String normalColor;
	private String pressedColor;

	private void initConfigs() {
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(context);
		String color = tAConfigs.getConfig("color_text");
		// Config colours are hex strings without the '#'. A missing key falls back to the blue
		// resource colour, and an unparsable value makes Color.parseColor throw.
		if (color != null)
			mTextColor = Color.parseColor("#" + color);
		else
			mTextColor = context.getResources().getColor(R.color.color_blue);
		color = tAConfigs.getConfig("color_nav_text");
		if (color != null)
			mbtnTextColor = Color.parseColor("#" + color);
		else
			mbtnTextColor = context.getResources().getColor(R.color.color_blue);
		// These stay as raw strings that may be null and are passed straight to
		// IStateListDrawable.
		normalColor = tAConfigs.getConfig("color_nav", null);
		pressedColor = tAConfigs.getConfig("color_active", null);
	}

	private void initTranslations() {
		// The second argument is the text used as the default for this key.
		mSMoreInfo = TranslationsDataHelper.getInstance(context)
				.getTranslation("more_info", "More information").getValue();
	}

	private void showCartAlert() {
		// A dialog that is already showing is left alone. A dismissed one is dropped and replaced
		// by a new dialog.
		if (mCartAlertDialog != null) {
			if (mCartAlertDialog.isShowing())
				return;
			mCartAlertDialog.dismiss();
			mCartAlertDialog = null;
		}
		mCartAlertDialog = new CartAlertDialog(context);
		mCartAlertDialog.show();
	}

}
