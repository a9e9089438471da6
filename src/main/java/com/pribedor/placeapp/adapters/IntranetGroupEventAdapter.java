/*
 * Shows intranet events as list rows with a photo, title, category, a date or date range, and a
 * time. The constructor loads the translated "from", "to" and hour-separator words and builds a
 * date formatter whose locale comes from the session language, so both are ready before the list
 * asks for rows. Photos load through the shared ImageLoader with memory and disk caching, and a
 * default background is shown while loading, on failure or for an empty URL.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class IntranetGroupEventAdapter extends BaseAdapter{

	private Context mContext;
	private List<IntranetEvent> mEvents;
	/**
	 * Reused for every row to turn millisecond timestamps into Dates; it keeps no per-row state
	 * between calls.
	 */
	private Calendar mCalendar;
	private SimpleDateFormat mDateFormater;
	private String mStringFrom, mStringTo;
	private String mStringHour;

	/**
	 * IN_SAMPLE_POWER_OF_2 decodes images downscaled by powers of two, trading detail for memory
	 * on large photos.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.showImageOnLoading(R.drawable.bg_img_default)
	.showImageOnFail(R.drawable.bg_img_default)
	.showImageForEmptyUri(R.drawable.bg_img_default)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.build();

	public IntranetGroupEventAdapter(Context context, List<IntranetEvent> event) {
		mContext = context;
		mEvents = event;
		mCalendar = Calendar.getInstance();
		SessionManager manager = new SessionManager(context);
		// The language comes from SessionManager, with "fr" passed as the argument, and the
		// country is fixed to "fr".
		mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(manager.getLanguage("fr"), "fr"));
		initMonthData();
	}

	public class ViewHolder{
		TextView tvTitle;
		ImageView ivLogo;
		TextView tvTime;
		TextView tvEventCat;
		TextView tvDate;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Text colors are applied once when a row is inflated, and recycled rows keep them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_intranet_event, parent, false);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_event);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvDate= (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvEventCat= (TextView) convertView.findViewById(R.id.tv_event_cat);
			holder.tvTitle.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvTime.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvEventCat.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvDate.setTextColor(Utils.getIntranetTextColor(mContext));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IntranetEvent event = mEvents.get(position);
		// Runs on every bind so that a recycled ImageView is pointed at the new photo URL.
		ImageLoader.getInstance().displayImage(event.getPhoto(), holder.ivLogo, mOptions);
		holder.tvTitle.setText(event.getTitle());
		holder.tvEventCat.setText(event.getEventCategoryName());
		// A range is shown only when an end date is set (non-zero) and differs from the start: the
		// row reads the from-word, start date, to-word and end date. An end of 0, or an end equal
		// to the start, shows only the start date.
		if(event.getDateEnd() != 0 && event.getDateEnd() != event.getDateBegin()){
			mCalendar.setTimeInMillis(event.getDateBegin());
			holder.tvDate.setText(mStringFrom + " " + mDateFormater.format(mCalendar.getTime()));
			mCalendar.setTimeInMillis(event.getDateEnd());
			holder.tvDate.append(" " + mStringTo +" " +mDateFormater.format(mCalendar.getTime()));
		}else{
			mCalendar.setTimeInMillis(event.getDateBegin());
			holder.tvDate.setText(mDateFormater.format(mCalendar.getTime()));
		}
		// The separator is the translated "hour" text; if it were "h", hour 14 and minute 30 would
		// read "14h30".
		holder.tvTime.setText(event.getEventHour()+mStringHour+event.getEventMin());

		return convertView;
	}

	@Override
	public int getCount() {
		return mEvents.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	/**
	 * Must run before getView uses the strings; the constructor calls it last, after mContext is
	 * set, because the helper is fetched with that context.
	 */
	private void initMonthData(){
		TranslationsDataHelper taTranslations = TranslationsDataHelper.getInstance(mContext);
		mStringHour = taTranslations.getTranslation("hour", "hour").getValue();
		mStringFrom = taTranslations.getTranslation("from", "").getValue();
		mStringTo = taTranslations.getTranslation("to", "").getValue();
	}
}
