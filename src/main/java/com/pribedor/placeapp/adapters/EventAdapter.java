/*
 * Renders a list of events, each row showing the title, a logo image, a localized date line and an
 * optional start time. The constructor reads the text color from configuration, builds image
 * options, allocates two calendars reused by every row, and loads translated month names,
 * from/to/at/hour words and the session language. getView recycles rows through a ViewHolder,
 * binds the event, and builds the date line with the same rules as the coupon adapters. It adds
 * the start time only when the hour is positive.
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
import com.pribedor.placeapp.objects.Event;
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

public class EventAdapter extends ArrayAdapter<Event> {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");
	private int mTextColor;
	private DisplayImageOptions mOptions;
	private String mSLanguage;
	private String[] mSArrayMonthData;
	/**
	 * Translated words placed around the date range and the start time.
	 */
	private String mStringAt, mStringFrom,mStringTo,mStringHour;
	/**
	 * Shared across getView calls and overwritten for each row, so binds must not overlap.
	 */
	private Calendar mCalendarStart,mCalendarEnd;

	public EventAdapter(Context context, List<Event> events) {
		// The layout ID handed to the superclass is the same event_item layout that getView
		// inflates itself.
		super(context, R.layout.event_item, events);
		String value=ConfigsDataHelper.getInstance(context).getConfig("color_text");
		// A missing color config falls back to black here, not to the blue color resource used by
		// the coupon adapters. A "#" is prepended before parsing.
		if(value!=null)mTextColor=Color.parseColor("#"+value);
		else mTextColor=Color.BLACK;
		
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.bg_img_default)
		.showImageOnFail(R.drawable.bg_img_default)
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.displayer(new SimpleBitmapDisplayer()).build();
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		// Month labels, extra words and the language must be loaded before the first getView call.
		initMonthData();
		// Clears the image loader's memory cache each time the adapter is built; the loader must
		// be initialised first.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a new row is inflated and given its view lookups and colors. The holder stored as
		// the tag carries these to later binds, so the colors persist on recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item, parent, false);

			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_event_logo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_event_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_event_time);
			holder.tvTime2 = (TextView) convertView.findViewById(R.id.tv_event_time2);
			holder.tvTitle.setTextColor(mTextColor);
			holder.tvTime2.setTextColor(mTextColor);
			holder.tvTime.setTextColor(mTextColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Event event = getItem(position);
		holder.tvTitle.setText(event.getTitle());
		// Visibility is set on every bind, so a recycled row always shows its logo view.
		holder.ivLogo.setVisibility(View.VISIBLE);
		// The URL joins the event ID and photo name under the event group upload path. The default
		// drawable shows while loading, on failure and for an empty URI.
		String url="http://fr.site.example/upload/EventGroup/"+event.getID()+"/"+event.getPhoto();
		ImageLoader.getInstance().displayImage(url, holder.ivLogo, mOptions);
		
		String dateString="";
		mCalendarStart.setTimeInMillis(event.getStartDate());
		mCalendarEnd.setTimeInMillis(event.getEndDate());
		// Identical milliseconds give a single date; otherwise a from/to range is built. "en" puts
		// the month label before the day, other languages after it, so DATE 5 with MONTH 2 reads
		// as 5, the mois3 label, the year outside "en".
		if(mCalendarStart.compareTo(mCalendarEnd)==0){
			if("en".equals(mSLanguage)){
				dateString=mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "+mCalendarStart.get(Calendar.DATE)+" "+mCalendarStart.get(Calendar.YEAR);
			}else{
				dateString=mCalendarStart.get(Calendar.DATE)+" "+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "+mCalendarStart.get(Calendar.YEAR);
			}
		}else{
			if("en".equals(mSLanguage)){
				dateString=mStringFrom+" "+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "+mCalendarStart.get(Calendar.DATE)+" "+mCalendarStart.get(Calendar.YEAR)+" "+mStringTo+" "+mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]+" "+mCalendarEnd.get(Calendar.DATE)+" "+mCalendarEnd.get(Calendar.YEAR);
			}else{
				dateString=mStringFrom+" "+mCalendarStart.get(Calendar.DATE)+" "+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "+mCalendarStart.get(Calendar.YEAR)+" "+mStringTo+" "+mCalendarEnd.get(Calendar.DATE)+" "+mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]+" "+mCalendarEnd.get(Calendar.YEAR);
			}
		}
		holder.tvTime.setText(dateString);
		// Minutes below 10 are padded with a leading zero
		String time2=mStringAt+" "+event.getHour()+mStringHour+(event.getMinute()>=10?event.getMinute():("0"+event.getMinute()));
		// A zero or negative hour shows no time. The text is cleared explicitly so a recycled row
		// does not keep an earlier event's time.
		if(event.getHour()>0)
			holder.tvTime2.setText(time2);
		else
			holder.tvTime2.setText("");
		return convertView;
	}
	
	/**
	 * Beyond the month labels and from/to words, this also loads the at and hour words for the
	 * time line. The language is lowercased in its own locale so "EN" matches "en".
	 */
	private void initMonthData(){
		
		TranslationsDataHelper taTranslations=TranslationsDataHelper.getInstance(getContext());
		mSArrayMonthData=new String[12];
		mSArrayMonthData[0]=taTranslations.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1]=taTranslations.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2]=taTranslations.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3]=taTranslations.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4]=taTranslations.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5]=taTranslations.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6]=taTranslations.getTranslation("mois7", "Junly").getValue();
		mSArrayMonthData[7]=taTranslations.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8]=taTranslations.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9]=taTranslations.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10]=taTranslations.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11]=taTranslations.getTranslation("mois12", "December").getValue();
		mStringFrom = taTranslations.getTranslation("from", "").getValue();
		mStringTo = taTranslations.getTranslation("to", "").getValue();
		mStringAt= taTranslations.getTranslation("at", "At").getValue();
		mStringHour= taTranslations.getTranslation("hour", "hour").getValue();
		mSLanguage=new SessionManager(getContext()).getLanguage("fr");
		mSLanguage=mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

	/**
	 * Holds a row's four views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView ivLogo;
		TextView tvTitle;
		TextView tvTime,tvTime2;
	}
}
