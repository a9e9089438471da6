/*
 * Builds the pages of a swipeable detail pager, one per item in a list of events and news, and
 * fills each page from its item. When a page is created, its item's type picks the event or the
 * news layout, and then initEvent or initNews sets its texts, photo, colors and buttons. Colors,
 * translated labels, month names, the date format and the default photo size are read once in the
 * constructor, so they stay fixed for the adapter's life. The adapter also listens for image loads
 * and resizes each finished photo to the item's aspect ratio. The two Calendar fields are scratch
 * objects that every event page overwrites in turn.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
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
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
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
 * Each page's root view is also the key object handed back to the pager. No page state is saved,
 * and views are removed rather than reused.
 */
public class SliderDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener {
	private Context mContext;

	
    private List<EventNews> mItems;
    private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTranslationsDataHelper;
	/**
	 * Kept as an Integer so that null can mean no navigation color is set. When it is null,
	 * buttons keep the background from their layout instead of a generated one.
	 */
	private Integer mButtonColor;
	@SuppressLint("SimpleDateFormat") private int mTextColor;
	private int mButtonTextColor;
	/**
	 * Shared scratch calendars that initEvent resets from each event's timestamps. They are only
	 * valid during a single initEvent call.
	 */
	private Calendar mCalendarStart, mCalendarEnd;
	 @SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	 /**
	  * Translated publish-date template with a trailing space. initNews replaces its [DATE] marker
	  * with the formatted start date.
	  */
	 private  String txtDate;
	    private DisplayImageOptions mOptions;

	private String mStringAt, mStringHour;
	private String mStringFrom;

