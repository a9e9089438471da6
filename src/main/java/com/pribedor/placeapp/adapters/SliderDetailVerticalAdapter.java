/*
 * Binds a list of news and event items to vertical detail rows, one inflated row per item. Each
 * row shows a title, an optional photo, an HTML description, date text and a strip of action
 * buttons. The constructor loads the translated labels, month names and language once, and getView
 * reuses them for every row. Two shared Calendar fields are overwritten on each getView call, so
 * every row's date text is computed from scratch. Click handlers read the item again by position
 * when tapped, and sharing is handed back to the OnButtonClickListener.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.HtmlImageGetter;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows are recycled through a ViewHolder, so every visibility, text and listener that can differ
 * between items is set again on each getView call.
 */
public class SliderDetailVerticalAdapter extends ArrayAdapter<EventNews> {

	/**
	 * Receives share clicks; it may be null, and then share taps do nothing.
	 */
	private OnButtonClickListener mListener;
	/**
	 * Caches images in memory and on disk, downsamples by powers of two, and shows the same
	 * placeholder drawable while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_default_vertical_image)
			.showImageOnFail(R.drawable.bg_default_vertical_image)
			.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
			.displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Height given to a photo view before its image arrives: 128 dp converted to pixels for the
	 * current screen density.
	 */
	private int defaultImageHeight;
	/**
	 * Shared scratch calendars that getView sets from each item's start and end milliseconds
	 * before building the date text.
	 */
	private Calendar mCalendarStart,mCalendarEnd;
	private TranslationsDataHelper mTranslationsDataHelper;
	// Translated strings
	private String txtMap;
	private String txtMoreInfo ;
	private String txtVideo ;
	private String txtSound ;
	private String txtBook ;
	private String txtShare ;
	private String txtAddToCalendar;
	private String txtDate;
	/**
	 * Used only for news-style rows, where the month name comes from the formatter's locale rather
	 * than from mSArrayMonthData.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	/**
	 * Twelve translated month names indexed like Calendar.MONTH, so index 0 is January.
	 */
	private String[] mSArrayMonthData;
	private String mStringFrom, mStringTo, mStringAt, mStringHour;
	private String mSLanguage;
	
