/*
 * Binds each Event in a list to a vertical detail card with a photo, title, HTML description,
 * address, city, a localized date range and start time, plus action buttons. The constructor loads
 * every button label, month name and time word once through TranslationsDataHelper, so getView
 * only joins cached strings. getView inflates or recycles a row through ViewHolder and fills it.
 * It then hides the buttons whose data is missing and hides separator lines according to which
 * buttons remain. Click handlers re-read the Event by position at click time and launch calendar,
 * browser, maps, media or booking intents; sharing goes to the OnButtonClickListener supplied by
 * the caller.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.HtmlImageGetter;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The row layout is passed to super, but getView is overridden without calling super, so every row
 * is built here.
 */
public class EventDetailVerticalAdapter extends ArrayAdapter<Event>{
	/**
	 * Shared by every photo load: images are cached in memory and on disc and subsampled by powers
	 * of two to limit decoded size. The same default drawable shows while loading, on failure and
	 * for an empty URI.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
    	.cacheInMemory(true)
    	.cacheOnDisc(true)
    	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    	.bitmapConfig(Bitmap.Config.ARGB_8888)
    	.showImageOnLoading(R.drawable.bg_default_vertical_image)
		.showImageOnFail(R.drawable.bg_default_vertical_image)
		.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
		.displayer(new SimpleBitmapDisplayer()) 
    	.build();
	
	private OnButtonClickListener mListener;
	/**
	 * Reused for every row instead of being allocated per bind; each getView overwrites both with
	 * the current event's millis before reading them, so no value carries over between rows.
	 */
	private Calendar mCalendarStart, mCalendarEnd;
	
	private TranslationsDataHelper mTranslationsDataHelper;
	
	/**
	 * Button labels are resolved once in the constructor and set only when a row is first
	 * inflated, since recycled rows already carry them.
	 */
	private String txtMap;
	private String txtMoreInfo;
	private String txtVideo;
	private String txtSound;
	private String txtBook;
	private String txtShare;
	private String txtAddToCalendar;
	/**
	 * Twelve month names indexed like Calendar.MONTH, which is zero based, so index 0 holds the
	 * first month.
	 */
	private String []mSArrayMonthData;
	private String mStringHour;
	private String mStringAt;
	private String mStringFrom;
	private String mStringTo;
	/**
	 * Lower-cased language code from the session; only "en" switches dates to month-first order.
	 */
	private String mSLanguage;
	/**
	 * Starting photo height in pixels, converted from 128 dp, used until the real bitmap size is
	 * known.
	 */
	private int defaultImageHeight;
	
	public EventDetailVerticalAdapter(Context context, List<Event> events, OnButtonClickListener listener) {
		super(context, R.layout.event_item_detail_vertical, events);
		// Empties the shared ImageLoader memory cache each time an adapter is built; the disc
		// cache is left untouched.
		ImageLoader.getInstance().clearMemoryCache();
		defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
		mListener = listener;
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		
		// The two-argument getTranslation result is dereferenced at once, unlike the one-argument
		// form in the calendar handler, which is null-checked.
		mTranslationsDataHelper = TranslationsDataHelper.getInstance(getContext());
		txtMap = mTranslationsDataHelper.getTranslation("map", "Map").getValue();
		txtMoreInfo = mTranslationsDataHelper.getTranslation("more_info", "More Info").getValue();
		txtVideo = mTranslationsDataHelper.getTranslation("view_video", "View Video").getValue();
		txtSound = mTranslationsDataHelper.getTranslation("sound", "Sound").getValue();
		txtBook = mTranslationsDataHelper.getTranslation("book", "Book").getValue();
		txtShare = mTranslationsDataHelper.getTranslation("share", "Share").getValue();
		txtAddToCalendar = mTranslationsDataHelper.getTranslation("add_calendar", "Add to Calendar").getValue();
	
		initMonthData();
	}
	/**
	 * Fills the month table and the date and time words used by getView, then reads the session
	 * language; it must run before any getView, because those fields start null.
	 */
	private void initMonthData(){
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
		
		// "from" and "to" fall back to an empty string, so without a translation the range text
		// starts with a space and has a double space where the "to" word would be.
		mStringFrom = mTranslationsDataHelper.getTranslation("from", "").getValue();
		mStringTo = mTranslationsDataHelper.getTranslation("to", "").getValue();
		mStringAt =  mTranslationsDataHelper.getTranslation("at", "At").getValue(); 
		mStringHour =  mTranslationsDataHelper.getTranslation("hour", "hour").getValue();
		// "fr" is passed as the default to getLanguage; lower-casing the result with a Locale
		// built from the code itself makes the later comparison with "en" ignore case.
		mSLanguage = new SessionManager(getContext()).getLanguage("fr");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}
	
