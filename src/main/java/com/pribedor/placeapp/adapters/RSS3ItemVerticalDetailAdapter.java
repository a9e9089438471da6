/*
 * Binds RSS3Item entries to detail rows that show a title, an optional image, the full description
 * and a translated date line, plus buttons for more information, sharing and adding the event to
 * the calendar. The constructor loads the translated button labels, month names, language and
 * default image height once. getView inflates each row and sets its constant labels and icons only
 * at inflation time. On every bind it sets the per-item content and click handlers. The image is
 * loaded asynchronously and resized to the bitmap's aspect ratio, and the shared Calendar fields
 * are overwritten on each bind. The more-info button opens BrowserActivity, add-to-calendar starts
 * a calendar insert intent with a legacy fallback, and share is handed to OnButtonClickListener.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * {@link RSS3ItemVerticalDetailAdapter} Details Article Verticaux
 */
public class RSS3ItemVerticalDetailAdapter extends ArrayAdapter<RSS3Item> {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat(
			"dd/MM/yyy");

	/**
	 * Shared by every row: bitmaps are cached in memory and on disk and down-sampled by powers of
	 * two, and the default vertical drawable is shown while loading, on failure and for an empty
	 * URI.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_default_vertical_image)
			.showImageOnFail(R.drawable.bg_default_vertical_image)
			.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
			.considerExifParams(true)
			.build();
	/**
	 * Scratch calendars reused across getView calls; their values are meaningful only inside the
	 * bind that last set them.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;

	/**
	 * Twelve translated month names indexed directly by the zero-based Calendar.MONTH value.
	 */
	private String[] mSArrayMonthData;
	private String mStringFrom;
	private String mStringTo;
	private String mSLanguage;
	private OnButtonClickListener mListener;
	/**
	 * Button labels are read once here and applied when a row is inflated, because they are the
	 * same for every item.
	 */
	private String txtMoreInfo;
	private String txtShare;
	private String txtAddToCalendar;

	private int defaultImageHeight;

