/*
 * Binds a list of RSS3Item entries to vertical rows that show a title, an optional image, a
 * description cut to 150 characters with a tappable expand link, a translated date line, and a row
 * tap. The constructor loads the language, translated strings, month names and the default image
 * height once. getView then fills each row from that state through a cached ViewHolder. Image
 * loading runs asynchronously and resizes the ImageView to the bitmap's aspect ratio when it
 * finishes. The two Calendar fields are shared scratch objects that each getView call overwrites,
 * and row taps go to OnItemClickListener by position.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.RSS3Item;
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
 * {@link com.pribedor.placeapp.adapters.RSS3ItemVerticalAdapter} Article Verticaux
 */
public class RSS3ItemVerticalAdapter extends ArrayAdapter<RSS3Item> {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat(
			"dd/MM/yyy");

	/**
	 * Shared by every row: bitmaps are cached in memory and on disk and down-sampled by powers of
	 * two, and the default vertical drawable is shown while loading, after a failure or for an
	 * empty URI.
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
	 * Scratch calendars reused by every getView call to avoid allocating per row, so their values
	 * are valid only within the bind that set them.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;

	/**
	 * Twelve translated month names indexed directly by Calendar.MONTH, which runs from 0
	 * (January) to 11, so no offset is needed.
	 */
	private String[] mSArrayMonthData;
	private String mStringFrom;
	private String mStringTo;
	private String mSLanguage;
	private OnItemClickListener mListener;
	private String textDisplayMore;
	/**
	 * 128dp converted to pixels, used as the image height until the real bitmap size is known.
	 */
	private int defaultImageHeight;

	public RSS3ItemVerticalAdapter(Context context, List<RSS3Item> newsList, OnItemClickListener listener) {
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

		textDisplayMore = dataHelper.getTranslation("display_more","Display more").getValue();

		defaultImageHeight = (int) Utils.convertDpToPixel((float)128, context);

		// Clears the image loader's in-memory cache before any row of this adapter is bound.
		ImageLoader.getInstance().clearMemoryCache();

		mListener = listener;

		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());

		initMonthData();

		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when the list has no recycled row, and stores the holder in the view tag
		// so reused rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.event_item_vertical, parent, false);

			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.tvTime.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RSS3Item item = getItem(position);
		holder.tvTitle.setText(item.getTitle());

		// TextUtils.isEmpty treats null and "" alike, so items without an image URL collapse the
		// image view entirely.
		if (TextUtils.isEmpty(item.getImageUrl())) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams imageLayoutParams = holder.photoImageView
					.getLayoutParams();
			// The height is reset on every bind because a recycled row may still carry the height
			// computed for a previous item's bitmap.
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
							// Posted so it runs after the view has been laid out and getWidth
							// returns the measured width; for example, a 1080px-wide view and an
							// 800x600 bitmap give 1080*600/800 = 810px of height, which keeps the
							// aspect ratio.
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


		// Only descriptions longer than 150 characters are truncated: the first 150 characters are
		// kept and the translated "display more" text is appended after them; null or shorter
		// descriptions are shown as they are.
		if (item.getDescription() != null && item.getDescription().length() > 150){
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(item.getDescription().substring(0,150));

			Spannable spanDisplayMore =
					Spannable.Factory.getInstance().newSpannable(textDisplayMore);

			int positionOfOther = 0;
			// The clickable range starts after the first "..." in the label, or at 0 if there is
			// none; for "... Display more" indexOf gives 0, so the span covers " Display more"
			// from index 3 to the end.
			int indexOfOther = textDisplayMore.indexOf("...");
			if (indexOfOther >= 0 && indexOfOther < textDisplayMore.length()) {
				positionOfOther = indexOfOther + 3;
			}

			spanDisplayMore.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					((TextView)widget).setText(getItem(position).getDescription());
				}
			}, positionOfOther, textDisplayMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			builder.append(spanDisplayMore);

			holder.tvDescription.setText(builder);
			// LinkMovementMethod is required for the ClickableSpan to receive taps.
			holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			holder.tvDescription.setText(item.getDescription());
		}


		// Begin and end dates are epoch milliseconds loaded into the shared calendars, which are
		// then read for month, day and year.
		mCalendarStart.setTimeInMillis(item.getBeginDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());

		String dateDescription;
		// compareTo returns 0 only when both instants match to the millisecond, so two different
		// times on the same day still use the "from … to …" range form.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			// mSLanguage is lowercased in initMonthData, so "EN" also gets the English month-first
			// order, and every other language gets day-first.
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

		// A new listener is set on every bind so that a recycled row reports its current position,
		// not the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener !=null) {
					mListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Must run after the superclass constructor, because it reads translations and the session
	 * language through getContext(); missing translations fall back to the English month names and
	 * to empty "from"/"to" strings.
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
	 * Caches a row's child views so a recycled row is rebound without new lookups.
	 */
	private class ViewHolder {
		TextView tvTitle;
		ImageView photoImageView;
		TextView tvDescription;
		TextView tvTime;
	}

	/**
	 * Receives the adapter position of a tapped row.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

}
