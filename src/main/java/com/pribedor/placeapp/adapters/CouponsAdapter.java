/*
 * Fills a list with one row per coupon, reusing the place row layout: the title, a localized
 * validity date in the address field, the city field hidden, and the coupon photo. The constructor
 * prepares what rows share: display options, two reusable Calendar objects, the configured text
 * color, translated month names and from/to words, and the session language. getView formats each
 * row's date with the same rules as the coupon detail pager and starts the image load.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CouponsAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private List<Coupon> lst;
	private Context mContext;
	private DisplayImageOptions mOptions;
	private int mTextColor;
	private String mSLanguage;
	private String[] mSArrayMonthData;
	private String mStringTo, mStringFrom;
	/**
	 * Reused by every getView call instead of being allocated per row. Because they hold the
	 * current row's times, getView calls must not overlap.
	 */
	private Calendar mCalendarStart,mCalendarEnd;
	
	public CouponsAdapter(Context ctx, List<Coupon> list) {
		mContext = ctx;
		lst = list;

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		String value=ConfigsDataHelper.getInstance(ctx).getConfig("color_text");
		// A "#" is prepended because the stored color has none. A missing value falls back to the
		// blue color resource.
		if(value!=null)mTextColor=Color.parseColor("#"+value);
		else mTextColor=ctx.getResources().getColor(R.color.color_blue);
		
		// The month table and language must be ready before the first getView call.
		initMonthData();
		// Empties the image loader's memory cache each time this adapter is built, dropping
		// bitmaps cached earlier. ImageLoader must already be initialised for this call.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so getView is only asked for existing positions.
		return lst == null ? 0 : lst.size();
	}

	@Override
	public Coupon getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row ID, so an ID follows the position, not the coupon.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Coupon item = getItem(position);
		// Only a fresh row is inflated; recycled rows keep their layout. Views are looked up again
		// on every call because no holder is stored.
		if (v == null) {
			v = inflater.inflate(R.layout.item_place, parent, false);
		}

		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		TextView tvAddress = (TextView) v.findViewById(R.id.tv_address);
		TextView tvCityName = (TextView) v.findViewById(R.id.tv_city_name);
		ImageView imv = (ImageView) v.findViewById(R.id.imv);
		tvTite.setTextColor(mTextColor);
			
		tvAddress.setTextColor(mTextColor);
		// The city field is hidden on every bind, so recycled rows never show it.
		tvCityName.setVisibility(View.GONE);
		String dateString="";
		// Loads this row's start and end into the shared calendars; everything below reads from
		// them.
		mCalendarStart.setTimeInMillis(item.getStartDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());
		
		// Exact-millisecond equality picks the single-date form; any difference, even within one
		// day, gives the from/to range. For example, MONTH 11 with DATE 3 reads as the mois12
		// label, then 3, then the year for "en", and as 3, the label, the year otherwise.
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
		// The date text goes into the view found as tv_address.
		tvAddress.setText(dateString);
		
				
		tvTite.setText(item.getTitle());

		// The URL is built from the coupon ID and photo name on every bind.
		String url="http://fr.site.example/upload/coupon/"+item.getID()+"/"+item.getPhoto();
		// Calling this on every bind points a recycled ImageView at this row's URL. The default
		// drawable shows until the cached or downloaded image replaces it.
		ImageLoader.getInstance().displayImage(url, imv, mOptions);

		return v;
	}
	/**
	 * Fills twelve labels indexed by Calendar.MONTH and the from/to words. The session language is
	 * then lowercased in its own locale, so "EN" matches "en".
	 */
	private void initMonthData(){
		
		TranslationsDataHelper mTATranslations=TranslationsDataHelper.getInstance(mContext);
		mSArrayMonthData=new String[12];
		mSArrayMonthData[0]=mTATranslations.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1]=mTATranslations.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2]=mTATranslations.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3]=mTATranslations.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4]=mTATranslations.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5]=mTATranslations.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6]=mTATranslations.getTranslation("mois7", "Junly").getValue();
		mSArrayMonthData[7]=mTATranslations.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8]=mTATranslations.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9]=mTATranslations.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10]=mTATranslations.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11]=mTATranslations.getTranslation("mois12", "December").getValue();
		mStringFrom = mTATranslations.getTranslation("from", "").getValue();
		mStringTo = mTATranslations.getTranslation("to", "").getValue();
		
		mSLanguage=new SessionManager(mContext).getLanguage("fr");
		mSLanguage=mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

}