	public RSS3ItemVerticalDetailAdapter(Context context, List<RSS3Item> newsList,
										 OnButtonClickListener listener) {
		super(context, R.layout.news_item, newsList);

		TranslationsDataHelper dataHelper = TranslationsDataHelper.getInstance(context);
		SessionManager sessionManager = new SessionManager(context);

		String language = sessionManager.getLanguage("fr");
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy",new
					Locale(language));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy",new
					Locale(language));
		}

		txtMoreInfo = dataHelper.getTranslation("more_info","More Info").getValue();
		txtShare = dataHelper.getTranslation("share","Share").getValue();
		txtAddToCalendar = dataHelper.getTranslation("add_calendar","Add to Calendar").getValue();

		// 128dp in pixels, used as the image height until the loaded bitmap's proportions are
		// known.
		defaultImageHeight = (int) Utils.convertDpToPixel((float)128, context);

		ImageLoader.getInstance().clearMemoryCache();

		mListener = listener;

		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());

		initMonthData();
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and labelled; recycled rows reuse the holder stored in the
		// view tag and keep their labels and icons.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.news_item_detail_vertical, parent, false);

			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.tvTime.setVisibility(View.VISIBLE);

			holder.btnMoreInfo = convertView
					.findViewById(R.id.btn_share);
			holder.tvBtnMoreInfo = (TextView) convertView.findViewById(R.id.tv_btn_share);

			holder.btnShare = convertView
					.findViewById(R.id.btn_view_video);
			holder.tvBtnShare = (TextView) convertView.findViewById(R.id.tv_btn_view_video);

			holder.btnAddToCalendar = convertView
					.findViewById(R.id.btn_more_info);
			holder.tvBtnAddToCalendar= (TextView) convertView.findViewById(R.id.tv_btn_more_info);
			holder.tvBtnAddToCalendar = (TextView) convertView.findViewById(R.id.tv_btn_more_info);

			holder.line1 = convertView.findViewById(com.facebook.R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);

			// Each label gets its icon as a left compound drawable, with the top, right and bottom
			// slots empty.
			holder.tvBtnMoreInfo.setText(txtMoreInfo);
			holder.tvBtnMoreInfo.setCompoundDrawablesWithIntrinsicBounds(
					getContext().getResources().getDrawable(R.drawable.icon_vertical_web_selector),
					null,null,null);
			holder.tvBtnShare.setText(txtShare);
			holder.tvBtnShare.setCompoundDrawablesWithIntrinsicBounds(
					getContext().getResources().getDrawable(R.drawable.icon_vertical_partager_selector),
					null,null,null);
			holder.tvBtnAddToCalendar.setText(txtAddToCalendar);
			holder.tvBtnAddToCalendar.setCompoundDrawablesWithIntrinsicBounds(
					getContext().getResources().getDrawable(R.drawable.icon_vertical_calendrier_selector),
					null,null,null);

			// line2 is shown on every row, while line1 is toggled per item below together with the
			// more-info button.
			holder.line2.setVisibility(View.VISIBLE);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RSS3Item item = getItem(position);
		holder.tvTitle.setText(item.getTitle());

		// A null or empty image URL hides the image view; otherwise the fixed default height is
		// applied first, replacing any height left from a previously bound item.
		if (TextUtils.isEmpty(item.getImageUrl())) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams imageLayoutParams = holder.photoImageView
					.getLayoutParams();
			imageLayoutParams.height = defaultImageHeight;
			imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(imageLayoutParams);

			holder.photoImageView.requestLayout();
			String url = item.getImageUrl();
			ImageLoader.getInstance().displayImage(url,
					holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, final View view,
													  final Bitmap loadedImage) {
							// Runs after layout so the measured width is available; the new height
							// is width × bitmapHeight / bitmapWidth, for example 1080 × 600 / 800
							// = 810px for an 800x600 bitmap.
							view.post(new Runnable() {
								@Override
								public void run() {
									ViewGroup.LayoutParams imageLayoutParams = view
											.getLayoutParams();
									imageLayoutParams.height = (int) (view
											.getWidth()
											* loadedImage.getHeight() * 1.0F / loadedImage
											.getWidth());

									view.setLayoutParams(imageLayoutParams);
									view.requestLayout();
								}
							});

							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
		}

		// Unlike the list adapter, the detail row always shows the complete description without
		// truncation.
		holder.tvDescription.setText(item.getDescription());

		mCalendarStart.setTimeInMillis(item.getBeginDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());

		String dateDescription;
		// Equality needs identical millisecond instants; any difference, even within one day,
		// gives the "from … to …" form, and English puts the month before the day.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			if ("en".equals(mSLanguage)) {
				dateDescription  = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " " + mCalendarStart.get(Calendar.YEAR);
			} else {
				dateDescription  = mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			if ("en".equals(mSLanguage)) {
				dateDescription  = mStringFrom
						+ " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " " + mCalendarStart.get(Calendar.YEAR)
						+ " " + mStringTo
						+ " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH)
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			} else {
				dateDescription  = mStringFrom
						+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR)
						+ " " + mStringTo
						+ " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH)
						+ " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}

		holder.tvTime.setText(dateDescription);

		// The more-info button and its separator appear only for a non-empty link; both branches
		// set visibility, enabled state and separator explicitly, so a recycled row never keeps
		// the previous item's state.
		if (item.getLink() != null && item.getLink().length() != 0){
			holder.line1.setVisibility(View.VISIBLE);
			holder.btnMoreInfo.setVisibility(View.VISIBLE);
			holder.btnMoreInfo.setEnabled(true);
			holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The item is looked up again at click time and its link and title are
						// passed as the "_url" and "_title" extras.
						RSS3Item mEvent = getItem(position);

						Intent intent = new Intent(getContext(), BrowserActivity.class);
						intent.putExtra("_url", mEvent.getLink());
						intent.putExtra("_title", mEvent.getTitle());
						getContext().startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}else{
			holder.btnMoreInfo.setEnabled(false);
			holder.btnMoreInfo.setVisibility(View.GONE);
			holder.line1.setVisibility(View.GONE);
		}

		holder.btnAddToCalendar.setEnabled(true);
		holder.btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;

				final RSS3Item item = getItem(position);

				//  add to calendar
				try {
					// From Ice Cream Sandwich on, it first tries an ACTION_INSERT intent on
					// CalendarContract.Events with the begin and end times in epoch milliseconds.
					// If starting that fails, it retries with the ACTION_EDIT event intent and
					// plain extra keys. Older versions go straight to that ACTION_EDIT form.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						try{
							intent = new Intent(Intent.ACTION_INSERT)
									.setData(CalendarContract.Events.CONTENT_URI)
									.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getBeginDate())
									.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getEndDate())
									.putExtra(CalendarContract.Events.TITLE, item.getTitle())
									.putExtra(CalendarContract.Events.DESCRIPTION, item.getDescription());
							getContext().startActivity(intent);
						}catch(Exception e) {
							intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", item.getBeginDate());
							intent.putExtra("endTime", item.getEndDate());
							intent.putExtra("title", item.getTitle());
							intent.putExtra("description", item.getDescription());
							getContext().startActivity(intent);
						}
					}else {
						intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", item.getBeginDate());
						intent.putExtra("endTime", item.getEndDate());
						intent.putExtra("title", item.getTitle());
						intent.putExtra("description", item.getDescription());
						getContext().startActivity(intent);
					}
				} catch (Exception e) {
					// If no calendar intent could be started, it shows the "authorize_calendar"
					// translation as a long toast, and shows nothing when that translation is
					// missing.
					Translation tr = TranslationsDataHelper.getInstance(getContext())
							.getTranslation("authorize_calendar");
					if (tr != null) {
						Toast.makeText(getContext(), tr.getValue(), Toast.LENGTH_LONG).show();
					}
				}
			}

		});

		// Sharing is not done here: the item and its position are handed to the listener, and
		// nothing happens when no listener was given.
		holder.btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListener!=null){
					mListener.onShare(getItem(position), position);
				}}
		});

		return convertView;
	}

	/**
	 * Reads translations through getContext(), so it must be called after the superclass
	 * constructor. It stores the session language lowercased, which the "en" checks in getView
	 * rely on.
	 */
	private void initMonthData() {
		TranslationsDataHelper mTATranslations = TranslationsDataHelper
				.getInstance(getContext());
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTATranslations.getTranslation("mois1","January").getValue();
		mSArrayMonthData[1] = mTATranslations.getTranslation("mois2","February").getValue();
		mSArrayMonthData[2] = mTATranslations.getTranslation("mois3","March").getValue();
		mSArrayMonthData[3] = mTATranslations.getTranslation("mois4","April").getValue();
		mSArrayMonthData[4] = mTATranslations.getTranslation("mois5","May").getValue();
		mSArrayMonthData[5] = mTATranslations.getTranslation("mois6","Jun").getValue();
		mSArrayMonthData[6] = mTATranslations.getTranslation("mois7","July").getValue();
		mSArrayMonthData[7] = mTATranslations.getTranslation("mois8","August").getValue();
		mSArrayMonthData[8] = mTATranslations.getTranslation("mois9","September").getValue();
		mSArrayMonthData[9] = mTATranslations.getTranslation("mois10","October").getValue();
		mSArrayMonthData[10] = mTATranslations.getTranslation("mois11","November").getValue();
		mSArrayMonthData[11] = mTATranslations.getTranslation("mois12","December").getValue();
		mStringFrom = mTATranslations.getTranslation("from","").getValue();
		mStringTo = mTATranslations.getTranslation("to","").getValue();
		mSLanguage = new SessionManager(getContext()).getLanguage("fr");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

	/**
	 * Holds a row's views, including the three button containers and their label TextViews, so
	 * they can be reused without lookups.
	 */
	private class ViewHolder {
		TextView tvTitle;
		ImageView photoImageView;
		TextView tvDescription;
		TextView tvTime;
		View btnMoreInfo;
		View btnShare;
		View btnAddToCalendar;
		TextView tvBtnMoreInfo;
		TextView tvBtnShare;
		TextView tvBtnAddToCalendar;

		View line1;
		View line2;
	}

	/**
	 * Receives share taps with the bound item and its adapter position.
	 */
	public interface OnButtonClickListener {
		void onShare(RSS3Item event, int position);
	}
}
