/*
 * Builds the swipeable detail pages for a mixed list of store items, events and news, picking a
 * page layout from each element's runtime type. The constructor reads colors, store settings and
 * translated labels into fields once, and every page builder reuses them, so later configuration
 * changes only take effect in a new adapter. instantiateItem inflates a page, fills it and adds it
 * to the pager, and destroyItem removes it. Remote images go through the shared image loader with
 * this adapter as the listener, which resizes each ImageView to the screen width once its bitmap
 * arrives.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.google.android.gms.maps.model.LatLng;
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
 * Serves as the pager's page source and as the loading callback for every image it starts; only
 * the completion callback does any work.
 */
public class FavouriteDetailAdapter extends PagerAdapter implements ImageLoadingListener {
	/**
	 * The hosting activity, used to inflate layouts, start intents, show toasts and dialogs, and
	 * look up configs and translations.
	 */
	private Activity context;
	/**
	 * The elements may be StoreItem, Event or News. The adapter keeps the caller's list reference
	 * and never changes it.
	 */
	private List<Object> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * A single LayoutParams instance shared by every page image until its bitmap loads. The width
	 * is the screen width minus 20dp and the height is two thirds of that width.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	private int mTextColor;
	private int mBtnTextColor;
	/**
	 * Twelve translated month names, indexed directly by Calendar.MONTH (0 for the first month
	 * through 11).
	 */
	private String[] mSArrayMonthData;
	/**
	 * Color strings handed to IStateListDrawable for button backgrounds. Either stays null when
	 * its config key is missing.
	 */
	private String normalColor;
	private String pressedColor;
	private CartAlertDialog mCartAlertDialog;
	private String mSCurrency;
	/**
	 * Store ids and store type ids form three positional pairs: store n is paired with type n when
	 * the cart button is decided.
	 */
	private int mIStore1ID;
	private int mIStore2ID;
	private int mIStore3ID;
	private int mIType1ID;
	private int mIType2ID;
	private int mIType3ID;
	/**
	 * Read once in initConfigs, so a later change to DashboardFragmentActivity.isCard does not
	 * affect pages built by this adapter.
	 */
	private boolean isAddCard = false;
	private String mSFile;
	private String mSVideoView;
	private String mSSound;
	private String mSRef;
	private String mSPrice;
	private String mSMoreInfo;
	private String mSAddCart;
	private String mSShipping;
	private String mShare;
	private String txtDate;
	/**
	 * Scratch calendars reused by every event page. getViewEvent overwrites both before reading
	 * them, so no state carries over from one page to the next.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;
	private String mStringFrom;
	private String mStringTo;
	private String mStringAt;
	private String mStringHour;
	private TranslationsDataHelper mTranslationsDataHelper;
	private int mShipType;
	/**
	 * The session language in lower case, defaulting to "fr". The value "en" switches event and
	 * news dates to month-first order.
	 */
	private String mSLanguage;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;

	/**
	 * initConfigs and initTranslations must finish before any page is built, because every page
	 * builder reads the colors, labels and formatter they set.
	 */
	public FavouriteDetailAdapter(Activity activity, List<Object> list) {
		this.context = activity;
		this.items = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached in memory and on disc, and the same default drawable is shown while
		// loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer()).build();
		this.initConfigs();
		this.initTranslations();
		// For example, a 1080 px wide screen with 20dp converting to 60 px gives images 1020 px
		// wide and 680 px high (1020 * 2 / 3).
		int widthDefault = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(widthDefault, widthDefault * 2 / 3);
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
	}

	@Override
	public int getCount() {
		// A null list produces an empty pager instead of an exception.
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key object is its root View, because instantiateItem returns that view.
		return arg0 == ((View) arg1);
	}

