/*
 * Supplies a ViewPager with one full page per coupon, showing its title, text, a localized
 * validity date and an optional photo. The constructor fixes the state that pages share: image
 * display options, a text color from configuration, translated month names and from/to words, the
 * session language, and a default image size. instantiateItem inflates and fills each page. When a
 * photo is named, the image loader fetches it and calls back into onLoadingComplete on this
 * adapter, which resizes the image view to the bitmap's aspect ratio.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CouponDetailAdapter extends PagerAdapter implements ImageLoadingListener{
	
	private Context cxt;
	private ArrayList<Coupon> lst;
	private LayoutInflater inflater;
	/**
	 * Starting image size for every page, before its bitmap arrives: full screen width, with a
	 * height of two thirds of that width. For example, 720 wide gives 480 high. One instance is
	 * shared by all pages.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	private DisplayImageOptions options;
	private int mTextColor;
	/**
	 * Lowercased session language. Only the value "en" switches dates to month-first order; every
	 * other value gives day-first order.
	 */
	private String mSLanguage;
	/**
	 * Twelve month labels indexed like Calendar.MONTH, so index 0 holds the "mois1" translation
	 * and index 11 holds "mois12".
	 */
	private String[] mSArrayMonthData;
	private String mStringTo, mStringFrom;

	public CouponDetailAdapter(Context cxt, ArrayList<Coupon> lst) {
		this.cxt = cxt;
		this.lst = lst;
		this.inflater = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached in memory and on disk and downsampled by powers of two. The default
		// background drawable stands in while loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.bg_img_default)
		.showImageOnFail(R.drawable.bg_img_default)
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.displayer(new SimpleBitmapDisplayer()).build();
		
		// The configured color is stored without a leading "#", so one is added before parsing.
		// Color.parseColor throws IllegalArgumentException for text it cannot read. Without a
		// config value, the blue color resource is used.
		String value=ConfigsDataHelper.getInstance(cxt).getConfig("color_text");
		if(value!=null)mTextColor=Color.parseColor("#"+value);
		else mTextColor=cxt.getResources().getColor(R.color.color_blue);
		// Month names and the language must be loaded here, before any page calls getDateString.
		initMonthData();
		mDefaultImageLayout=new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH,IApplication.SCREEN_WIDTH*2/3);
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so instantiateItem is never asked for a position.
		return lst != null ? lst.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// Pages are keyed by their own root view, so the object returned by instantiateItem is
		// matched by identity.
		return (v == (View)obj);
	}

	public Coupon getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return lst.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// The object is the view that instantiateItem added to the pager, so removing it undoes
		// that step.
		View view = (View)object;
		((ViewPager) container).removeView(view);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		final Coupon item = getItem(position);
		// attachToRoot is false so that v is the page itself rather than the container; the page
		// is then added to the pager exactly once, further down.
		View v = inflater.inflate(R.layout.item_coupon_detail, container, false);
		TextView mTvTitle=(TextView)v.findViewById(R.id.tv_title);
		TextView mTvText=(TextView)v.findViewById(R.id.tv_text);
		TextView mTvDate=(TextView)v.findViewById(R.id.tv_date);
		ImageView mImvLogo=(ImageView)v.findViewById(R.id.imv);
		mTvTitle.setTextColor(mTextColor);
		mTvText.setTextColor(mTextColor);
		mTvDate.setTextColor(mTextColor);
		mTvDate.setText(getDateString(item.getStartDate(), item.getEndDate()));
		// Every page starts at the default size. onLoadingComplete replaces these params once the
		// photo's bitmap arrives.
		mImvLogo.setLayoutParams(mDefaultImageLayout);
		// Only a non-empty photo name triggers a download. The URL joins the coupon ID and the
		// photo name under the coupon upload path, and passing this as the listener routes the
		// finished bitmap to onLoadingComplete.
		if(item.getPhoto() != null && item.getPhoto().length()>0 ){
			String url="http://fr.site.example/upload/coupon/"+item.getID()+"/"+item.getPhoto();
			ImageLoader.getInstance().displayImage(url, mImvLogo, options, this);
			mImvLogo.setVisibility(View.VISIBLE);
		} else {
			// Without a photo the image view is hidden, and the default drawable is set on it.
			mImvLogo.setVisibility(View.GONE);
			mImvLogo.setImageResource(R.drawable.bg_img_default);
		}
		mTvTitle.setText(item.getTitle());
		mTvText.setText(item.getText());
		// A TextView must be selected for marquee scrolling to run, so a long title can scroll
		// when its layout asks for a marquee.
		mTvTitle.setSelected(true);
		((ViewPager) container).addView(v);
		// The returned view becomes the page key that isViewFromObject and destroyItem receive.
		return v;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {}

	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
		// The height keeps the bitmap's aspect ratio at full screen width, using integer math. For
		// example, a 400x300 bitmap on a 720-wide screen gives 720*300/400 = 540.
		int height=IApplication.SCREEN_WIDTH*bitmap.getHeight()/bitmap.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH, height));
		v.requestLayout();
		((ImageView)v).setImageBitmap(bitmap);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

	@Override
	public void onLoadingStarted(String imageUri, View view) {}
	/**
	 * Each translation lookup passes a key and a second text, and getValue() is read from the
	 * result. Keys mois1 to mois12 fill indices 0 to 11.
	 */
	private void initMonthData(){
		
		TranslationsDataHelper mTATranslations=TranslationsDataHelper.getInstance(cxt);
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
		
		mSLanguage=new SessionManager(cxt).getLanguage("fr");
		// Lowercasing in the language's own locale makes "EN" compare equal to "en" in
		// getDateString.
		mSLanguage=mSLanguage.toLowerCase(new Locale(mSLanguage));
	}
	/**
	 * Formats a validity period from two millisecond times, using the default locale's calendar.
	 * Equal instants give one date; otherwise the result is the from-text, the start date, the
	 * to-text and the end date, separated by single spaces.
	 */
	public String getDateString(long timeStart,long timeEnd){
		String dateString="";
		
		Calendar calendarStart = Calendar.getInstance(Locale.getDefault());
		Calendar calendarEnd = Calendar.getInstance(Locale.getDefault());
		calendarStart.setTimeInMillis(timeStart);
		calendarEnd.setTimeInMillis(timeEnd);
		// compareTo checks the exact millisecond, so a start and end on the same day but at
		// different times still use the range form.
		if(calendarStart.compareTo(calendarEnd)==0){
			// For example, with DATE 5 and MONTH 2, "en" gives the mois3 label, then 5, then the
			// year; other languages give 5, then the label, then the year.
			if("en".equals(mSLanguage)){
				dateString=mSArrayMonthData[calendarStart.get(Calendar.MONTH)]+" "+calendarStart.get(Calendar.DATE)+" "+calendarStart.get(Calendar.YEAR);
			}else{
				dateString=calendarStart.get(Calendar.DATE)+" "+mSArrayMonthData[calendarStart.get(Calendar.MONTH)]+" "+calendarStart.get(Calendar.YEAR);
			}
		}else{
			if("en".equals(mSLanguage)){
				dateString=mStringFrom+" "+mSArrayMonthData[calendarStart.get(Calendar.MONTH)]+" "+calendarStart.get(Calendar.DATE)+" "+calendarStart.get(Calendar.YEAR)+" "+mStringTo+" "+mSArrayMonthData[calendarEnd.get(Calendar.MONTH)]+" "+calendarEnd.get(Calendar.DATE)+" "+calendarEnd.get(Calendar.YEAR);
			}else{
				dateString=mStringFrom+" "+calendarStart.get(Calendar.DATE)+" "+mSArrayMonthData[calendarStart.get(Calendar.MONTH)]+" "+calendarStart.get(Calendar.YEAR)+" "+mStringTo+" "+calendarEnd.get(Calendar.DATE)+" "+mSArrayMonthData[calendarEnd.get(Calendar.MONTH)]+" "+calendarEnd.get(Calendar.YEAR);
			}
		}
		return dateString;
	}

}