	/**
	 * Clears the shared ImageLoader memory cache, so every adapter instance starts with an empty
	 * in-memory image cache.
	 */
	public SliderDetailVerticalAdapter(Context context, List<EventNews> objects,
			OnButtonClickListener onButtonClickListener) {
		super(context, R.layout.event_item_detail_vertical, objects);
		ImageLoader.getInstance().clearMemoryCache();
		defaultImageHeight=(int) Utils.convertDpToPixel(128, context);
		mListener = onButtonClickListener;
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		mTranslationsDataHelper = TranslationsDataHelper.getInstance(getContext());
		txtMap = mTranslationsDataHelper.getTranslation("map", "Map").getValue();
		txtMoreInfo = mTranslationsDataHelper.getTranslation("more_info", "More Info").getValue();
		txtVideo = mTranslationsDataHelper.getTranslation("view_video", "View Video").getValue();
		txtSound = mTranslationsDataHelper.getTranslation("sound", "Sound").getValue();
		txtBook = mTranslationsDataHelper.getTranslation("book", "Book").getValue();
		txtShare = mTranslationsDataHelper.getTranslation("share", "Share").getValue();
		txtAddToCalendar = mTranslationsDataHelper.getTranslation("add_calendar", "Add to Calendar").getValue();
		// The trailing space is appended here, and the [DATE] marker is replaced later with the
		// formatted start date.
		txtDate = mTranslationsDataHelper.getTranslation("publish_date", "Published on [DATE]").getValue()+" ";
		SessionManager session = new SessionManager(context);
		// The language falls back to "fr" when the session has none, and only an exact "en" gets
		// the month-first pattern.
		String language = session.getLanguage("fr");
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy",
					new Locale(language));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy",
					new Locale(language));
		}
		initMonthData();
	}
	
	/**
	 * Fills the month array and the from/to/at/hour words used in event date and time text, and
	 * stores the lowercased session language that getView compares against.
	 */
	private void initMonthData() {
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTranslationsDataHelper.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1] = mTranslationsDataHelper.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2] = mTranslationsDataHelper.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3] = mTranslationsDataHelper.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4] = mTranslationsDataHelper.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5] = mTranslationsDataHelper.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6] = mTranslationsDataHelper.getTranslation("mois7", "July").getValue();
		mSArrayMonthData[7] = mTranslationsDataHelper.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8] = mTranslationsDataHelper.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9] = mTranslationsDataHelper.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10] = mTranslationsDataHelper.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11] = mTranslationsDataHelper.getTranslation("mois12", "December").getValue();

                // "from" and "to" default to empty strings, so without translations a period text
                // starts with a space and has two spaces where the "to" word would be.
                mStringFrom = mTranslationsDataHelper.getTranslation("from", "").getValue();
                mStringTo = mTranslationsDataHelper.getTranslation("to", "").getValue();
                        mStringAt = mTranslationsDataHelper.getTranslation("at", "At").getValue();
                mStringHour = mTranslationsDataHelper.getTranslation("hour", "hour").getValue();

		SessionManager session = new SessionManager(getContext());
		mSLanguage = session.getLanguage("fr");
		// Lowercases with the language's own locale, so getView's "en" test also matches a stored
		// "EN" (the constructor's formatter test does not lowercase).
		mSLanguage =mSLanguage.toLowerCase(new Locale(mSLanguage));

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups and the fixed button labels are done only when a new row is inflated, because
		// labels do not vary per item and the holder keeps the view references for recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.event_item_detail_vertical, parent, false);
			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tvCityZip = (TextView) convertView
					.findViewById(R.id.tv_city_zip);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
			holder.tvTime2= (TextView) convertView.findViewById(R.id.tv_time2);
			holder.btnAddToCalendar = convertView
					.findViewById(R.id.btn_add_to_calendar);
			holder.tvBtnAddToCalendar = ((TextView) convertView
					.findViewById(R.id.tv_btn_add_to_calendar));
			holder.tvBtnAddToCalendar.setText(txtAddToCalendar);
			holder.btnBook = convertView.findViewById(R.id.btn_book);
			holder.tvBtnBook = ((TextView) convertView
					.findViewById(R.id.tv_btn_book));
			holder.tvBtnBook.setText(txtBook);

			holder.btnMap = convertView.findViewById(R.id.btn_map);
			holder.tvBtnMap = ((TextView) convertView
					.findViewById(R.id.tv_btn_map));
			holder.tvBtnMap.setText(txtMap);

			holder.btnMoreInfo = convertView
					.findViewById(R.id.btn_more_info);
			holder.tvBtnMoreInfo = ((TextView) convertView
					.findViewById(R.id.tv_btn_more_info));
			holder.tvBtnMoreInfo.setText(txtMoreInfo);
			holder.btnShare = convertView.findViewById(R.id.btn_share);
			holder.tvBtnShare = ((TextView) convertView
					.findViewById(R.id.tv_btn_share));
			holder.tvBtnShare.setText(txtShare);
			holder.btnSound = convertView.findViewById(R.id.btn_sound);
			holder.tvBtnSound = ((TextView) convertView
					.findViewById(R.id.tv_btn_sound));
			holder.tvBtnSound.setText(txtSound);
			holder.btnVideo = convertView
					.findViewById(R.id.btn_view_video);
			holder.tvBtnVideo = ((TextView) convertView
					.findViewById(R.id.tv_btn_view_video));
			holder.tvBtnVideo.setText(txtVideo);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			holder.line3 = convertView.findViewById(R.id.line3);
			holder.line4 = convertView.findViewById(R.id.line4);
			holder.line5 = convertView.findViewById(R.id.line5);
			holder.line6 = convertView.findViewById(R.id.line6);
			// address text views are not shown in this list
			holder.tvAddress.setVisibility(View.GONE);
			holder.tvCityZip.setVisibility(View.GONE);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Everything below runs for both new and recycled rows and must reset any state a previous
		// item may have left on this view.
		final EventNews item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		
		
		// An empty or null photo hides the image view entirely.
		if (TextUtils.isEmpty(item.getPhoto())) {
                    holder.photoImageView.setVisibility(View.GONE);
		} 
               else{
                    holder.photoImageView.setVisibility(View.VISIBLE);
                    // Resets the height to the default because a recycled view may still have the
                    // height fitted to an earlier image.
                    ViewGroup.LayoutParams layoutParams = holder.photoImageView.getLayoutParams();
                    layoutParams.height = defaultImageHeight;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.photoImageView.setLayoutParams(layoutParams);
                    holder.photoImageView.requestLayout();
                    
                    // a bare file name is resolved against the upload folder of the item
                    String photourl = item.getPhoto();
                    // Only a value without a slash gets a prefix: type "NV" uses the news upload
                    // folder and any other type the EventGroup folder, each followed by the item
                    // id and the file name. A value containing a slash is passed to the loader
                    // unchanged.
                    if(!photourl.contains("/")) {
                        if(item.getType().equals("NV")) {
                            photourl = "http://media.example/upload/news/"+item.getId()+"/"+item.getPhoto();
                        }
                        else {
                            photourl = "http://media.example/upload/EventGroup/"+item.getId()+"/"+item.getPhoto();
                        }
                    }
                    
			ImageLoader.getInstance().displayImage(photourl,
					holder.photoImageView, mOptions, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri,
								final View view, final Bitmap loadedImage) {
							// resize the view to keep the image's aspect ratio
							view.post(new Runnable() {
								
								@Override
								public void run() {
									ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
									// Height is width times the image's height/width ratio. For
									// example, a 1080 px wide view and an 800x600 image give
									// 1080*600/800 = 810 px.
									layoutParams.height = (int) (view.getWidth()*loadedImage.getHeight()*1f/loadedImage.getWidth());
									view.setLayoutParams(layoutParams);
									view.requestLayout();
								}
							});
							
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
		}
		// the description is HTML
		holder.tvDescription.setText(Html.fromHtml(item.getDescription(),
				new HtmlImageGetter(holder.tvDescription), null));
		
		
		mCalendarStart.setTimeInMillis(item.getDateStart());
		mCalendarEnd.setTimeInMillis(item.getDateEnd());
		String tempTimeDate = "";
                // compareTo compares exact millisecond instants, so only identical start and end
                // values give the single-date form. The same day with different times still prints
                // a from/to period.
                if (mCalendarStart.compareTo(mCalendarEnd) == 0)
                   {
			// start and end are the same, only one date is displayed
			if ("en".equals(mSLanguage)) {
				// English puts the month first. For example, MONTH 2 and DATE 3 give
				// mSArrayMonthData[2] + " 3 " + the year, while other languages give "3 " + month
				// + " " + year.
				tempTimeDate = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						  +" "+mCalendarStart.get(Calendar.DATE) + " "
						+ mCalendarStart.get(Calendar.YEAR) ;
			} 

                  else {    tempTimeDate = mCalendarStart.get(Calendar.DATE) +" "
	   					+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
	                                        +mCalendarStart.get(Calendar.YEAR);

			}
                   }

              else {
						// period
                        if ("en".equals(mSLanguage)) {
        					// English period form: from-word, start month, day, year, to-word,
        					// then end month, day, year, all separated by single spaces.
        					tempTimeDate = mStringFrom+" "+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] +" "
                                         +mCalendarStart.get(Calendar.DATE) +" "
						    + mCalendarStart.get(Calendar.YEAR) +" "+ mStringTo+" "
        					+mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " "
        					+mCalendarEnd.get(Calendar.DATE)+" "
        					+mCalendarEnd.get(Calendar.YEAR);
        				} 

			else {
					// Non-English period form, with day before month on both ends.
					tempTimeDate = mStringFrom+" "+mCalendarStart.get(Calendar.DATE) +" "
						+mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]+" "
                                      + mCalendarStart.get(Calendar.YEAR) +" "+ mStringTo+" "
                                           + mCalendarEnd.get(Calendar.DATE)+" "
					+mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]+" "
					+mCalendarEnd.get(Calendar.YEAR);

			}
                }
		holder.tvTime1.setText(tempTimeDate);
		// Minutes below 10 get a leading zero. For example, hour 9 and minute 5 with the default
		// words give "At 9hour05", with no space before the hour word.
		String txtEventAt = mStringAt+" "+item.getHour()+mStringHour
				+(item.getMinute() >= 10?item.getMinute():"0"+item.getMinute())+"";
                // An hour of 0 is treated as no time and clears the text, so an event at minute 30
                // past midnight also shows nothing.
                if(item.getHour() >0){
				 holder.tvTime2.setText(txtEventAt);
                            }
                else{  holder.tvTime2.setText("");
                       }

		// Only type "EV" rows show the calendar button, its divider and the two event time lines.
		// All other rows show the single publish line instead.
		if (item.getType().equals("EV")) {

			holder.btnAddToCalendar.setVisibility(View.VISIBLE);
			holder.line6.setVisibility(View.VISIBLE);
			holder.tvTime1.setVisibility(View.VISIBLE);
			holder.tvTime2.setVisibility(View.VISIBLE);
			holder.tvTime.setVisibility(View.GONE);
			// Set again on every bind because the captured position changes when the row is
			// recycled.
			holder.btnAddToCalendar.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Reads the item at click time through the captured position rather than the
					// item bound earlier.
					EventNews event = getItem(position);
					try {
						Intent intent;
						// On ICE_CREAM_SANDWICH and later, an ACTION_INSERT on the calendar events
						// URI is tried first, with begin and end times in milliseconds. Any
						// exception from that start falls back to an ACTION_EDIT with the event
						// item MIME type. Older versions use only the edit form.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							try {
								intent = new Intent(Intent.ACTION_INSERT)
										.setData(
												Uri.parse("content://com.android.calendar/events"))
										.putExtra("beginTime",
												event.getDateStart())
										.putExtra("endTime", event.getDateEnd())
										.putExtra("title", event.getTitle())
										.putExtra("description",
												event.getDescription());
								getContext().startActivity(intent);
							} catch (Exception e2) {
								intent = new Intent(Intent.ACTION_EDIT);
								intent.setType("vnd.android.cursor.item/event");
								intent.putExtra("beginTime",
										event.getDateStart());
								intent.putExtra("endTime", event.getDateEnd());
								intent.putExtra("title", event.getTitle());
								intent.putExtra("description",
										event.getDescription());
								getContext().startActivity(intent);
							}
						} else {
							intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", event.getDateStart());
							intent.putExtra("endTime", event.getDateEnd());
							intent.putExtra("title", event.getTitle());
							intent.putExtra("description",
									event.getDescription());
							getContext().startActivity(intent);
						}
					} catch (Exception e) {
						// Reached when the fallback launch also throws. The single-argument lookup
						// has no default, so the toast is skipped when no "authorize_calendar"
						// translation exists.
						Translation translation = mTranslationsDataHelper.getTranslation("authorize_calendar");
						if (translation != null)
							Toast.makeText(getContext(), translation.getValue(),
									Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			holder.btnAddToCalendar.setVisibility(View.GONE);
			holder.line6.setVisibility(View.GONE);
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvTime1.setVisibility(View.GONE);
			holder.tvTime2.setVisibility(View.GONE);
			// A non-empty custom publish text takes priority over the formatted start date.
			if(item.getNewsTextPublish()!=null && item.getNewsTextPublish().length()>0){
	                    holder.tvTime.setText(item.getNewsTextPublish());
	                }
                        else{
	                    // For example, with the default label the text becomes "Published on "
	                    // followed by the start date formatted by mDateFormater, plus the trailing
	                    // space added in the constructor.
	                    holder.tvTime.setText(
	                            txtDate.replace("[DATE]",
	                                    mDateFormater.format(
	                                            new Date(item.getDateStart()))
	                                    ));
	                }
		}

		// A null or empty news URL hides and disables the more-info button, whose divider line1 is
		// then hidden further down.
		if (item.getNewsUrl() != null && item.getNewsUrl().length() != 0) {
			holder.btnMoreInfo.setEnabled(true);
			holder.btnMoreInfo.setVisibility(View.VISIBLE);
			holder.btnMoreInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
                                    // Opens BrowserActivity with the URL and title as "_url" and
                                    // "_title" extras. Any exception during the launch is caught
                                    // and ignored, so a failed tap does nothing visible.
                                    try {
                                        EventNews event = getItem(position);
                                        Intent intent = new Intent(getContext(),
                                                        BrowserActivity.class);
                                        intent.putExtra("_url", event.getNewsUrl());
                                        intent.putExtra("_title", event.getTitle());
                                        getContext().startActivity(intent);
                                    } catch (Exception e) {
                                    } 
				}
			});
		} else {
			holder.btnMoreInfo.setEnabled(false);
			holder.btnMoreInfo.setVisibility(View.GONE);
		}

		// Map, book and sound are hidden for every item, which decides the divider logic below.
		holder.btnMap.setEnabled(false);
		holder.btnMap.setVisibility(View.GONE);
		holder.btnBook.setEnabled(false);
		holder.btnBook.setVisibility(View.GONE);
		holder.btnSound.setEnabled(false);
		holder.btnSound.setVisibility(View.GONE);

		// A null or empty video URL hides the button. Otherwise the tap builds the full address
		// when clicked.
		if (item.getVideoUrl() == null || item.getVideoUrl().length() == 0) {
			holder.btnVideo.setEnabled(false);
			holder.btnVideo.setVisibility(View.GONE);
		} else {
			holder.btnVideo.setEnabled(true);
			holder.btnVideo.setVisibility(View.VISIBLE);
			holder.btnVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                                    EventNews event = getItem(position);
                                    String vidurl = "";
                                    // Unlike the photo, the video value is always prefixed with
                                    // the type folder and item id, even if it already contains a
                                    // slash.
                                    if(event.getType().equals("NV")) {
                                        vidurl = "http://media.example/upload/news/"+event.getId()+"/"+event.getVideoUrl();
                                    }
                                    else {
                                        vidurl = "http://media.example/upload/EventGroup/"+event.getId()+"/"+event.getVideoUrl();
                                    }
                                    Intent intent = new Intent();  
                                    intent.setAction(android.content.Intent.ACTION_VIEW);  

                                    Uri uri = Uri.parse(vidurl);  

                                    // Leaves the choice of player to the system through a generic
                                    // video MIME type. With no matching app, the
                                    // ActivityNotFoundException is swallowed and nothing happens.
                                    intent.setDataAndType(uri, "video/*");           
                                    try {
                                        getContext().startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                    }
                                            
				}
			});
		}
		// Share stays visible on every row, and the action itself is left to the listener.
		holder.btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onShare(getItem(position), position);
				}
			}
		});
		// hide the divider lines next to hidden buttons
		holder.line1.setVisibility(View.VISIBLE);
		// All dividers are made visible first so that lines hidden for a previously bound item do
		// not stay hidden on this recycled row.
		holder.line2.setVisibility(View.VISIBLE);
		holder.line3.setVisibility(View.VISIBLE);
		holder.line4.setVisibility(View.VISIBLE);
		holder.line5.setVisibility(View.VISIBLE);
		// Hides the divider beside each hidden button. Since map, book and sound are always GONE
		// at this point, the else branch always runs and hides line3, line4 and line5.
		if (holder.btnMap.getVisibility() == View.VISIBLE) {
			if (holder.btnBook.getVisibility() == View.VISIBLE) {
				if(holder.btnSound.getVisibility()==View.GONE)
					holder.line5.setVisibility(View.GONE);
			} else {
				holder.line4.setVisibility(View.GONE);
				if(holder.btnSound.getVisibility()==View.GONE)
					holder.line5.setVisibility(View.GONE);
			}
		} else {
			holder.line4.setVisibility(View.GONE);
			if (holder.btnBook.getVisibility() == View.GONE) {
				holder.line5.setVisibility(View.GONE);
				if(holder.btnSound.getVisibility()==View.GONE){
				holder.line3.setVisibility(View.GONE);
				}
			}else{
				if(holder.btnSound.getVisibility()==View.GONE){
					holder.line5.setVisibility(View.GONE);
					}
			}
		}
		// line1 and line2 follow the more-info and video buttons, which are the only ones here
		// that vary per item.
		if (holder.btnMoreInfo.getVisibility() == View.GONE) {
			holder.line1.setVisibility(View.GONE);
			
		}
		if (holder.btnVideo.getVisibility() == View.GONE) {
			holder.line2.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holds the view references found at inflation and is stored as the row's tag, so recycled
	 * rows skip the findViewById calls.
	 */
	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle, tvDescription, tvAddress, tvCityZip, tvTime, tvTime1,tvTime2,
				tvBtnAddToCalendar, tvBtnBook, tvBtnMap, tvBtnMoreInfo,
				tvBtnShare, tvBtnSound, tvBtnVideo;
		View btnMap, btnMoreInfo, btnAddToCalendar, btnShare, btnVideo,
				btnSound, btnBook, line1, line2, line3, line4, line5, line6;
	}

	/**
	 * Implemented by the hosting screen to handle sharing, receiving the item and its list
	 * position.
	 */
	public interface OnButtonClickListener {
		public void onShare(EventNews item, int position);
	}

}