	/**
	 * No bounds check is made, so an out-of-range position throws from List.get.
	 */
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object o) {
		// The key object is the page view added in instantiateItem, so removing it detaches
		// exactly that page.
		View view = (View) o;
		((ViewPager) collection).removeView(view);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View v = null;
		// Dispatch is by instanceof, in the order StoreItem, Event, News; the first match builds
		// the page.
		Object item = getItem(position);
		if (item instanceof StoreItem) {
			v = this.getViewStoreItem(container, position);
		} else if (item instanceof Event) {
			v = this.getViewEvent(container, position);
		} else if (item instanceof News) {
			v = this.getViewNews(container, position);
		}
		((ViewPager) container).addView(v);
		return v;
	}

	@Override
	public void onLoadingStarted(String s, View view) {
	}

	@Override
	public void onLoadingFailed(String s, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingCancelled(String s, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
		// Resizes the view to the full page width and keeps the bitmap's aspect ratio. For
		// example, an 800x600 bitmap with width 1020 gives a height of 600 * 1020 / 800 = 765,
		// with integer division truncating any fraction.
		int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		// A new LayoutParams is created for each view, so the shared mDefaultImageLayout stays
		// unchanged for the other pages.
		v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		v.requestLayout();
		((ImageView) v).setImageBitmap(bitmap);
		((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);

	}

	public interface ShareItemListener {
		public void onShare(StoreItem item, int position);
	}

	@SuppressLint("NewApi")
	private View getViewStoreItem(ViewGroup container, final int position) {
		// Each optional field or button is hidden when its value is null or empty, so a missing
		// value leaves no empty row or dead button.
		final StoreItem item = (StoreItem) getItem(position);
		View v = inflater.inflate(R.layout.item_store_item_detail, container, false);
		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView mTvInventory = (TextView) v.findViewById(R.id.tv_inventory);
		TextView mTvPrice = (TextView) v.findViewById(R.id.tv_price);
		TextView mTvShipping = (TextView) v.findViewById(R.id.tv_shipping);
		TextView mTvDescription = (TextView) v.findViewById(R.id.tv_decription);
		Button mBtnMore = (Button) v.findViewById(R.id.btn_more);
		Button mBtnFile = (Button) v.findViewById(R.id.btn_file);
		Button mBtnVideo = (Button) v.findViewById(R.id.btn_view_video);
		Button mBtnSound = (Button) v.findViewById(R.id.btn_sound);
		Button mBtnAddCart = (Button) v.findViewById(R.id.btn_add_cart);
		Button mBtnShare = (Button) v.findViewById(R.id.btn_share);
		ImageView mImvLogo = (ImageView) v.findViewById(R.id.imv);
		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		mTvTitle.setSelected(true);
		if (item.getInventory() != null && item.getInventory().length() > 0) {
			mTvInventory.setText(mSRef + item.getInventory());
			mTvInventory.setVisibility(View.VISIBLE);
			mTvInventory.setTextColor(mTextColor);
		} else
			mTvInventory.setVisibility(View.GONE);
		// Only a positive price is shown. A price of zero or less hides the row.
		if (item.getPrice() > 0) {
			mTvPrice.setText(mSPrice + item.getPrice() + mSCurrency);
			mTvPrice.setVisibility(View.VISIBLE);
			mTvPrice.setTextColor(mTextColor);
		} else
			mTvPrice.setVisibility(View.GONE);
		// The fee is appended to the price text: three spaces, a plus sign, the fee, the currency,
		// a space, then the shipping label (which itself starts with a space). Because it lives in
		// the price view, the fee is seen only when the price row is visible.
		if (item.getShipFeed() > 0 && mShipType == 1) {
			mTvPrice.append("   +" + item.getShipFeed() + mSCurrency + " " + mSShipping);
		}
		// The separate shipping view is always hidden, since the fee appears inline with the
		// price.
		mTvShipping.setVisibility(View.GONE);
		if (item.getDescription() != null && item.getDescription().length() > 0) {
			mTvDescription.setText(item.getDescription());
			mTvDescription.setVisibility(View.VISIBLE);
			mTvDescription.setTextColor(mTextColor);
		} else
			mTvDescription.setVisibility(View.GONE);
		// The default size is applied before loading, so the placeholder fills a fixed box until
		// onLoadingComplete replaces the layout.
		mImvLogo.setLayoutParams(mDefaultImageLayout);
		if (item.getLogo() != null && item.getLogo().length() > 0) {
			// The image URL is built from the item's store id and logo file name. The video, file
			// and sound buttons use the same folder.
			String url = "http://files.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, mImvLogo, options, this);
			mImvLogo.setVisibility(View.VISIBLE);
		} else {
			mImvLogo.setVisibility(View.GONE);
			mImvLogo.setImageResource(R.drawable.bg_img_default);
		}
		if (item.getUrl() != null && item.getUrl().length() > 0) {
			mBtnMore.setText(mSMoreInfo);
			mBtnMore.setVisibility(View.VISIBLE);
			mBtnMore.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Click handlers look the item up again from the captured position instead of
					// capturing the item itself.
					StoreItem item = (StoreItem) getItem(position);
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("_title", item.getTitle());
					intent.putExtra("_url", item.getUrl());
					context.startActivity(intent);
				}
			});
			mBtnMore.setTextColor(mBtnTextColor);
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			// Every button gets its own drawable instance.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				mBtnMore.setBackground(new IStateListDrawable(normalColor, pressedColor));
			else
				mBtnMore.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		} else {
			// Clearing the tag and the listener leaves the hidden button with nothing attached.
			mBtnMore.setTag(null);
			mBtnMore.setOnClickListener(null);
			mBtnMore.setVisibility(View.GONE);
		}
		if (item.getVideo() != null && item.getVideo().length() > 0) {
			mBtnVideo.setText(mSVideoView);
			mBtnVideo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					StoreItem item = (StoreItem) getItem(position);
					Uri myUri = Uri.parse("http://files.example/upload/itemstore/" + item.getStoreID() + "/"
							+ item.getVideo());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(myUri, "video/*");
					// If no installed app can play the video, the exception is caught and the
					// click does nothing.
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
			mBtnVideo.setVisibility(View.VISIBLE);
			mBtnVideo.setTextColor(mBtnTextColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				mBtnVideo.setBackground(new IStateListDrawable(normalColor, pressedColor));
			else
				mBtnVideo.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		} else {
			mBtnVideo.setTag(null);
			mBtnVideo.setOnClickListener(null);
			mBtnVideo.setVisibility(View.GONE);
		}
		if (item.getFile() != null && item.getFile().length() > 0) {
			mBtnFile.setText(mSFile);
			mBtnFile.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					StoreItem item = (StoreItem) getItem(position);
					// The file is opened with ACTION_VIEW on the URL alone, so the system chooses
					// the handler from the URI.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://files.example/upload/itemstore/"
							+ item.getStoreID() + "/" + item.getFile()));
					context.startActivity(intent);
				}
			});
			mBtnFile.setVisibility(View.VISIBLE);
			mBtnFile.setTextColor(mBtnTextColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				mBtnFile.setBackground(new IStateListDrawable(normalColor, pressedColor));
			else
				mBtnFile.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		} else {
			mBtnFile.setTag(null);
			mBtnFile.setOnClickListener(null);
			mBtnFile.setVisibility(View.GONE);
		}
		if (item.getSound() != null && item.getSound().length() > 0) {
			mBtnSound.setText(mSSound);
			mBtnSound.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					StoreItem item = (StoreItem) getItem(position);
					Uri myUri = Uri.parse("http://files.example/upload/itemstore/" + item.getStoreID() + "/"
							+ item.getSound());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(myUri, "audio/*");
					context.startActivity(intent);
				}
			});
			mBtnSound.setVisibility(View.VISIBLE);
			mBtnSound.setTextColor(mBtnTextColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				mBtnSound.setBackground(new IStateListDrawable(normalColor, pressedColor));
			else
				mBtnSound.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		} else {
			mBtnSound.setTag(null);
			mBtnSound.setOnClickListener(null);
			mBtnSound.setVisibility(View.GONE);
		}
		// The cart button is shown only for stores whose configured type is 10 or 11
		boolean checkIsShowButtonCart = false;
		// mType stays -1 when the item's store matches none of the three configured ids. The
		// checks run in order, so the first matching slot wins. Because missing store ids default
		// to 0, an item with store id 0 matches the first slot when StoreId1 is absent.
		if (isAddCard) {
			int mType = -1;
			if (item.getStoreID() == mIStore1ID)
				mType = mIType1ID;
			else if (item.getStoreID() == mIStore2ID)
				mType = mIType2ID;
			else if (item.getStoreID() == mIStore3ID)
				mType = mIType3ID;
			if (mType == 10 || mType == 11)
				checkIsShowButtonCart = true;
		}
		mBtnShare.setTextColor(mBtnTextColor);
		mBtnShare.setText(mShare);
		// The share button carries its item in its tag and receives the shared colors and
		// background.
		mBtnShare.setTag(item);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			mBtnShare.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			mBtnShare.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		if (checkIsShowButtonCart) {
			mBtnAddCart.setText(mSAddCart);
			mBtnAddCart.setVisibility(View.VISIBLE);
			mBtnAddCart.setTextColor(mBtnTextColor);
			mBtnAddCart.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A new table adapter is created on each click.
					StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(context);
					try {
						// The item comes from the button's tag, which is set below before any
						// click can happen. A true result opens the cart dialog. A false result
						// and any exception show the same toast.
						if (mTAStoreItems.addCart(((StoreItem) v.getTag()).getID()))
							showCartAlert();
						else
							MessageManager.showToast(context, "Adding to cart was unsuccessful!");
					} catch (Exception e) {
						MessageManager.showToast(context, "Adding to cart was unsuccessful!");
					}
				}
			});
			mBtnAddCart.setTag(item);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				mBtnAddCart.setBackground(new IStateListDrawable(normalColor, pressedColor));
			else
				mBtnAddCart.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		} else {
			mBtnAddCart.setVisibility(View.GONE);
			mBtnAddCart.setOnClickListener(null);
		}
		return v;
	}

	@SuppressLint("NewApi")
	private View getViewEvent(ViewGroup container, final int position) {
		// getViewEvent inflates through its own LayoutInflater fetched from the activity rather
		// than the inflater field.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.event_details_page, (ViewPager) container, false);
		Event event = (Event) getItem(position);
		TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_event_title);
		tvEventTitle.setText(event.getTitle());
		tvEventTitle.setTextColor(mTextColor);
		ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_event_photo);
		View layoutPhoto = view.findViewById(R.id.layout_news_photo);
		ivEventPhoto.setLayoutParams(mDefaultImageLayout);
		// With no photo, the whole photo container is hidden, not just the image.
		if (event.getPhoto() == null || event.getPhoto().length() == 0)
			layoutPhoto.setVisibility(View.GONE);
		else {
			layoutPhoto.setVisibility(View.VISIBLE);
			// Event media URLs are built from the event id and the file name. The video and sound
			// buttons use the same folder.
			String url = "http://files.example/upload/EventGroup/" + event.getID() + "/" + event.getPhoto();
			ImageLoader.getInstance().displayImage(url, ivEventPhoto, options, this);
		}
		TextView tvEventDescription = (TextView) view.findViewById(R.id.tv_event_description);
		tvEventDescription.setText(event.getDescription());
		tvEventDescription.setTextColor(mTextColor);
		TextView tvEventAddress = (TextView) view.findViewById(R.id.tv_event_address);
		tvEventAddress.setText(event.getAddress());
		tvEventAddress.setTextColor(mTextColor);
		TextView tvEventCityZip = (TextView) view.findViewById(R.id.tv_event_city_zip);
		tvEventCityZip.setText(event.getCity());
		tvEventCityZip.setTextColor(mTextColor);
		TextView tvEventTime = (TextView) view.findViewById(R.id.tv_event_time);
		TextView tvEventTime2 = (TextView) view.findViewById(R.id.tv_event_time2);
		tvEventTime.setTextColor(mTextColor);
		tvEventTime2.setTextColor(mTextColor);
		String dateString = "";
		mCalendarStart.setTimeInMillis(event.getStartDate());
		mCalendarEnd.setTimeInMillis(event.getEndDate());
		// The single-date form is used only when start and end are the identical instant;
		// otherwise the text is "from … to …". For "en" the month comes before the day; for other
		// languages the day comes before the month.
		if ((mCalendarStart.compareTo(mCalendarEnd)) == 0) {
			if (mSLanguage.equals("en"))
				dateString = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
						+ mCalendarStart.get(Calendar.DATE) + " " + mCalendarStart.get(Calendar.YEAR);
			else
				dateString = mCalendarStart.get(Calendar.DATE) + " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
						+ mCalendarStart.get(Calendar.YEAR);
		} else {
			if (mSLanguage.equals("en")) {
				dateString = mStringFrom + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
						+ mCalendarStart.get(Calendar.DATE) + " " + mCalendarStart.get(Calendar.YEAR) + " " + mStringTo
						+ " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " + mCalendarEnd.get(Calendar.DATE)
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			} else {
				dateString = mStringFrom + " " + mCalendarStart.get(Calendar.DATE) + " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.YEAR)
						+ " " + mStringTo + " " + mCalendarEnd.get(Calendar.DATE) + " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
		tvEventTime.setText(dateString);
		// Minutes are padded to two digits but the hour is not. For example, hour 9 and minute 5
		// with the default labels give "At 9hour05".
		String time2 = mStringAt + " " + event.getHour() + mStringHour
				+ (event.getMinute() >= 10 ? event.getMinute() : "0" + event.getMinute());
		tvEventTime2.setText(time2);
		Button btnAddToCalendar = (Button) view.findViewById(R.id.btn_add_to_calendar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			btnAddToCalendar.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			btnAddToCalendar.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		btnAddToCalendar.setVisibility(View.VISIBLE);
		btnAddToCalendar.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				Event event = (Event) getItem(position);
				try {
					// From API 14 the adapter first tries ACTION_INSERT on the calendar events
					// URI, using the city as the location. If that throws, it falls back to
					// ACTION_EDIT with the event item MIME type. Older versions go straight to the
					// edit form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						try {
							final Intent intent = new Intent(Intent.ACTION_INSERT)
									.setData(Uri.parse("content://com.android.calendar/events"))
									.putExtra("beginTime", event.getStartDate())
									.putExtra("endTime", event.getEndDate()).putExtra("title", event.getTitle())
									.putExtra("description", event.getDescription())
									.putExtra("eventLocation", event.getCity());
							context.startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", event.getStartDate());
							intent.putExtra("endTime", event.getEndDate());
							intent.putExtra("title", event.getTitle());
							intent.putExtra("description", event.getDescription());
							// The fallback location is the coordinates, formatted as "latitude,
							// longitude".
							intent.putExtra("eventLocation", event.getLatitude() + ", " + event.getLongitude());
							context.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", event.getStartDate());
						intent.putExtra("endTime", event.getEndDate());
						intent.putExtra("title", event.getTitle());
						intent.putExtra("description", event.getDescription());
						intent.putExtra("eventLocation", event.getLatitude() + ", " + event.getLongitude());
						context.startActivity(intent);
					}
				} catch (Exception e) {
					// If any attempt fails, a toast appears, but only when an "authorize_calendar"
					// translation exists; otherwise the failure is silent.
					Translation temp = mTranslationsDataHelper.getTranslation("authorize_calendar");
					if (temp != null) {
						Toast.makeText(context, temp.getValue(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		btnAddToCalendar.setTextColor(mBtnTextColor);
		Button btnMoreInfo = (Button) view.findViewById(R.id.btn_more_info);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			btnMoreInfo.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			btnMoreInfo.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		btnMoreInfo.setTextColor(mBtnTextColor);
		if (event.getUrl() == null || event.getUrl().length() == 0)
			btnMoreInfo.setVisibility(View.GONE);
		else {
			btnMoreInfo.setVisibility(View.VISIBLE);
			btnMoreInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Event event = (Event) getItem(position);
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("_url", event.getUrl());
						intent.putExtra("_title", event.getTitle());
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}
		Button btnMap = (Button) view.findViewById(R.id.btn_map);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			btnMap.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			btnMap.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		btnMap.setTextColor(mBtnTextColor);
		// A latitude of exactly 0 is treated as having no location and hides the map button.
		if (event.getLatitude() == 0)
			btnMap.setVisibility(View.GONE);
		else {
			btnMap.setVisibility(View.VISIBLE);
			btnMap.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// Directions need the device's current position. The maps URL runs from
						// that position to the event coordinates, and a null position shows a
						// toast instead.
						LatLng location = Utils.getCurrentLocation(context);
						if (location != null) {
							Event event = (Event) getItem(position);
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?saddr=" + location.latitude + ","
											+ location.longitude + "&daddr=" + event.getLatitude() + ","
											+ event.getLongitude()));
							context.startActivity(intent);
						} else
							MessageManager.showToast(context, "Can't find your location");
					} catch (Exception e) {
					}
				}
			});
		}
		Button btnBook = (Button) view.findViewById(R.id.btn_book);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			btnBook.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			btnBook.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		btnBook.setTextColor(mBtnTextColor);
		if (event.getLocationBillet() == null || event.getLocationBillet().length() == 0)
			btnBook.setVisibility(View.GONE);
		else {
			btnBook.setVisibility(View.VISIBLE);
			btnBook.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						Event event = (Event) getItem(position);
						// The booking value is used as the URI exactly as stored, with no base
						// path added.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getLocationBillet()));
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}
		Button btnVideo = (Button) view.findViewById(R.id.btn_video);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			btnVideo.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			btnVideo.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		btnVideo.setTextColor(mBtnTextColor);
		if (event.getVideo() == null || event.getVideo().length() == 0)
			btnVideo.setVisibility(View.GONE);
		else {
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Event event = (Event) getItem(position);
					String url = "http://files.example/upload/EventGroup/" + event.getID() + "/" + event.getVideo();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
		}
		Button btnSound = (Button) view.findViewById(R.id.btn_sound);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			btnSound.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			btnSound.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		btnSound.setTextColor(mBtnTextColor);
		if (event.getSound() == null || event.getSound().length() == 0)
			btnSound.setVisibility(View.GONE);
		else {
			btnSound.setVisibility(View.VISIBLE);
			btnSound.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Event event = (Event) getItem(position);
					String url = "http://files.example/upload/EventGroup/" + event.getID() + "/" + event.getSound();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "audio/*");
					context.startActivity(intent);
				}
			});
		}
		// Translations replace button labels only when a translation exists. Otherwise each button
		// keeps the text from its layout. The view looked up here is the same map button
		// configured above.
		Translation temp = mTranslationsDataHelper.getTranslation("map");
		if (temp != null) {
			Button button = (Button) view.findViewById(R.id.btn_map);
			button.setText(temp.getValue());
		}
		temp = mTranslationsDataHelper.getTranslation("more_info");
		if (temp != null) {
			btnMoreInfo.setText(temp.getValue());
		}
		temp = mTranslationsDataHelper.getTranslation("view_video");
		if (temp != null) {
			btnVideo.setText(temp.getValue());
		}
		temp = mTranslationsDataHelper.getTranslation("sound");
		if (temp != null) {
			btnSound.setText(temp.getValue());
		}
		temp = mTranslationsDataHelper.getTranslation("book");
		if (temp != null) {
			btnBook.setText(temp.getValue());
		}
		temp = mTranslationsDataHelper.getTranslation("add_calendar");
		if (temp != null) {
			Button button = (Button) view.findViewById(R.id.btn_add_to_calendar);
			button.setText(temp.getValue());
		}
		return view;
	}

	@SuppressLint("NewApi")
	private View getViewNews(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.news_details_page, container, false);
		News news = (News) getItem(position);
		TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_news_title);
		tvEventTitle.setText(news.getTitle());
		tvEventTitle.setTextColor(mTextColor);
		ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_news_photo);
		View layoutPhoto = view.findViewById(R.id.layout_news_photo);
		ivEventPhoto.setLayoutParams(mDefaultImageLayout);
		if (news.getPhoto() == null || news.getPhoto().length() == 0)
			layoutPhoto.setVisibility(View.GONE);
		else {
			layoutPhoto.setVisibility(View.VISIBLE);
			String url = "http://files.example/upload/news/" + news.getID() + "/" + news.getPhoto();
			ImageLoader.getInstance().displayImage(url, ivEventPhoto, options, this);
		}
		TextView tvEventDescription = (TextView) view.findViewById(R.id.tv_news_description);
		tvEventDescription.setText(news.getDescription());
		tvEventDescription.setTextColor(mTextColor);
		TextView tvEventTime = (TextView) view.findViewById(R.id.tv_news_time);
		tvEventTime.setTextColor(mTextColor);
		// A publish text stored on the news item is preferred. Otherwise "[DATE]" in the
		// translated template is replaced by the item's date, formatted for the session language;
		// the pattern "dd MMMM yyyy" gives a two-digit day, the full month name and a four-digit
		// year.
		if (news.getNewsTextPublish() == null || news.getNewsTextPublish().length() == 0) {
			String time = txtDate.replace("[DATE]", mDateFormater.format(news.getDate()));
			tvEventTime.setText(time);
		} else
			tvEventTime.setText(news.getNewsTextPublish());
		Button btnMoreInfo = (Button) view.findViewById(R.id.btn_more_info);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			btnMoreInfo.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			btnMoreInfo.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		btnMoreInfo.setTextColor(mBtnTextColor);
		if (news.getUrl() == null || news.getUrl().length() == 0)
			btnMoreInfo.setVisibility(View.GONE);
		else {
			btnMoreInfo.setVisibility(View.VISIBLE);
			btnMoreInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						News news = (News) getItem(position);
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("_title", news.getTitle());
						intent.putExtra("_url", news.getUrl());
						context.startActivity(intent);
					} catch (Exception e) {

					}
				}
			});
		}

		Button btnVideo = (Button) view.findViewById(R.id.btn_video);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			btnVideo.setBackground(new IStateListDrawable(normalColor, pressedColor));
		else
			btnVideo.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		btnVideo.setTextColor(mBtnTextColor);
		if (news.getVideo() == null || news.getVideo().length() == 0)
			btnVideo.setVisibility(View.GONE);
		else {
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					News news = (News) getItem(position);
					String url = "http://files.example/upload/news/" + news.getID() + "/" + news.getVideo();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
		}
		Translation temp = mTranslationsDataHelper.getTranslation("more_info");
		if (temp != null) {
			btnMoreInfo.setText(temp.getValue());
		}
		temp = mTranslationsDataHelper.getTranslation("view_video");
		if (temp != null) {
			btnVideo.setText(temp.getValue());
		}
		return view;
	}

	/**
	 * Color configs hold hex digits without the '#'. For example, "FF0000" is parsed as "#FF0000",
	 * and Color.parseColor throws on text it cannot read. A missing key falls back to the app's
	 * blue color.
	 */
	private void initConfigs() {
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		value = tAConfigs.getConfig("color_nav_text");
		if (value != null) {
			mBtnTextColor = Color.parseColor("#" + value);
		} else {
			mBtnTextColor = context.getResources().getColor(R.color.color_blue);
		}
		// Missing store and type keys default to "0". Non-numeric values make Integer.parseInt
		// throw, which aborts construction of the adapter.
		mIStore1ID = Integer.parseInt(tAConfigs.getConfig("StoreId1", "0"));
		mIStore2ID = Integer.parseInt(tAConfigs.getConfig("StoreId2", "0"));
		mIStore3ID = Integer.parseInt(tAConfigs.getConfig("StoreId3", "0"));
		mIType1ID = Integer.parseInt(tAConfigs.getConfig("MagasinTypeId1", "0"));
		mIType2ID = Integer.parseInt(tAConfigs.getConfig("MagasinTypeId2", "0"));
		mIType3ID = Integer.parseInt(tAConfigs.getConfig("MagasinTypeId3", "0"));
		// No default is given here, so either color may be null when the key is absent.
		normalColor = tAConfigs.getConfig("color_nav", null);
		pressedColor = tAConfigs.getConfig("color_active", null);
		// The currency sign is appended directly after amounts, with no space, and defaults to
		// "$".
		mSCurrency = tAConfigs.getConfig("DeviseSigle", "$");
		isAddCard = tAConfigs.getConfig("PlaceIsMCom", "false").equals("true")
				&& DashboardFragmentActivity.isCard;
		// The value 1 enables the shipping suffix on prices; without ShipType (no store) it is off,
		// as in the store detail.
		mShipType = Integer.parseInt(tAConfigs.getConfig("ShipType", "-1"));
	}

	@SuppressLint("DefaultLocale")
	private void initTranslations() {
		// Each label comes with an English or French default. The value of getTranslation is read
		// without a null check, so these lookups rely on the defaulting overload returning a
		// Translation.
		mTranslationsDataHelper = TranslationsDataHelper.getInstance(context);
		// The reference and price labels get a trailing space so the value can be concatenated
		// straight after them.
		mSRef = mTranslationsDataHelper.getTranslation("item_ref", "Ref:").getValue() + " ";
		mSPrice = mTranslationsDataHelper.getTranslation("item_price", "Prix:").getValue() + " ";
		mSMoreInfo = mTranslationsDataHelper.getTranslation("more_info", "More information").getValue();
		mSFile = mTranslationsDataHelper.getTranslation("item_file", "File").getValue();
		mSVideoView = mTranslationsDataHelper.getTranslation("view_video", "View video").getValue();
		mSSound = mTranslationsDataHelper.getTranslation("sound", "Sound").getValue();
		mSAddCart = mTranslationsDataHelper.getTranslation("add_cart", "Add to cart").getValue();
		// The shipping label starts with a space so it separates from the currency sign when
		// appended to the price.
		mSShipping = " " + mTranslationsDataHelper.getTranslation("shipping", "Shipping").getValue();
		mShare = mTranslationsDataHelper.getTranslation("share", "Share").getValue();
		// The array order must follow Calendar.MONTH, because event dates index it with that
		// field.
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTranslationsDataHelper.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1] = mTranslationsDataHelper.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2] = mTranslationsDataHelper.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3] = mTranslationsDataHelper.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4] = mTranslationsDataHelper.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5] = mTranslationsDataHelper.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6] = mTranslationsDataHelper.getTranslation("mois7", "Junly").getValue();
		mSArrayMonthData[7] = mTranslationsDataHelper.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8] = mTranslationsDataHelper.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9] = mTranslationsDataHelper.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10] = mTranslationsDataHelper.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11] = mTranslationsDataHelper.getTranslation("mois12", "December").getValue();
		// "from" and "to" default to empty strings, so without translations the range text starts
		// with a space and joins the two dates with plain spaces.
		mStringFrom = mTranslationsDataHelper.getTranslation("from", "").getValue();
		mStringTo = mTranslationsDataHelper.getTranslation("to", "").getValue();
		mStringAt = mTranslationsDataHelper.getTranslation("at", "At").getValue();
		mStringHour = mTranslationsDataHelper.getTranslation("hour", "hour").getValue();
		// The template keeps the literal "[DATE]" placeholder that getViewNews replaces, plus a
		// trailing space.
		txtDate = mTranslationsDataHelper.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";

		// For "en" the formatter uses month-first order with a locale built from the language as
		// stored in the session. Other languages use day-first order with the lower-cased language
		// as the locale.
		mSLanguage = new SessionManager(context).getLanguage("fr").toLowerCase();
		if (mSLanguage.equals("en")) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(new SessionManager(context)
					.getLanguage("fr")));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(mSLanguage));
		}
	}

	/**
	 * Opens at most one cart dialog at a time. If one is already showing, the call returns; an old
	 * dialog that is no longer showing is dismissed and replaced with a new one.
	 */
	private void showCartAlert() {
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
