/*
 * Binds RSS3Item events into rows showing a logo, a title and either a single date or a "from … to
 * …" range, with text tinted by the configured color. initMonthData loads translated month names,
 * the "from"/"to" words and the lowercased session language once. getView assembles date strings
 * from these by hand rather than through a date formatter. Two Calendar fields are shared by all
 * rows and are reset from each item's begin and end timestamps on every bind.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RSS3ItemAdapter extends ArrayAdapter<RSS3Item> {
	/**
	 * Parsed from the "color_text" config as a hex string without "#", so "FF0000" gives red.
	 * Falls back to black when that config is absent.
	 */
	private int mTextColor;
	private DisplayImageOptions mOptions;
	/**
	 * Scratch calendar reused for every row's begin timestamp; mCalendarEnd plays the same role
	 * for the end timestamp.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");
	/**
	 * Twelve translated month names indexed by Calendar.MONTH, from 0 for the first month to 11
	 * for the last.
	 */
	private String[] mSArrayMonthData;
	private String mSLanguage;
	/**
	 * Translated "from"/"to" words. Both default to an empty string, in which case a range string
	 * begins with a space.
	 */
	private String mStringFrom;
	private String mStringTo;

	public RSS3ItemAdapter(Context context, List<RSS3Item> modules) {
		super(context, R.layout.event_item, modules);
		String textColor = ConfigsDataHelper.getInstance(context).getConfig(
				"color_text");
		if (textColor != null) {
			mTextColor = Color.parseColor("#" + textColor);
		} else {
			mTextColor = Color.BLACK;
		}

		// The rss_feed drawable stands in while loading, on failure and when the item's image URI
		// is empty.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.rss_feed)
				.showImageOnFail(R.drawable.rss_feed)
				.showImageForEmptyUri(R.drawable.rss_feed)
				.displayer(new SimpleBitmapDisplayer()).build();
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());

		// initMonthData calls getContext(), which works only after super has stored the context.
		initMonthData();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_rss3, parent, false);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView
					.findViewById(R.id.iv_event_logo);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_event_title);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_event_time);

			holder.tvTitle.setTextColor(mTextColor);
			holder.tvTime.setTextColor(mTextColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RSS3Item item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		// Forced visible on each bind. Items with no image still show the rss_feed drawable
		// through the options.
		holder.ivLogo.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(item.getImageUrl(),
				holder.ivLogo, mOptions);

		mCalendarStart.setTimeInMillis(item.getBeginDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());
		String result;
		// compareTo compares exact instants, so a single date appears only when begin and end
		// timestamps are identical. Two different times on the same day still produce a range.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			// default = "dd MM yyyy";
			// en = "MM dd yyyy";
			if ("en".equals(mSLanguage)) {
				// English order is month name, day, year. Month index 2 and day 5 give the third
				// translated name, then "5" unpadded, then the year.
				result = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " "
						+ mCalendarStart.get(Calendar.DATE)
						+ " "
						+ mCalendarStart.get(Calendar.YEAR);
			} else {
				// All other languages put the day number before the translated month name.
				result = mCalendarStart.get(Calendar.DATE)
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			// default = "from dd MM yyyy to dd MM yyyy";
			// en = "from MM dd yyyy to MM dd yyyy";
			if ("en".equals(mSLanguage)) {
				// The same English order is used for both ends, joined by the translated "from"
				// and "to" words.
				result = mStringFrom
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " "
						+ mCalendarStart.get(Calendar.DATE)
						+ " "
						+ mCalendarStart.get(Calendar.YEAR)
						+ " "
						+ mStringTo
						+ " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " "
						+ mCalendarEnd.get(Calendar.DATE)
						+ " "
						+ mCalendarEnd.get(Calendar.YEAR);
			} else {
				// Day-first order for both ends of the range in non-English languages.
				result = mStringFrom
						+ " "
						+ mCalendarStart.get(Calendar.DATE)
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " "
						+ mCalendarStart.get(Calendar.YEAR)
						+ " "
						+ mStringTo
						+ " "
						+ mCalendarEnd.get(Calendar.DATE)
						+ " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
		holder.tvTime.setText(result);

		return convertView;
	}

	private class ViewHolder {
		ImageView ivLogo;
		TextView tvTitle;
		TextView tvTime;
	}

	private void initMonthData() {
		TranslationsDataHelper mTATranslations = TranslationsDataHelper.getInstance(getContext());
		// Fixed at twelve entries, matching the range of Calendar.MONTH values for the Gregorian
		// calendar.
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTATranslations.getTranslation(
				"mois1",
				"January").getValue();
		mSArrayMonthData[1] = mTATranslations.getTranslation(
				"mois2",
				"February").getValue();
		mSArrayMonthData[2] = mTATranslations.getTranslation(
				"mois3",
				"March").getValue();
		mSArrayMonthData[3] = mTATranslations.getTranslation(
				"mois4",
				"April").getValue();
		mSArrayMonthData[4] = mTATranslations.getTranslation(
				"mois5",
				"May").getValue();
		mSArrayMonthData[5] = mTATranslations.getTranslation(
				"mois6",
				"Jun").getValue();
		mSArrayMonthData[6] = mTATranslations.getTranslation(
				"mois7",
				"Junly").getValue();
		mSArrayMonthData[7] = mTATranslations.getTranslation(
				"mois8",
				"August").getValue();
		mSArrayMonthData[8] = mTATranslations.getTranslation(
				"mois9",
				"September").getValue();
		mSArrayMonthData[9] = mTATranslations.getTranslation(
				"mois10",
				"October").getValue();
		mSArrayMonthData[10] = mTATranslations.getTranslation(
				"mois11",
				"November").getValue();
		mSArrayMonthData[11] = mTATranslations.getTranslation(
				"mois12",
				"December").getValue();

		// Unlike the month names, "from" and "to" fall back to empty strings rather than English
		// words.
		mStringFrom = mTATranslations.getTranslation(
				"from",
				"").getValue();
		mStringTo = mTATranslations.getTranslation(
				"to",
				"").getValue();
		mSLanguage = new SessionManager(getContext()).getLanguage("fr");
		// Lowercased with the language's own Locale, so the "en" checks in getView match even if
		// the stored code has capitals.
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

}