	/**
	 * Builds one card. View lookups are cached on first inflation, but every bound field,
	 * visibility and listener is set again on each call, because a recycled view still holds the
	 * previous event's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row gets its child views looked up and its fixed labels set; the
		// holder is stored as the view's tag for later reuse.
		if(null == convertView) {
			convertView = LayoutInflater.from(getContext())
					.inflate(R.layout.event_item_detail_vertical, parent, false);
			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvCityZip = (TextView) convertView.findViewById(R.id.tv_city_zip);
			holder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
			holder.tvTime2 = (TextView) convertView.findViewById(R.id.tv_time2);
			
			// btnAddToCalendar and tvBtnAddToCalendar are looked up with the same id, so the label
			// and the click target are one view.
			holder.btnAddToCalendar = convertView.findViewById(R.id.tv_btn_add_to_calendar);
			holder.tvBtnAddToCalendar = (TextView) convertView.findViewById(R.id.tv_btn_add_to_calendar);
			holder.tvBtnAddToCalendar.setText(txtAddToCalendar);
			
			holder.btnBook = convertView.findViewById(R.id.btn_book);
			holder.tvBtnBook = (TextView) convertView.findViewById(R.id.tv_btn_book);
			holder.tvBtnBook.setText(txtBook);
			
			holder.btnMap = convertView.findViewById(R.id.btn_map);
			holder.tvBtnMap = (TextView) convertView.findViewById(R.id.tv_btn_map);
			holder.tvBtnMap.setText(txtMap);
			
			holder.btnMoreInfo = convertView.findViewById(R.id.btn_more_info);
			holder.tvBtnMoreInfo = (TextView) convertView.findViewById(R.id.tv_btn_more_info);
			holder.tvBtnMoreInfo.setText(txtMoreInfo);
			
			holder.btnShare = convertView.findViewById(R.id.btn_share);
			holder.tvBtnShare = (TextView) convertView.findViewById(R.id.tv_btn_share);
			holder.tvBtnShare.setText(txtShare);
						
			holder.btnSound = convertView.findViewById(R.id.btn_sound);
			holder.tvBtnSound = (TextView) convertView.findViewById(R.id.tv_btn_sound);
			holder.tvBtnSound.setText(txtSound);
			
			holder.btnVideo = convertView.findViewById(R.id.btn_view_video);
			holder.tvBtnVideo = (TextView) convertView.findViewById(R.id.tv_btn_view_video);
			holder.tvBtnVideo.setText(txtVideo);
			
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			holder.line3 = convertView.findViewById(R.id.line3);
			holder.line4 = convertView.findViewById(R.id.line4);
			holder.line5 = convertView.findViewById(R.id.line5);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Event item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		// check image photo
		if(TextUtils.isEmpty(item.getPhoto())){ // no photo
			holder.photoImageView.setVisibility(View.GONE);
		}else{
			holder.photoImageView.setVisibility(View.VISIBLE);
			// The height is reset to the default on every bind, because a recycled view may still
			// carry the height computed for a previous bitmap.
			android.view.ViewGroup.LayoutParams lp = holder.photoImageView.getLayoutParams();
			lp.height = defaultImageHeight;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(lp);
			holder.photoImageView.requestLayout();
		
			// The photo URL is built from a folder named by the event ID plus the photo file name.
			String uri = "http://media.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
		
			// When the bitmap arrives, its height is recomputed to fit the view's current width.
			ImageLoader.getInstance().displayImage(uri, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
					// keep the image's aspect ratio at the view's width
					view.post(new Runnable() {
				        @Override
				        public void run() {
				        	// Posted to the view so it runs after layout, when getWidth returns
				        	// the laid-out width. Example: a view width of 720 and a 1000 by 500
				        	// bitmap give 720 * 500 / 1000 = 360 px of height.
				        	android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
							int scalewidth = view.getWidth();
							int w = loadedImage.getWidth();
							int h = loadedImage.getHeight();
							lp.height = (int) ( (scalewidth * h * 1.0f / w) );
				            view.setLayoutParams(lp);
				            view.requestLayout();
				        }
				    });
					
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		}
		// The description is parsed as HTML, with HtmlImageGetter supplying inline images;
		// LinkMovementMethod makes its links clickable inside the row.
		holder.tvDescription.setText(Html.fromHtml(item.getDescription(), new HtmlImageGetter(holder.tvDescription), null));
	    holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
				
		holder.tvAddress.setText(item.getAddress());
		holder.tvCityZip.setText(item.getCity());
		// Calendar fields are read in the device's default time zone.
		mCalendarStart.setTimeInMillis(item.getStartDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());
				
		String time1 = "";
		String time2 = "";
				
		// compareTo compares full instants in milliseconds, so only identical start and end
		// timestamps give the single-date text; two different times on the same day still produce
		// the from/to form.
		if(mCalendarStart.compareTo(mCalendarEnd) ==0){
			// English puts the month name before the day, and every other language puts the day
			// first; both end with the year.
			if("en".equals(mSLanguage)){ 
					time1 = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "  + mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "+ mCalendarStart.get(Calendar.YEAR);  
				}else{
					 time1 = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "  +  mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " "  + mCalendarStart.get(Calendar.YEAR) ; 	
				} 	
		}else{
			if("en".equals(mSLanguage)){  				
					time1 = mStringFrom 	// from
						+ " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " "  + mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "  + mCalendarStart.get(Calendar.YEAR)
						+ " " + mStringTo		// to
						+ " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) 
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			}else{
			    	time1 = mStringFrom 	// from
				    	+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH)
				    	+ " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
					    + " "  + mCalendarStart.get(Calendar.YEAR)
					    + " " + mStringTo		// to
					    + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH)
					    + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
					    + " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
				
		holder.tvTime1.setText(time1);
		// The minute is zero-padded to two digits, and no space is added around the hour word.
		// With the default words, hour 9 and minute 5 give "At 9hour05", and minute 30 gives "At
		// 9hour30".
		time2 = mStringAt + " " + item.getHour() 
				+ mStringHour + (item.getMinute() >= 10 ? item.getMinute() : "0" + item.getMinute());
		// An hour of zero is treated as no time, so the text is cleared; it is still set on every
		// bind to wipe a recycled row.
		if(item.getHour() > 0)
			holder.tvTime2.setText(time2);
		else
			holder.tvTime2.setText("");
		
		// Handlers capture the position and fetch the item again when clicked, rather than keeping
		// the item bound now.
		holder.btnAddToCalendar.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				Event item = getItem(position);
				Date startDate = new java.util.Date(item.getStartDate()); //Must set Begin time
				Date endDate = new java.util.Date(item.getStartDate()); //Must set End time
				
				startDate.setHours(item.getHour());
				startDate.setMinutes(item.getMinute());
				endDate.setHours(item.getHour());
				endDate.setMinutes(item.getMinute());
				
				try {
					// On API 14 and up the CalendarContract insert intent is tried first. If
					// starting it throws, the older edit intent with plain string extras is sent
					// instead, and that one uses coordinates rather than the city as its location.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
			            //calendar ICS or higher
						try{
				            Intent intent = new Intent(Intent.ACTION_INSERT)
				                    .setData(Uri.parse("content://com.android.calendar/events"))
				                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime())
				                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime())
				                    .putExtra(Events.TITLE, item.getTitle())
				                    .putExtra(Events.DESCRIPTION, item.getDescription())
				                    .putExtra(Events.EVENT_LOCATION, item.getCity());
				            getContext().startActivity(intent);
						}catch (Exception e) {
							  //calendar ICS or higher
					        Intent intent = new Intent(Intent.ACTION_EDIT);
					        // Same legacy intent as the pre-ICS branch below, used here only as a
					        // fallback.
					        intent.setType("vnd.android.cursor.item/event");
					        intent.putExtra("beginTime", startDate.getTime());
					        intent.putExtra("endTime", endDate.getTime());
					        intent.putExtra("title", item.getTitle());
					        intent.putExtra("description", item.getDescription());
					        intent.putExtra("eventLocation", item.getLatitude() + ", " + item.getLongitude());
					        getContext().startActivity(intent);
						}
					} else {
						//calendar before ICS
				        Intent intent = new Intent(Intent.ACTION_EDIT);
				        intent.setType("vnd.android.cursor.item/event");
				        intent.putExtra("beginTime", startDate.getTime());
				        intent.putExtra("endTime", endDate.getTime());
				        intent.putExtra("title", item.getTitle());
				        intent.putExtra("description", item.getDescription());
				        intent.putExtra("eventLocation", item.getLatitude() + ", " + item.getLongitude());
				        getContext().startActivity(intent);
					}
				} catch (Exception e) {
					// Failures from either intent, including the fallback, end up here; the
					// one-argument lookup can return null, in which case the click shows nothing.
					Translation trans = mTranslationsDataHelper.getTranslation("authorize_calendar");
					if (trans != null) {
						Toast.makeText(getContext(),
								trans.getValue(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		// Each optional button follows one pattern: a null or empty field disables and hides it;
		// otherwise it is shown and gets a fresh listener. A hidden recycled button keeps its old
		// listener but receives no clicks while gone.
		if(item.getUrl() == null || item.getUrl().length() == 0){
			holder.btnMoreInfo.setEnabled(false);
			holder.btnMoreInfo.setVisibility(View.GONE);
		}else{
			holder.btnMoreInfo.setEnabled(true);
			holder.btnMoreInfo.setVisibility(View.VISIBLE);
			holder.btnMoreInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Event item = getItem(position);
						// Opens the in-app BrowserActivity, passing the URL and title as the
						// "_url" and "_title" extras.
						Intent intent = new Intent(getContext(), BrowserActivity.class);
						intent.putExtra("_url", item.getUrl());
						intent.putExtra("_title", item.getTitle());
						getContext().startActivity(intent);
					}catch(Exception e){
						
					}
				}
			});
		}
		
		// A latitude of exactly zero is taken as no location, whatever the longitude.
		if(item.getLatitude() == 0){
			holder.btnMap.setEnabled(false);
			holder.btnMap.setVisibility(View.GONE);
		}else{
			holder.btnMap.setEnabled(true);
			holder.btnMap.setVisibility(View.VISIBLE);
			holder.btnMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// direction
					try{
						// Directions need the device's current position; when getCurrentLocation
						// returns null, a toast is shown and nothing is launched.
						LatLng myPosistion = Utils.getCurrentLocation(getContext());
						if(myPosistion != null){
							Event item = getItem(position);
							// The maps URI sets the source to the current position and the
							// destination to the event coordinates, and ACTION_VIEW opens it.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
								        Uri.parse("http://maps.google.com/maps?saddr=" +
										myPosistion.latitude +"," +myPosistion.longitude + 
										"&daddr=" + item.getLatitude() + "," + item.getLongitude()
										));
							getContext().startActivity(intent);
						}else{
							MessageManager.showToast(getContext(), "Can't find your location");
						}
					}catch(Exception e){
						
					}
				}
			});
		}
		
		if(item.getLocationBillet() == null || item.getLocationBillet().length() == 0){
			holder.btnBook.setEnabled(false);
			holder.btnBook.setVisibility(View.GONE);
		}else{
			holder.btnBook.setEnabled(true);
			holder.btnBook.setVisibility(View.VISIBLE);
			holder.btnBook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Event item = getItem(position);
						Intent i = new Intent(Intent.ACTION_VIEW);
						// The booking field is parsed as a URI and opened with ACTION_VIEW; any
						// exception from starting the activity is caught and ignored.
						i.setData(Uri.parse(item.getLocationBillet()));
						getContext().startActivity(i);
					}catch(Exception e){}
				}
			});
		}
		
		// for video
		if(item.getVideo() == null || item.getVideo().length() == 0){
			holder.btnVideo.setEnabled(false);
			holder.btnVideo.setVisibility(View.GONE);
		}else{
			holder.btnVideo.setEnabled(true);
			holder.btnVideo.setVisibility(View.VISIBLE);
			holder.btnVideo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Event item = getItem(position);
					String uri = "http://media.example/upload/EventGroup/" + item.getID() + "/" + item.getVideo();
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(uri), "video/*");
					// With no video player installed startActivity throws
					// ActivityNotFoundException, which is swallowed.
					try{
						getContext().startActivity(intent);
					}catch(ActivityNotFoundException e){}
				}
			});
		}
		
		//for sound
		if(item.getSound() == null || item.getSound().length() == 0){
			holder.btnSound.setEnabled(false);
			holder.btnSound.setVisibility(View.GONE);
		}else{
			holder.btnSound.setEnabled(true);
			holder.btnSound.setVisibility(View.VISIBLE);
			holder.btnSound.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Event item = getItem(position);
					String uri = "http://media.example/upload/EventGroup/" + item.getID() + "/" + item.getSound();
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(uri), "audio/*");
					try{
						getContext().startActivity(intent);
					}catch(ActivityNotFoundException e){}
				}
			});
		}
		
		// for share
		holder.btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is left to the caller; the position is passed as the second argument,
				// which the interface names mode.
				if(mListener != null)
					mListener.onShare(getItem(position), position);
			}
		});
		
		// All separator lines are made visible first and then hidden by the rules below, because a
		// recycled row may have any of them hidden.
		holder.line1.setVisibility(View.VISIBLE);
		holder.line2.setVisibility(View.VISIBLE);
		holder.line3.setVisibility(View.VISIBLE);
		holder.line4.setVisibility(View.VISIBLE);
		holder.line5.setVisibility(View.VISIBLE);
		// line3, line4 and line5 depend on which of map, book and sound are shown. With map and
		// book shown but sound gone, only line5 is hidden; with all three gone, line3, line4 and
		// line5 are hidden.
		if(holder.btnMap.getVisibility() == View.VISIBLE){
			if(holder.btnBook.getVisibility() == View.VISIBLE){
				if(holder.btnSound.getVisibility() == View.GONE){
					holder.line5.setVisibility(View.GONE);
				}
			}else{ // dont show book
				holder.line4.setVisibility(View.GONE);
				if(holder.btnSound.getVisibility() == View.GONE){
					holder.line5.setVisibility(View.GONE);
				}
			}
		}else{// don't show map
			holder.line4.setVisibility(View.GONE);
			if(holder.btnBook.getVisibility() == View.GONE){ // dont show book
				holder.line5.setVisibility(View.GONE);
				if(holder.btnSound.getVisibility() == View.GONE){
					holder.line3.setVisibility(View.GONE);
				}
			}else {
				if(holder.btnSound.getVisibility() == View.GONE){
					holder.line5.setVisibility(View.GONE);
				}
			}
		}
		
		// line1 follows the more-info button alone, and line2 follows the video button alone.
		if(holder.btnMoreInfo.getVisibility() == View.GONE){
			holder.line1.setVisibility(View.GONE);
		}
		
		if(holder.btnVideo.getVisibility() == View.GONE){
			holder.line2.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row; it is stored in
	 * the row's tag.
	 */
	private class ViewHolder{
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvAddress;
		TextView tvCityZip;
		TextView tvTime1;
		TextView tvTime2;
		View btnAddToCalendar;
		
		TextView tvBtnAddToCalendar;
		TextView tvBtnMoreInfo;
		TextView tvBtnVideo;
		TextView tvBtnBook;
		TextView tvBtnMap;
		TextView tvBtnShare;
		TextView tvBtnSound;
		
		View btnMoreInfo;
		View btnVideo;
		View btnSound;
		View btnBook;
		View btnMap;
		View btnShare;
		
		View line1;
		View line2;
		View line3;
		View line4;
		View line5;
	} 
	
	/**
	 * Implemented by the caller to handle the share button; when the listener passed in is null,
	 * share does nothing.
	 */
	public interface OnButtonClickListener {
		void onShare(Event item, int mode);
	}
}
