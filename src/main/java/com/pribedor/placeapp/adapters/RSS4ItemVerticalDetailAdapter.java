/*
 * Binds RSS4Item records into vertical detail list rows, each with a title, an optional image
 * resized to the bitmap's aspect ratio, a localized date with the creator, and action buttons. The
 * constructor reads the language, the translated labels and the default image height once, then
 * calls initMonthData to fill the month names, language and comment label. getView reads all of
 * these for every row. Link and comment taps open BrowserActivity with "_url" and "_title" extras.
 * Share taps go to the OnButtonClickListener passed in at construction.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.RSS4Item;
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

public class RSS4ItemVerticalDetailAdapter extends ArrayAdapter<RSS4Item> {
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");
	/**
	 * Images are cached in memory and on disk and downsampled by powers of two. The default
	 * vertical background shows while loading, on failure and for an empty URL.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_default_vertical_image)
			.showImageOnFail(R.drawable.bg_default_vertical_image)
			.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
			.considerExifParams(true).build();
	/**
	 * A single Calendar is reused by every getView call to split a publish timestamp into day,
	 * month and year. Its fields belong only to the row that most recently called setTimeInMillis.
	 */
	private Calendar mCalendarStart;
	private String txtMoreInfo;
	private String txtShare;
	private OnButtonClickListener mListener;
	/**
	 * 128dp converted to pixels, used as the image height until a loaded bitmap gives the real
	 * proportions.
	 */
	private int defaultImageHeight;

	public RSS4ItemVerticalDetailAdapter(Context context,
			List<RSS4Item> newsList, OnButtonClickListener listener) {
		super(context, R.layout.news_item, newsList);
		TranslationsDataHelper translationsDataHelper = TranslationsDataHelper
				.getInstance(context);
		// The language comes from SessionManager, called with "fr". Only the exact string "en"
		// selects the month-first pattern; every other value gets day-first with that language's
		// locale.
		String language = new SessionManager(context).getLanguage("fr");
		if ("en".equals(language)) {
			this.mDateFormater = new SimpleDateFormat("MMMM dd yyyy",
					new Locale(language));
		} else {
			this.mDateFormater = new SimpleDateFormat("dd MMMM yyyy",
					new Locale(language));
		}
		// The button labels are looked up once, by translation key with an English text passed
		// alongside, and written into each newly inflated row in getView.
		txtMoreInfo = translationsDataHelper.getTranslation("more_info",
				"More Info").getValue();

		txtShare = translationsDataHelper
				.getTranslation("share", "Share").getValue();
		defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
		// Clears the ImageLoader memory cache each time an adapter is built; the disk cache is not
		// touched by this call.
		ImageLoader.getInstance().clearMemoryCache();
		mListener = listener;
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		// Must run after super() so getContext() is available, and before any getView, which reads
		// the month names, language and comment label this fills.
		initMonthData();
	}

	@Override
	@SuppressLint("InlinedApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder h;
		// Only a freshly inflated row gets its views looked up and its static setup applied; the
		// ViewHolder stored as the tag lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.news_item_detail_vertical, parent, false);
			h = new ViewHolder();
			h.photoImageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			h.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			h.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			h.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			h.tvTime.setVisibility(View.VISIBLE);
			h.tvComments = (TextView) convertView.findViewById(R.id.tv_comment);
			// The holder fields are wired to the layout ids as written: btnMoreInfo to btn_share,
			// btnShare to btn_view_video, btnComment to btn_more_info. Each button's behaviour
			// below follows the field, not the id.
			h.btnMoreInfo = convertView.findViewById(R.id.btn_share);
			h.tvBtnMoreInfo = (TextView) convertView
					.findViewById(R.id.tv_btn_share);

			h.btnShare = convertView.findViewById(R.id.btn_view_video);
			h.tvBtnShare = (TextView) convertView
					.findViewById(R.id.tv_btn_view_video);

			h.btnComment = convertView.findViewById(R.id.btn_more_info);
			h.tvBtnComment = (TextView) convertView
					.findViewById(R.id.tv_btn_more_info);

			h.line1 = convertView.findViewById(R.id.line1);
			h.line2 = convertView.findViewById(R.id.line2);

			// These labels and icons are identical for every row, so they are applied once per
			// inflated view rather than on each bind.
			h.tvBtnMoreInfo.setText(txtMoreInfo);
			h.tvBtnMoreInfo.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources()
					.getDrawable(R.drawable.icon_vertical_web_selector), null,
					null, null);
			h.tvBtnMoreInfo.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources()
					.getDrawable(R.drawable.icon_vertical_web_selector), null,
					null, null);
			h.tvBtnShare.setText(txtShare);
			h.tvBtnComment.setText(mSComment);

			// The comment button and the first divider start hidden. The divider is turned back on
			// per row when the item has a link, but nothing later makes the comment button visible
			// again.
			h.btnComment.setVisibility(View.GONE);
			h.line1.setVisibility(View.GONE);

			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		final RSS4Item item = getItem(position);
		h.tvTitle.setText(item.getTitle());
		// Each visibility below is set in both branches because a recycled row still carries the
		// previous item's state.
		if (TextUtils.isEmpty(item.getImageUrl())) {
			h.photoImageView.setVisibility(View.GONE);
		} else {
			h.photoImageView.setVisibility(View.VISIBLE);

			// Resetting to 128dp at full width before loading keeps a reused row from holding the
			// previous image's computed height while the new one loads.
			ViewGroup.LayoutParams params = h.photoImageView.getLayoutParams();
			params.height = defaultImageHeight;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			h.photoImageView.setLayoutParams(params);
			h.photoImageView.requestLayout();

			String url = item.getImageUrl();
			ImageLoader.getInstance().displayImage(url, h.photoImageView,
					mOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								final View view, final Bitmap loadedImage) {
							// resize the image view to keep the loaded image's aspect ratio
							view.post(new Runnable() {
								@Override
								public void run() {
									// Posted to the view so it runs after layout, when getWidth()
									// is known. The height is width × bitmap height / bitmap
									// width; for example, a 720px-wide view showing a 1200×800
									// bitmap becomes 720×800/1200 = 480px tall.
									ViewGroup.LayoutParams params = view
											.getLayoutParams();
									params.height = (int) (view.getWidth()
											* loadedImage.getHeight() * 1f / loadedImage
												.getWidth());
									view.setLayoutParams(params);
									view.requestLayout();

								}
							});

							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
		}
		h.tvDescription.setText(item.getDescription());
		// Calendar.MONTH is 0-based, so it indexes mSArrayMonthData directly, and the day is not
		// zero-padded. For example, month index 2 and day 5 give "March 5 <year>" for "en" and "5
		// March <year>" otherwise, using the translated month name.
		mCalendarStart.setTimeInMillis(item.getPublishDate());
		String dateString = null;
		// The order is chosen from mSLanguage, lower-cased in initMonthData, rather than from
		// mDateFormater.
		if ("en".equals(mSLanguage)) {
			dateString = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
					+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
					+ mCalendarStart.get(Calendar.YEAR);
		} else {
			dateString = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
					+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
					+ " " + mCalendarStart.get(Calendar.YEAR);
		}

		// The time line shows the date and the creator separated by " | ".
		h.tvTime.setText(dateString + " | " + item.getCreator());

		// A null or empty link hides and disables the button and its divider. Otherwise a fresh
		// listener is attached on each bind so it captures this row's position.
		if (item.getLink() == null || item.getLink().length() == 0) {
			h.btnMoreInfo.setEnabled(false);
			h.btnMoreInfo.setVisibility(View.GONE);
			h.line1.setVisibility(View.GONE);
		} else {
			h.line1.setVisibility(View.VISIBLE);
			h.btnMoreInfo.setVisibility(View.VISIBLE);
			h.btnMoreInfo.setEnabled(true);
			h.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is fetched again by the captured position at tap time. Any
					// exception while building or starting the intent is caught, so the tap then
					// has no effect.
					try {
						RSS4Item event = getItem(position);
						Intent i = new Intent(getContext(), BrowserActivity.class);
						i.putExtra("_url", event.getLink());
						i.putExtra("_title", event.getTitle());
						getContext().startActivity(i);
					} catch (Exception e) {

					}
				}
			});
		}

		// The listener opens the item's comments URL in BrowserActivity, although this button
		// stays GONE from row creation.
		h.btnComment.setEnabled(true);
		h.btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RSS4Item item = getItem(position);
				Intent i = new Intent(getContext(), BrowserActivity.class);
				i.putExtra("_url", item.getComments());
				i.putExtra("_title", item.getTitle());
				getContext().startActivity(i);
			}
		});

		// Sharing is handed to the listener supplied at construction; when that was null, the tap
		// does nothing.
		h.btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onShare(getItem(position), position);
				}
			}
		});

		// A positive count shows the translated label with the count, e.g. 3 gives "Comment(3)".
		// Zero or less hides the view.
		if (item.getSlashComments() > 0) {
			h.tvComments.setVisibility(View.VISIBLE);
			h.tvComments.setText(mSComment + "(" + item.getSlashComments()
					+ ")");
		} else {
			h.tvComments.setVisibility(View.GONE);
		}

		// Tapping the count opens the item's comments URL in BrowserActivity, like the comment
		// button.
		h.tvComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RSS4Item item = getItem(position);
				Intent i = new Intent(getContext(), BrowserActivity.class);
				i.putExtra("_url", item.getComments());
				i.putExtra("_title", item.getTitle());
				getContext().startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Twelve month names in Calendar.MONTH order, indexes 0 to 11, filled by initMonthData.
	 */
	private String[] mSArrayMonthData;
	private String mSComment;
	/**
	 * Looks up the month names under keys mois1 to mois12, reads the language again and
	 * lower-cases it with its own locale so "EN" still matches "en", then loads the comment label
	 * used for the count text.
	 */
	private void initMonthData() {
		TranslationsDataHelper mTATranslations = TranslationsDataHelper
				.getInstance(this.getContext());
		this.mSArrayMonthData = new String[12];
		this.mSArrayMonthData[0] = mTATranslations.getTranslation("mois1",
				"January").getValue();

		this.mSArrayMonthData[1] = mTATranslations.getTranslation("mois2",
				"February").getValue();

		this.mSArrayMonthData[2] = mTATranslations
				.getTranslation("mois3", "March").getValue();

		this.mSArrayMonthData[3] = mTATranslations
				.getTranslation("mois4", "April").getValue();
		this.mSArrayMonthData[4] = mTATranslations.getTranslation("mois5",
				"May").getValue();
		this.mSArrayMonthData[5] = mTATranslations.getTranslation("mois6",
				"Jun").getValue();
		this.mSArrayMonthData[6] = mTATranslations.getTranslation("mois7",
				"Junly").getValue();
		this.mSArrayMonthData[7] = mTATranslations.getTranslation("mois8",
				"August").getValue();
		this.mSArrayMonthData[8] = mTATranslations.getTranslation("mois9",
				"September").getValue();
		this.mSArrayMonthData[9] = mTATranslations.getTranslation("mois10",
				"October").getValue();
		this.mSArrayMonthData[10] = mTATranslations.getTranslation("mois11",
				"November").getValue();
		this.mSArrayMonthData[11] = mTATranslations.getTranslation("mois12",
				"December").getValue();
		
		mSLanguage = new SessionManager(getContext()).getLanguage("fr");

		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
		mSComment = mTATranslations.getTranslation("comment", "Comment").getValue();
	}

	private String mSLanguage;

	/**
	 * Per-row cache of child views, attached with setTag when the row is inflated.
	 */
	private class ViewHolder {
		public ImageView photoImageView;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvDescription;
		public TextView tvComments;
		public View btnMoreInfo;
		public View btnShare;
		public View btnComment;
		public View line1;
		public View line2;
		public TextView tvBtnMoreInfo;
		public TextView tvBtnShare;
		public TextView tvBtnComment;
	}

	/**
	 * Receives the tapped item and its position when a row's share button is pressed.
	 */
	public interface OnButtonClickListener {
		public void onShare(RSS4Item item, int position);
	}
}