	private String mStringTo;
    /**
     * Twelve month names indexed by Calendar.MONTH, so index 0 is January. initMonthData fills it.
     */
    private String mSArrayMonthData[];
    private String mSLanguage;
	/**
	 * One params object shared by every photo view as its size before loading. onLoadingComplete
	 * gives each view new params rather than changing this one.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;

    public SliderDetailPagerAdapter(Context context, List<EventNews> items) {
    	mContext = context;
    	mItems = items;
    	mTAConfigs  = ConfigsDataHelper.getInstance(context);
    	mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.bg_img_default)
		.showImageOnFail(R.drawable.bg_img_default)
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.displayer(new SimpleBitmapDisplayer())
		.build();
    	
    	mTranslationsDataHelper = TranslationsDataHelper.getInstance(context);
    	// Config colors are stored as hex digits without the leading #, so it is added here.
    	// Color.parseColor throws IllegalArgumentException on a malformed value.
    	String color = mTAConfigs.getConfig("color_nav");
    	if (color != null) 
    		mButtonColor = Color.parseColor("#" + color);

		// Text and button-text colors fall back to black when the config value is missing. The
		// button background has no fallback and stays null.
		color = mTAConfigs.getConfig("color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color); 
		}
		else
			mTextColor = Color.BLACK;

    	color = mTAConfigs.getConfig("color_nav_text");
    	if (color != null) 
    		mButtonTextColor = Color.parseColor("#" + color); 
    	else 
    		mButtonTextColor = Color.BLACK;

		mCalendarStart  = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		// Must run before any page is built, because initEvent reads the month names and the
		// from/to/at/hour strings set here.
		initMonthData();

		// The photo box is the screen width minus a 20dp margin, with a 3:2 ratio. For example, a
		// width of 1080 and a margin that converts to 60 px give 1020 by 680.
		int size = IApplication.SCREEN_WIDTH - (int)Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(size, 2 * size / 3);
		
		// The session language defaults to "fr". English puts the month first, and every other
		// language puts the day first. Both branches use the session language as the formatter
		// locale.
		String language = (new SessionManager(context)).getLanguage("fr");
		
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy",new Locale((new SessionManager(context)).getLanguage("fr")));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy",new Locale(language));
		}

		
		txtDate = mTranslationsDataHelper.getTranslation("publish_date","Published on [DATE]").getValue() + " ";
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself, so identity means equality here.
        return view.equals(object); 		
    }
    
    
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @SuppressLint("SimpleDateFormat")
	@Override
    public Object instantiateItem(View view, int position) {
    	View layout;  	
    	// "EV" in any letter case selects the event layout. Every other type, including null, gets
    	// the news layout.
    	if ("EV".equalsIgnoreCase(getItem(position).getType())){
	        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // The view is inflated with attachToRoot set to false so that the pager's layout
	        // params apply. It is then added explicitly below, and that added view is what the
	        // pager later passes to destroyItem.
	        layout = inflater.inflate(R.layout.event_details_page, (ViewPager) view, false);
	        
	        initEvent(layout, position);
    	}  
    	else
    	{
    		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        layout = inflater.inflate(R.layout.news_details_page, (ViewPager) view, false);
	        initNews(layout, position);
    	}
    
    	((ViewPager) view).addView(layout);

    	return layout;
    }

	private void initNews(View view, final int position) {
		final EventNews news = mItems.get(position);
        TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_news_title);
        tvEventTitle.setText(news.getTitle());
        tvEventTitle.setTextColor(mTextColor);

        
        ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_news_photo);
        View layoutPhoto = view.findViewById(R.id.layout_news_photo);
        ivEventPhoto.setLayoutParams(mDefaultImageLayout);
        // The photo section is hidden when there is no photo value, so no empty box is shown.
        if (news.getPhoto() != null && news.getPhoto().length() != 0) {
        	layoutPhoto.setVisibility(View.VISIBLE);    	    
    		String url = news.getPhoto();
    		// A value without "/" is taken as a bare file name and joined to the news upload path
    		// with the item id. Any value containing "/" is used as a full URL.
    		if(!url.contains("/")) {
    			url = "http://media.example/upload/news/" + news.getId() + "/" + news.getPhoto();
    		}
    		// Passing this adapter as the listener lets onLoadingComplete resize the view once the
    		// bitmap arrives.
    		ImageLoader.getInstance().displayImage(url, ivEventPhoto, mOptions, this); 		
        } else {
            layoutPhoto.setVisibility(View.GONE);
        }
               
        
        TextView tvEventDescription = (TextView) view.findViewById(R.id.tv_news_description);
        tvEventDescription.setText(news.getDescription());
        tvEventDescription.setTextColor(mTextColor);

        
        TextView tvEventTime = (TextView) view.findViewById(R.id.tv_news_time);
        tvEventTime.setTextColor(mTextColor);
        // Non-empty publish text takes priority. Otherwise the start timestamp is formatted with
        // the language-specific pattern and placed into the translated template.
        if (news.getNewsTextPublish() != null && news.getNewsTextPublish().length() != 0) {
        	tvEventTime.setText(news.getNewsTextPublish());
        } else {
        	String time = txtDate.replace("[DATE]", mDateFormater.format(news.getDateStart()));
        	tvEventTime.setText(time);
        }
        
        
        Button btnMoreInfo = (Button) view.findViewById(R.id.btn_more_info);
    	if (mButtonColor != null) btnMoreInfo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));	
    	btnMoreInfo.setTextColor(mButtonTextColor);
    	// The button is shown only when a link exists. The click reads the item again by position,
    	// and any failure to start the browser screen is ignored.
    	if (news.getNewsUrl() != null && news.getNewsUrl().length() != 0) {
    		btnMoreInfo.setVisibility(View.VISIBLE);
    		btnMoreInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						EventNews event = getItem(position);
					   	Intent i = new Intent(mContext, BrowserActivity.class);
						i.putExtra("_url", event.getNewsUrl());
						i.putExtra("_title", event.getTitle());
						mContext.startActivity(i);
					} catch (Exception ex) {
					}
				}
			});
    	} else {
    		btnMoreInfo.setVisibility(View.GONE);
    	}
    	
    	Button btnVideo = (Button) view.findViewById(R.id.btn_video);
    	if (mButtonColor != null) btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
    	btnVideo.setTextColor(mButtonTextColor);
		// Unlike the photo, the video value is always joined to the news upload path and item id.
		// It is opened with a video MIME type so that a player app can handle it. If no app can
		// play it, the ActivityNotFoundException is ignored.
		if (news.getVideoUrl() != null && news.getVideoUrl().length() != 0) {
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventNews event = mItems.get(position);
						String url = "http://media.example/upload/news/" + event.getId() + "/" + event.getVideoUrl();
	        			Intent intent = new Intent();
	          			intent.setAction(android.content.Intent.ACTION_VIEW);
	          			intent.setDataAndType(Uri.parse(url), "video/*");
	          			try {
	          				mContext.startActivity(intent);
	          			} catch (ActivityNotFoundException e) {
	          			}
					}
			});
    	}
		else 
			btnVideo.setVisibility(View.GONE);
	        
    	
		
		// Translations
		Translation temp;
	    // Labels are replaced only when a translation exists. Otherwise the layout's own text
	    // stays.
	    temp = mTranslationsDataHelper.getTranslation("more_info");
	    if (temp != null) btnMoreInfo.setText(temp.getValue());
	    temp = mTranslationsDataHelper.getTranslation("view_video");
	    if (temp != null) btnVideo.setText(temp.getValue());
	}

	/**
	 * Fills an event page. Address, city, map, booking and sound controls are always hidden, and
	 * the rest follows the same color and visibility rules as news pages.
	 */
	@SuppressLint("SimpleDateFormat") private void initEvent(View view, final int position) {
		final EventNews event = mItems.get(position);
        TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_event_title);
        tvEventTitle.setText(event.getTitle());
        tvEventTitle.setTextColor(mTextColor);

        
        ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_event_photo);
        View layoutPhoto = view.findViewById(R.id.layout_news_photo);
        ivEventPhoto.setLayoutParams(mDefaultImageLayout);
        // Same photo rule as news, but bare file names are joined to the event-group upload path.
        if (event.getPhoto() != null && event.getPhoto().length() != 0) {
        	layoutPhoto.setVisibility(View.VISIBLE);    	    
    		String url = event.getPhoto();
    		if(!url.contains("/")) {
    			url = "http://media.example/upload/EventGroup/" + event.getId() + "/" + event.getPhoto();
    		}
    		ImageLoader.getInstance().displayImage(url, ivEventPhoto, mOptions, this); 		
        } else {
            layoutPhoto.setVisibility(View.GONE);
        } 
               
        TextView tvEventDescription = (TextView) view.findViewById(R.id.tv_event_description);
        tvEventDescription.setText(event.getDescription());
        tvEventDescription.setTextColor(mTextColor);
        
        
		TextView tvEventAddress = (TextView) view.findViewById(R.id.tv_event_address);
		tvEventAddress.setVisibility(View.GONE);

		TextView tvEventCityZip = (TextView) view.findViewById(R.id.tv_event_city_zip);
		tvEventCityZip.setVisibility(View.GONE);

        
        TextView tvEventTime  = (TextView) view.findViewById(R.id.tv_event_time);
        TextView tvEventTime2 = (TextView) view.findViewById(R.id.tv_event_time2);
        tvEventTime.setTextColor(mTextColor);
        tvEventTime2.setTextColor(mTextColor);

		String strTime = "";
		// Both timestamps are in milliseconds. The shared calendars are reset here, so nothing
		// from the previous page carries over.
		mCalendarStart.setTimeInMillis(event.getDateStart());
		mCalendarEnd.setTimeInMillis(event.getDateEnd()); 
		
		// compareTo compares the exact instant, not just the day. A start and end on the same day
		// but at different times still use the from/to range form.
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			if ("en".equals(mSLanguage)) {
				// English shows month name, day, year, and other languages show day, month name,
				// year. For example, day 5 with MONTH index 2 in a French session gives "5", the
				// mois3 translation, and the year.
				strTime = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mCalendarStart.get(Calendar.YEAR);
			} else {
				strTime = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.YEAR);
			}
		}
		else {
			if ("en".equals(mSLanguage)) {
				// The from and to words default to empty strings. When they are missing, the range
				// text starts with a space and has two spaces between the dates.
				strTime = mStringFrom + " " +
                        mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " +
                        mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " +
                        mCalendarStart.get(Calendar.YEAR) + " " +
                        mStringTo + " " +
                        mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " +
                        mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " +
                        mCalendarEnd.get(Calendar.YEAR);
			} else {
				strTime = mStringFrom + " " +
                        mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " +
                        mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " +
                        mCalendarStart.get(Calendar.YEAR) + " " +
                        mStringTo + " " +
                        mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " +
                        mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " +
                        mCalendarEnd.get(Calendar.YEAR);
			}
		}
		tvEventTime.setText(strTime);

		// Only the minute is zero-padded, not the hour. Hour 9 and minute 5 give "At 9hour05" with
		// the default strings.
		tvEventTime2.setText(mStringAt + " " + event.getHour() + mStringHour + (event.getMinute() >= 10 ? event.getMinute(): "0" + event.getMinute()));
       
        
        Button btnAddToCalendar = (Button) view.findViewById(R.id.btn_add_to_calendar);
    	if (mButtonColor != null) btnAddToCalendar.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
    	// Always shown, because every event has start and end times to insert.
    	btnAddToCalendar.setVisibility(View.VISIBLE);
    	btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				EventNews event = mItems.get(position);
				
				try {
					// On Ice Cream Sandwich and later it first tries an insert on the calendar
					// events URI. If that start throws, it falls back to an edit intent with the
					// event item type. Older versions go straight to the edit form.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						try {
							Intent intent = new Intent(Intent.ACTION_INSERT)
								.setData(Uri.parse("content://com.android.calendar/events"))
								.putExtra("beginTime", event.getDateStart())
								.putExtra("endTime", event.getDateEnd())
								.putExtra("title", event.getTitle())
								.putExtra("description", event.getDescription());
							mContext.startActivity(intent);
						} catch (Exception e) {
							Intent i = new Intent(Intent.ACTION_EDIT);
							i.setType("vnd.android.cursor.item/event");
							i.putExtra("beginTime", event.getDateStart());
							i.putExtra("endTime", event.getDateEnd());
							i.putExtra("title", event.getTitle());
							i.putExtra("description", event.getDescription());
							mContext.startActivity(i);
						}
					} else {
						Intent i = new Intent(Intent.ACTION_EDIT);
						i.setType("vnd.android.cursor.item/event");
						i.putExtra("beginTime", event.getDateStart());
						i.putExtra("endTime", event.getDateEnd());
						i.putExtra("title", event.getTitle());
						i.putExtra("description", event.getDescription());
						mContext.startActivity(i);
					}
				} catch (Exception e) {
					Translation translation = mTranslationsDataHelper.getTranslation("authorize_calendar");
					if(translation != null)
						Toast.makeText(mContext, translation.getValue(), Toast.LENGTH_LONG).show();
				}
				
	        }
		});
    	btnAddToCalendar.setTextColor(mButtonTextColor);
    	
        Button btnMoreInfo = (Button) view.findViewById(R.id.btn_more_info);
    	if (mButtonColor != null) btnMoreInfo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));	
    	btnMoreInfo.setTextColor(mButtonTextColor);
    	// Same link button behavior as news pages, except the item is read straight from the list.
    	if (event.getNewsUrl() != null && event.getNewsUrl().length() != 0) {
    		btnMoreInfo.setVisibility(View.VISIBLE);
    		btnMoreInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						EventNews event = mItems.get(position);
					   	Intent i = new Intent(mContext, BrowserActivity.class);
						i.putExtra("_url", event.getNewsUrl());
						i.putExtra("_title", event.getTitle());
						mContext.startActivity(i);
					} catch (Exception ex) {
					}
				}
			});
    	} else {
    		btnMoreInfo.setVisibility(View.GONE);
    	}
    	
    	
    	Button btnMap = (Button) view.findViewById(R.id.btn_map);
    	btnMap.setVisibility(View.GONE);
    	
    	
    	Button btnBook = (Button) view.findViewById(R.id.btn_book);
    	btnBook.setVisibility(View.GONE);

    	
    	Button btnVideo = (Button) view.findViewById(R.id.btn_video);
    	if (mButtonColor != null) btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
    	btnVideo.setTextColor(mButtonTextColor);
		if (event.getVideoUrl() != null && event.getVideoUrl().length() != 0) {
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventNews event = mItems.get(position);
						// The video file name is always joined to the event-group path and item
						// id, with no full-URL check.
						String url = "http://media.example/upload/EventGroup/" + event.getId() + "/" + event.getVideoUrl();
	        			Intent intent = new Intent();
	          			intent.setAction(android.content.Intent.ACTION_VIEW);
	          			intent.setDataAndType(Uri.parse(url), "video/*");
	          			try {
	          				mContext.startActivity(intent);
	          			} catch (ActivityNotFoundException e) {
	          			}
					}
			});
    	}
		else 
			btnVideo.setVisibility(View.GONE);
	        
    	
    	Button btnSound = (Button) view.findViewById(R.id.btn_sound);
    	btnSound.setVisibility(View.GONE);
    	
		
		// Translations
		Translation temp;
    	// The map, sound and book buttons still get translated labels even though this method
    	// hides them.
    	temp = mTranslationsDataHelper.getTranslation("map");
    	if (temp != null) ((Button)view.findViewById(R.id.btn_map)).setText(temp.getValue());
	    temp = mTranslationsDataHelper.getTranslation("more_info");
	    if (temp != null) btnMoreInfo.setText(temp.getValue());
	    temp = mTranslationsDataHelper.getTranslation("view_video");
	    if (temp != null) btnVideo.setText(temp.getValue());
	    temp = mTranslationsDataHelper.getTranslation("sound");
	    if (temp != null) btnSound.setText(temp.getValue());
	    temp = mTranslationsDataHelper.getTranslation("book");
	    if (temp != null) btnBook.setText(temp.getValue());
	    temp = mTranslationsDataHelper.getTranslation("add_calendar");
	    if (temp != null) ((Button)view.findViewById(R.id.btn_add_to_calendar)).setText(temp.getValue());
	}
    
    
    
    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public EventNews getItem(int position) {
    	return (position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
    }
    
    /**
     * Only appends to the list. As PagerAdapter requires, the caller must call
     * notifyDataSetChanged so that getCount is read again.
     */
    public void addItem(EventNews item) {
    	mItems.add(item);
    }

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so pages are rebuilt from the list after recreation.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}
	
    /**
     * Each lookup has an English default. "from" and "to" default to empty. The language is
     * lowercased with its own locale, so the "en" checks in initEvent match regardless of case.
     */
    @SuppressLint("SimpleDateFormat") private void initMonthData() {
        TranslationsDataHelper mTATranslations = TranslationsDataHelper.getInstance(mContext);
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
        mStringFrom = mTATranslations.getTranslation("from", "").getValue();
        mStringTo = mTATranslations.getTranslation("to", "").getValue();
        mStringAt = mTATranslations.getTranslation("at", "At").getValue();
        mStringHour = mTATranslations.getTranslation("hour", "hour").getValue();
        mSLanguage = (new SessionManager(mContext)).getLanguage("fr");
        mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
    } 
	
    @Override
    public void onLoadingStarted(String uri, View view) { }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason reason) { }

    @Override
    public void onLoadingComplete(String uri, View v, Bitmap bmImg) {  
        // The view is resized to the full available width, with a height that keeps the bitmap's
        // ratio. For example, 800 by 600 at a width of 1020 gives a height of 765, with integer
        // division rounding down. FIT_XY then fills that box without visible distortion.
        if (bmImg != null) {
        	int size = IApplication.SCREEN_WIDTH - (int)Utils.convertDpToPixel(20, mContext);
        	int height = size * bmImg.getHeight() / bmImg.getWidth();
        	
        	v.setLayoutParams(new LinearLayout.LayoutParams(size, height));
        	v.requestLayout();

        	((ImageView)v).setImageBitmap(bmImg);
            ((ImageView)v).setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onLoadingCancelled(String uri, View view) { }
}
