/*
 * Builds one swipeable detail page per RSS3Item for a ViewPager. Each page shows the title, the
 * description, a localised date line, an optional image and buttons to share, add the event to the
 * calendar or open the link. The constructor reads colours from ConfigsDataHelper and labels and
 * month names from TranslationsDataHelper once, and instantiateItem reuses them for every page.
 * Image loads report back through the ImageLoadingListener methods, which resize the image view to
 * the bitmap's aspect ratio. Share clicks go to an optional ShareItemListener that the host
 * registers with setOnShareItemListener.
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
import android.provider.CalendarContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Translation;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the pager adapter, as the image-load callback for every page's photo, and as a click
 * handler that switches on view id.
 */
public class RSS3ItemDetailAdapter extends PagerAdapter implements View.OnClickListener, ImageLoadingListener {
	/**
	 * Text and button-label colours resolved in initConfigs, with R.color.color_blue used when the
	 * config key is absent.
	 */
	private int mTextColor, mbtnTextColor;
	/**
	 * Backing list read by position in getCount, getItem and the click listeners; a null list
	 * gives an empty pager.
	 */
	private List<RSS3Item> items;
	/**
	 * One params object shared by every page's image view until onLoadingComplete gives that view
	 * its own sized params.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	private Activity context;
	private LayoutInflater inflater;
	private TranslationsDataHelper mTATranslation;
	/**
	 * Callback through which the host performs sharing; the adapter passes the page's item and its
	 * position.
	 */
	public interface ShareItemListener {
		void onShare(RSS3Item items, int position);
	}

	private DisplayImageOptions options;
	/**
	 * Scratch calendars shared by all pages and overwritten on each instantiateItem call, so they
	 * hold only the most recently built page's dates.
	 */
	private Calendar mCalendarStart = Calendar.getInstance();
	private Calendar mCalendarEnd = Calendar.getInstance();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private String normalColor, pressedColor;
	/**
	 * Twelve month names indexed by Calendar.MONTH, which is zero-based, so index 0 is the first
	 * month.
	 */
	private String[] mSArrayMonthData;
	/**
	 * Lower-cased language code from SessionManager; only "en" switches the date line to
	 * month-before-day order.
	 */
	private String mSLanguage;
	private String mShare, mStringFrom, mStringTo;
	/**
	 * The currently created cart dialog, kept so showCartAlert can avoid stacking a second one
	 * while it is visible.
	 */
	private CartAlertDialog mCartAlertDialog;
	private ShareItemListener mShareItemListener;

	public void setOnShareItemListener(ShareItemListener onShareItemListener) {
		mShareItemListener = onShareItemListener;
	}

	/**
	 * Context must be set before initConfigs and initTranslations run, because both look up their
	 * helpers through it.
	 */
	public RSS3ItemDetailAdapter(Activity context, List<RSS3Item> items) {
		super();
		this.context = context;
		this.items = items;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Every image state (loading, failed, empty URI) shows the same default drawable, and
		// RGB_565 with power-of-two sampling keeps bitmap memory low.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer()).build();
		initConfigs();
		initTranslations();
		// Image width is the screen width less a 20dp margin, and the default height is two thirds
		// of it, e.g. width 700 gives 700 * 2 / 3 = 466 with integer division.
		int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(width, width * 2 / 3);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so a plain identity
		// check is enough.
		return view == ((View) object);
	}

	public RSS3Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// The key object is the view added in instantiateItem, so it can be removed directly from
		// the pager.
		View view = (View) object;
		((ViewPager) container).removeView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		// getItem does not check bounds; the pager only asks for positions below getCount.
		final RSS3Item item = this.getItem(position);
		final View v = inflater.inflate(R.layout.item_rss3_detail, container, false);

		View layoutPhoto = v.findViewById(R.id.layout_news_photo);
		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_event_title);
		TextView mTvDescription = (TextView) v.findViewById(R.id.tv_event_description);
		TextView mTvTime = (TextView) v.findViewById(R.id.tv_event_time);
		Button mBtnShare = (Button) v.findViewById(R.id.btn_share);
		Button mBtnMoreInfo = (Button) v.findViewById(R.id.btn_more_info);
		Button mBtnAddToCalendar = (Button) v.findViewById(R.id.btn_add_to_calendar);
		ImageView mImvLogo = (ImageView) v.findViewById(R.id.iv_event_photo);

		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		mTvTitle.setSelected(true);

		mTvDescription.setTextColor(mTextColor);
		mTvDescription.setText(item.getDescription());

		mTvTime.setTextColor(mTextColor);
		// Begin and end dates are epoch milliseconds copied into the shared calendars and
		// formatted in the device's default time zone.
		mCalendarStart.setTimeInMillis(item.getBeginDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());
		String dateString = "";
		// Counts as a single date only when both instants are equal to the millisecond; two times
		// on the same day still take the from/to branch.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			// For "en" a begin month index of 2 and day 5 give mSArrayMonthData[2] + " 5 " + year;
			// other languages put the day first, "5 " + mSArrayMonthData[2] + " " + year.
			if("en".equals(mSLanguage))
				dateString =  mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarStart.get(Calendar.YEAR);
			else
				dateString = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
						+ mCalendarStart.get(Calendar.YEAR);
		} else {
			// Range form: the "from" label, the begin date, the "to" label, then the end date,
			// with each date ordered by the same language rule as the single-date case.
			if("en".equals(mSLanguage))
			dateString = mStringFrom + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH)
					+ " " + mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " "
					+ mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mCalendarEnd.get(Calendar.YEAR);
			else
				dateString = mStringFrom + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
					+ mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " "
					+ mCalendarEnd.get(Calendar.YEAR);
		}
		mTvTime.setText(dateString);

		// setBackground exists only from API 16, so older devices use the older
		// setBackgroundDrawable; the same branch repeats for the other two buttons.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			mBtnAddToCalendar.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			mBtnAddToCalendar.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));

		mBtnAddToCalendar.setVisibility(View.VISIBLE);
		mBtnAddToCalendar.setTextColor(mbtnTextColor);
		mBtnAddToCalendar.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				// Looks up the item at click time by the captured position instead of the item
				// captured during inflation.
				final RSS3Item event = items.get(position);
				try {
					// CalendarContract and its insert intent exist from API 14; if starting the
					// activity fails, the inner catch retries with the generic event edit intent.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						try {
							Intent intent = new Intent(Intent.ACTION_INSERT)
									.setData(CalendarContract.Events.CONTENT_URI)
									.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getBeginDate())
									.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDate())
									.putExtra(CalendarContract.Events.TITLE, event.getTitle())
									.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
							context.startActivity(intent);
						} catch (Exception e) {
							// Fall back to the legacy calendar edit intent
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", event.getBeginDate());
							intent.putExtra("endTime", event.getEndDate());
							intent.putExtra("title", event.getTitle());
							intent.putExtra("description", event.getDescription());

							context.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", event.getBeginDate());
						intent.putExtra("endTime", event.getEndDate());
						intent.putExtra("title", event.getTitle());
						intent.putExtra("description", event.getDescription());

						context.startActivity(intent);
					}
				} catch (Exception e) {

					// Reached when the fallback edit intent also fails or cannot be started; the
					// message is shown only if the "authorize_calendar" translation exists.
					Translation temp = TranslationsDataHelper.getInstance(context).getTranslation("authorize_calendar");
					if (temp != null)
						Toast.makeText(context, temp.getValue(), Toast.LENGTH_LONG).show();
				}
			}
		});

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			mBtnMoreInfo.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			mBtnMoreInfo.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));

		mBtnMoreInfo.setTextColor(mbtnTextColor);
		// A null or empty link hides the button and leaves it without a click listener.
		if (item.getLink() == null || item.getLink().length() == 0) {

			mBtnMoreInfo.setVisibility(View.GONE);
		} else {
			mBtnMoreInfo.setVisibility(View.VISIBLE);
			mBtnMoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Opens the link in the app's own BrowserActivity, passing the URL and
						// title as extras; any failure to start it is silently ignored.
						RSS3Item item = getItem(position);
						Intent i = new Intent(context, BrowserActivity.class);
						i.putExtra("_url", item.getLink());
						i.putExtra("_title", item.getTitle());
						context.startActivity(i);
					} catch (Exception e) {
					}
				}
			});
		}

		// Starts from the shared default size so the page keeps a placeholder height until the
		// bitmap arrives.
		mImvLogo.setLayoutParams(mDefaultImageLayout);
		// Only a non-empty URL triggers a load, with this adapter as listener; otherwise the whole
		// photo container is hidden.
		if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
			ImageLoader.getInstance().displayImage(item.getImageUrl(), mImvLogo, options, this);
			layoutPhoto.setVisibility(View.VISIBLE);
		} else {
			layoutPhoto.setVisibility(View.GONE);
		}

		mBtnShare.setTextColor(mbtnTextColor);
		mBtnShare.setText(mShare);
		// The tag carries the item, while the listener below still looks the item up again by
		// position.
		mBtnShare.setTag(item);
		mBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mShareItemListener != null)
					mShareItemListener.onShare(getItem(position), position);
			}
		});

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			mBtnShare.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			mBtnShare.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));

		// Labels fall back to whatever text the layout defines when the translation is missing.
		Translation temp = mTATranslation.getTranslation("more_info");
		if (temp != null)
			mBtnMoreInfo.setText(temp.getValue());
		temp = mTATranslation.getTranslation("add_calendar");
		if (temp != null)
			mBtnAddToCalendar.setText(temp.getValue());

		((ViewPager) container).addView(v);
		// The view is added to the container before it is returned, as isViewFromObject and
		// destroyItem expect.
		return v;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; for the link, file, video and sound buttons the tag
		// holds the URL as a string.
		if (v.getId() == R.id.btn_more) {
			if (v.getTag() != null)
				openUrl(v.getTag().toString());
		} else if (v.getId() == R.id.btn_file) {
			if (v.getTag() != null)
				openUrl(v.getTag().toString());
		} else if (v.getId() == R.id.btn_view_video) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "video/*");
				// Only the video branch catches ActivityNotFoundException; the audio branch and
				// openUrl start their activity without a catch.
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
			StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(context);
			try {
				// The tag must be a StoreItem; a null or wrong tag throws inside the try and shows
				// the same failure toast as a false result from addCart.
				if (mTAStoreItems.addCart(((StoreItem) v.getTag()).getID())) {
					showCartAlert();
				} else {
					MessageManager.showToast(context, "Adding to cart was unsuccessful!");
				}
			} catch (Exception e) {
				MessageManager.showToast(context, "Adding to cart was unsuccessful!");
			}
		}
	}

	/**
	 * Hands the parsed URI to whatever app handles ACTION_VIEW for it.
	 */
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
		int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		// Keeps the bitmap's aspect ratio at the fixed width; multiplying before dividing keeps
		// precision, e.g. width 700 and a 400x300 bitmap give 300 * 700 / 400 = 525.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		v.requestLayout();
		((ImageView) v).setImageBitmap(bitmap);
		((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	private void initConfigs() {
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(context);
		// Config colours are stored without the leading '#', so it is prepended; Color.parseColor
		// throws IllegalArgumentException on a malformed value.
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else
			mTextColor = context.getResources().getColor(R.color.color_blue);

		value = tAConfigs.getConfig("color_nav_text");
		if (value != null) {
			mbtnTextColor = Color.parseColor("#" + value);
		} else
			mbtnTextColor = context.getResources().getColor(R.color.color_blue);
		// Normal and pressed colours for the button state drawables; both default to null when the
		// keys are missing.
		normalColor = tAConfigs.getConfig("color_nav", null);
		pressedColor = tAConfigs.getConfig("color_active", null);
	}

	private void initTranslations() {
		mTATranslation = TranslationsDataHelper.getInstance(context);
		// The two-argument getTranslation supplies an English default text used when the key has
		// no stored translation.
		mShare = mTATranslation.getTranslation("share", "Share").getValue();
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTATranslation.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1] = mTATranslation.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2] = mTATranslation.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3] = mTATranslation.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4] = mTATranslation.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5] = mTATranslation.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6] = mTATranslation.getTranslation("mois7", "Junly").getValue();
		mSArrayMonthData[7] = mTATranslation.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8] = mTATranslation.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9] = mTATranslation.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10] = mTATranslation.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11] = mTATranslation.getTranslation("mois12", "December").getValue();
		mStringFrom = mTATranslation.getTranslation("from", "").getValue();
		mStringTo = mTATranslation.getTranslation("to", "").getValue();
		// Defaults to "fr" when no language is stored, then lower-cases it with a Locale built
		// from the code itself.
		mSLanguage = new SessionManager(context).getLanguage("fr");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

	private void showCartAlert() {
		// A dialog that is still showing is left alone; a hidden one is dismissed and dropped
		// before a fresh one is created.
		if (mCartAlertDialog != null) {
			if (mCartAlertDialog.isShowing())
				return;
			else {
				mCartAlertDialog.dismiss();
				mCartAlertDialog = null;
			}
		}
		mCartAlertDialog = new CartAlertDialog(context);
		mCartAlertDialog.show();
	}
}
