/*
 * Shows one page per event in a ViewPager, filling a layout with the event's title, photo, HTML
 * description, address, dates and times, and action buttons. The constructor reads colors, month
 * names and localized words once; instantiateItem then inflates a page and fills it through
 * initViews, and each live page is kept in views until destroyItem drops it. increaseTextSize
 * stores a step that notifyDataSetChanged applies to the live pages, while totalSizeIncrease
 * carries the running total into pages built later. The adapter also listens for its own image
 * loads so it can resize each photo to the bitmap's aspect ratio once the bitmap arrives.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.util.TypedValue;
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
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.HtmlImageGetter;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener {

    private Context mContext;
    private List<Event> mEvents;
    /**
     * Cache, empty-URI and failure placeholders are set so the image view never stays blank while
     * the photo is missing or loading.
     */
    private DisplayImageOptions mOptions;
    private TranslationsDataHelper mTranslationsDataHelper;
    /**
     * Pending text-size step in dip. It is set by increaseTextSize, consumed by
     * notifyDataSetChanged for the live pages, and then reset to 0.
     */
    private float sizeIncrease;
    /**
     * Running sum of all steps, added to layout text sizes in initViews so that pages built later
     * match the pages already resized.
     */
    private float totalSizeIncrease;
    /**
     * Stays null when no nav color is configured; the buttons then keep their layout backgrounds.
     */
    private Integer mButtonColor;
    private int mButtonTextColor;
    private int mTextColor;
    private String[] mSArrayMonthData = null;
    /**
     * Reused for every page. Each initViews call overwrites both calendars before reading them.
     */
    private Calendar mCalendarStart;
    private Calendar mCalendarEnd;
    private LinearLayout.LayoutParams mDefaultImageLayout;
    private String mSLanguage;
    private ConfigsDataHelper mTAConfigs;
    private String mStringAt;
    private String mStringHour;
    private String mStringTo;
    private String mStringFrom;
    private String mStringFrom2;
    private String mStringTo2;

    /**
     * Live page roots keyed by pager position. Entries are added in instantiateItem and removed in
     * destroyItem, so only pages still attached get resized.
     */
    SparseArray<View> views = new SparseArray<View>();

    @SuppressLint("SimpleDateFormat")
    public EventDetailPagerAdapter(Context context, List<Event> events) {
    	
        super();
        mContext = context;
        mEvents = events;
        // Config values are hex strings without a leading '#'. A malformed value makes
        // Color.parseColor throw, which makes the constructor fail.
        mTAConfigs = ConfigsDataHelper.getInstance(context);
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
                .showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer()).build();
        mTranslationsDataHelper = TranslationsDataHelper.getInstance(context);

        // get custom button color
        String color = mTAConfigs.getConfig("color_nav");
        if (color != null) {
            mButtonColor = Color.parseColor("#" + color);
        }

        // get custom text color
        color = mTAConfigs.getConfig("color_text");
        if (color != null) {
            mTextColor = Color.parseColor("#" + color);
        } else {
            mTextColor = Color.BLACK;
        }

        // get custom button text color
        color = mTAConfigs.getConfig("color_nav_text");
        if (color != null) {
            mButtonTextColor = Color.parseColor("#" + color);
        } else {
            mButtonTextColor = Color.BLACK;
        }

        mCalendarStart = Calendar.getInstance(Locale.getDefault());
        mCalendarEnd = Calendar.getInstance(Locale.getDefault());
        // Must run after mContext is set, because it reads translations and the session language
        // through the context.
        initMonthData();

        // Photo width is the screen width less 20dp. The height starts at two thirds of that until
        // onLoadingComplete resizes the view to the real aspect ratio, for example 1020px wide
        // gives 680px high.
        int imgWidth = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20f, context);
        mDefaultImageLayout = new LinearLayout.LayoutParams(imgWidth, 2 * imgWidth / 3);
    }

    public float getTotalSizeIncrease() {
        return totalSizeIncrease;
    }

    /**
     * Callers pass a signed dip step, such as +1 or -1. The total changes at once, and the live
     * pages are updated by the notifyDataSetChanged call.
     */
    public void increaseTextSize(float sizeIncrease) {
        this.totalSizeIncrease += sizeIncrease;
        this.sizeIncrease = sizeIncrease;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is replaced with an empty one, so the pager sees zero pages and later calls
        // see a list.
        if (mEvents == null) {
            mEvents = new ArrayList<Event>();
        }
        return mEvents.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // Keeps views limited to attached pages, so a later resize never touches a detached view.
        views.remove(position);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public Object instantiateItem(final View view, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so the layout params come from the pager; the view is then
        // added explicitly. The same root is returned as the page key checked by isViewFromObject.
        View rootView = inflater.inflate(R.layout.event_details_page, (ViewPager) view, false);
        initViews(rootView, position);
        ((ViewPager) view).addView(rootView);
        views.put(position, rootView);
        return rootView;
    }

    /**
     * PagerAdapter's default getItemPosition keeps pages in place, so existing pages are not
     * rebuilt here. Instead this override resizes the text of each cached page directly before the
     * base notification.
     */
    @Override
    public void notifyDataSetChanged() {
        for (int i = 0; i < views.size(); i++) {
            int pos = views.keyAt(i);

            View rootView = views.get(pos);
            // Now we can do stuff like findViewById
            TextView tvEventTitle = (TextView) rootView.findViewById(R.id.tv_event_title);
            TextView tvEventDescription = (TextView) rootView.findViewById(R.id.tv_event_description);
            TextView tvEventAddress = (TextView) rootView.findViewById(R.id.tv_event_address);
            TextView tvEventCityZip = (TextView) rootView.findViewById(R.id.tv_event_city_zip);
            TextView tvEventTime = (TextView) rootView.findViewById(R.id.tv_event_time);
            TextView tvEventTime2 = (TextView) rootView.findViewById(R.id.tv_event_time2);

            // Shrinking is refused for a page when Utils.min of its six pixel sizes is at most 3.
            // That page's text is left alone and 1 is added back to the total for each such page.
            // For example, a step of -1 that hits one page brings the total back to where it was.
            if (sizeIncrease < 0 && Utils.min(tvEventTitle.getTextSize(), tvEventDescription.getTextSize(),
                    tvEventAddress.getTextSize(), tvEventCityZip.getTextSize(), tvEventTime.getTextSize(),
                    tvEventTime2.getTextSize()) <= 3) {
                this.totalSizeIncrease += 1;
            } else if (sizeIncrease != 0) {
                // getTextSize reports pixels, so each size is converted with
                // Utils.convertPixelsToDp and then set in dip with the step added. For example,
                // 16dp plus a step of 2 becomes 18dp.
                tvEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.convertPixelsToDp(
                        tvEventTitle.getTextSize(), mContext) + sizeIncrease);
                tvEventDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.convertPixelsToDp(
                        tvEventDescription.getTextSize(), mContext) + sizeIncrease);
                tvEventAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.convertPixelsToDp(
                        tvEventAddress.getTextSize(), mContext) + sizeIncrease);
                tvEventCityZip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.convertPixelsToDp(
                        tvEventCityZip.getTextSize(), mContext) + sizeIncrease);
                tvEventTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        Utils.convertPixelsToDp(tvEventTime.getTextSize(), mContext) + sizeIncrease);
                tvEventTime2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        Utils.convertPixelsToDp(tvEventTime2.getTextSize(), mContext) + sizeIncrease);
            }
        }
        // Cleared so that a later notifyDataSetChanged not coming from increaseTextSize does not
        // apply the same step again.
        sizeIncrease = 0;
        super.notifyDataSetChanged();
    }

    /**
     * Fills a freshly inflated page for the event at position. The click listeners capture
     * position and read the event again from mEvents when tapped.
     */
    private void initViews(View view, final int position) {
        final Event event = mEvents.get(position);

        // get text views
        TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_event_title);
        TextView tvEventDescription = (TextView) view.findViewById(R.id.tv_event_description);
        TextView tvEventAddress = (TextView) view.findViewById(R.id.tv_event_address);
        TextView tvEventCityZip = (TextView) view.findViewById(R.id.tv_event_city_zip);
        TextView tvEventTime = (TextView) view.findViewById(R.id.tv_event_time);
        TextView tvEventTime2 = (TextView) view.findViewById(R.id.tv_event_time2);
        // Adds the whole running total to the layout's default sizes, so a page built after
        // several steps starts at the same size as the pages resized step by step.
        tvEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Utils.convertPixelsToDp(tvEventTitle.getTextSize(), mContext) + totalSizeIncrease);
        tvEventDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Utils.convertPixelsToDp(tvEventDescription.getTextSize(), mContext) + totalSizeIncrease);
        tvEventAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Utils.convertPixelsToDp(tvEventAddress.getTextSize(), mContext) + totalSizeIncrease);
        tvEventCityZip.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Utils.convertPixelsToDp(tvEventCityZip.getTextSize(), mContext) + totalSizeIncrease);
        tvEventTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Utils.convertPixelsToDp(tvEventTime.getTextSize(), mContext) + totalSizeIncrease);
        tvEventTime2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Utils.convertPixelsToDp(tvEventTime2.getTextSize(), mContext) + totalSizeIncrease);

        // set properties
        tvEventTitle.setText(event.getTitle());
        tvEventTitle.setTextColor(mTextColor);

        // get image view
        ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_event_photo);
        View layoutPhoto = view.findViewById(R.id.layout_news_photo);
        ivEventPhoto.setLayoutParams(mDefaultImageLayout);
        // A null or empty photo name hides the whole photo container rather than showing the
        // placeholder.
        if (event.getPhoto() == null || event.getPhoto().length() == 0) {
            layoutPhoto.setVisibility(View.GONE);
        } else {
            layoutPhoto.setVisibility(View.VISIBLE);

            // load image for this event
            String targetImage = "http://files.example/upload/EventGroup/" + event.getID() + "/" + event.getPhoto();
            // Passing this as the listener routes load events to onLoadingComplete, which resizes
            // the image view to the bitmap.
            ImageLoader.getInstance().displayImage(targetImage, ivEventPhoto, mOptions, this);
        }

        tvEventDescription.setTextColor(mTextColor);
        // Html.fromHtml ignores raw line breaks, so they become <br/>. CRLF is replaced before LF,
        // otherwise each CRLF would leave a stray carriage return before the tag.
        tvEventDescription.setText(Html.fromHtml(event.getDescription().replaceAll("\r\n", "<br/>").replaceAll("\n", "<br/>"),
                new HtmlImageGetter(tvEventDescription), null), TextView.BufferType.SPANNABLE);
        // Makes the links in the description tappable.
        tvEventDescription.setMovementMethod(LinkMovementMethod.getInstance());

        tvEventAddress.setText(event.getAddress());
        tvEventAddress.setTextColor(mTextColor);

        tvEventCityZip.setText(event.getZip() + ", " + event.getCity());
        tvEventCityZip.setTextColor(mTextColor);

        tvEventTime.setTextColor(mTextColor);
        tvEventTime2.setTextColor(mTextColor);
        mCalendarStart.setTimeInMillis(event.getStartDate());
        mCalendarEnd.setTimeInMillis(event.getEndDate());

        // Only exactly equal timestamps, down to the millisecond, count as a single date; any
        // other pair prints a from/to range.
        if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
            // same date
            String sDateEvent;
            // Only "en" puts the month name before the day. Every other language prints day, month
            // name, year. For example, month index 2 and day 5 give the third month name then 5 in
            // English, but 5 then the month name otherwise.
            if ("en".equals(mSLanguage)) {
                sDateEvent = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
                        + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mCalendarStart.get(Calendar.YEAR);
            } else {
                sDateEvent = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
                        + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.YEAR);
            }

            tvEventTime.setText(sDateEvent);
        } else {
            // different dates
            String sDateEvent;
            if ("en".equals(mSLanguage)) {
                sDateEvent = mStringFrom + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " "
                        + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mCalendarStart.get(Calendar.YEAR) + " "
                        + mStringTo + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " "
                        + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mCalendarEnd.get(Calendar.YEAR);
            } else {
                sDateEvent = mStringFrom + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
                        + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.YEAR)
                        + " " + mStringTo + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " "
                        + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " + mCalendarEnd.get(Calendar.YEAR);
            }
            tvEventTime.setText(sDateEvent);
        }
        String sTime;
        // Date des événements H M
        if (event.getHour() > 0) {
            if (event.getEndhour() == 0) {

                // Minutes below 10 get a leading zero. With translations "At" and "h", hour 9 and
                // minute 5 give "At 9h05".
                sTime = mStringAt + " " + event.getHour() + mStringHour
                        + ((event.getMinute() >= 10) ? event.getMinute() : ("0" + event.getMinute()));
                tvEventTime2.setText(sTime);
            } else {

                sTime = mStringFrom2 + " " + event.getHour() + mStringHour
                        + ((event.getMinute() >= 10) ? event.getMinute() : ("0" + event.getMinute())) + " " + mStringTo2
                        + " " + event.getEndhour() + mStringHour
                        + ((event.getEndmin() >= 10) ? event.getEndmin() : ("0" + event.getEndmin()));
                tvEventTime2.setText(sTime);
            }
        } else {
            tvEventTime2.setText("");
        }

        // get add to calendar button
        Button btnAddToCalendar = (Button) view.findViewById(R.id.btn_add_to_calendar);
        if (mButtonColor != null) {
            btnAddToCalendar.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnAddToCalendar.setVisibility(View.VISIBLE);
        btnAddToCalendar.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Event event = mEvents.get(position);
                // show add to calendar screen
                Date eventDate = new Date(event.getStartDate());
                Date endDate = new Date(event.getEndDate());
                eventDate.setHours(event.getHour());
                eventDate.setMinutes(event.getMinute());
                if (event.getEndhour() != 0) {
                    endDate.setHours(event.getEndhour());
                    endDate.setMinutes(event.getEndmin());
                } else {
                    endDate.setHours(event.getHour());
                    endDate.setMinutes(event.getMinute());
                }
                try {
                    // On newer devices it inserts through CalendarContract with the city as
                    // location. If that launch throws, it falls back to the legacy edit intent,
                    // which uses latitude and longitude as location instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventDate.getTime())
                                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime())
                                    .putExtra(Events.TITLE, event.getTitle())
                                    .putExtra(Events.DESCRIPTION, event.getDescription())
                                    .putExtra(Events.EVENT_LOCATION, event.getCity());
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            // fall back to the legacy calendar edit screen
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("beginTime", eventDate.getTime());
                            intent.putExtra("endTime", endDate.getTime());
                            intent.putExtra("title", event.getTitle());
                            intent.putExtra("description", event.getDescription());
                            intent.putExtra("eventLocation", event.getLatitude() + ", " + event.getLongitude());
                            mContext.startActivity(intent);

                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", eventDate.getTime());
                        intent.putExtra("endTime", endDate.getTime());
                        intent.putExtra("title", event.getTitle());
                        intent.putExtra("description", event.getDescription());
                        intent.putExtra("eventLocation", event.getLatitude() + ", " + event.getLongitude());
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Reached when even the legacy intent fails, for example when no calendar app
                    // can take it. The message shows only if the translation exists.
                    Translation temp = mTranslationsDataHelper.getTranslation("authorize_calendar");
                    if (temp != null) {
                        Toast.makeText(mContext, temp.getValue(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        btnAddToCalendar.setTextColor(mButtonTextColor);

        // get more info button
        Button btnMoreInfo = (Button) view.findViewById(R.id.btn_more_info);
        if (mButtonColor != null) {
            btnMoreInfo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnMoreInfo.setTextColor(mButtonTextColor);
        // The button is shown only for a non-empty URL. BrowserActivity receives it under "_url"
        // with the title under "_title".
        if (event.getUrl() == null || event.getUrl().length() == 0) {
            btnMoreInfo.setVisibility(View.GONE);
        } else {
            btnMoreInfo.setVisibility(View.VISIBLE);
            btnMoreInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Event event = mEvents.get(position);
                        Intent myIntent = new Intent(mContext, BrowserActivity.class);
                        myIntent.putExtra("_url", event.getUrl());
                        myIntent.putExtra("_title", event.getTitle());
                        mContext.startActivity(myIntent);

                    } catch (Exception e) {
                    }
                }
            });
        }

        // get map button
        Button btnMap = (Button) view.findViewById(R.id.btn_map);
        if (mButtonColor != null) {
            btnMap.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnMap.setTextColor(mButtonTextColor);
        // Only an exact latitude of 0 hides the map button; longitude is not checked.
        if (event.getLatitude() == 0) {
            btnMap.setVisibility(View.GONE);
        } else {
            btnMap.setVisibility(View.VISIBLE);
            btnMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        // A directions URL is built from the device location (saddr) to the event
                        // (daddr). If no location is available, a toast is shown instead of
                        // launching anything.
                        LatLng myPoint = Utils.getCurrentLocation(mContext);
                        if (myPoint != null) {
                            Event event = mEvents.get(position);
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + "saddr="
                                    + myPoint.latitude + "," + myPoint.longitude + "&daddr=" + event.getLatitude() + ","
                                    + event.getLongitude()));
                            mContext.startActivity(intent);
                        } else {
                            MessageManager.showToast(mContext, "Can't find your location");
                        }

                    } catch (Exception e) {
                    }
                }
            });
        }

        // get Book button
        Button btnBook = (Button) view.findViewById(R.id.btn_book);
        if (mButtonColor != null) {
            btnBook.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnBook.setTextColor(mButtonTextColor);
        if (event.getLocationBillet() == null || event.getLocationBillet().length() == 0 ) {
            btnBook.setVisibility(View.GONE);
        } else {
            btnBook.setVisibility(View.VISIBLE);
            btnBook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        Event event = mEvents.get(position);
                        // The stored value is used as the URI as it stands, with no prefix added.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(event.getLocationBillet()));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });

        }

        // get Video button
        Button btnVideo = (Button) view.findViewById(R.id.btn_video);
        if (mButtonColor != null) {
            btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnVideo.setTextColor(mButtonTextColor);
        if (event.getVideo() == null || event.getVideo().length() == 0) {
            btnVideo.setVisibility(View.GONE);
        } else {
            btnVideo.setVisibility(View.VISIBLE);
            btnVideo.setOnClickListener(new View.OnClickListener() {

                // Like the other buttons, a missing video player is caught here and the tap is
                // ignored.
                @Override
                public void onClick(View v) {
                    Event event = mEvents.get(position);
                    String urlVideo = "http://files.example/upload/EventGroup/" + event.getID() + "/" + event.getVideo();

                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(urlVideo), "video/*");
                    try {
                        mContext.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
        }

        // get Sound button
        Button btnSound = (Button) view.findViewById(R.id.btn_sound);
        if (mButtonColor != null) {
            btnSound.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnSound.setTextColor(mButtonTextColor);
        if (event.getSound() == null || event.getSound().length() == 0) {
            btnSound.setVisibility(View.GONE);
        } else {
            btnSound.setVisibility(View.VISIBLE);
            btnSound.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If no app takes the audio intent, the tap is caught and ignored.
                    Event event = mEvents.get(position);
                    String urlSound = "http://files.example/upload/EventGroup/" + event.getID() + "/" + event.getSound();
                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(urlSound), "audio/*");
                    try {
                        mContext.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });

        }


        // translation
        Translation temp = mTranslationsDataHelper.getTranslation("map");
        if (temp != null) {
            btnMap.setText(temp.getValue());
        }
        temp = mTranslationsDataHelper.getTranslation("more_info");
        if (temp != null) {
            btnMoreInfo.setText(temp.getValue());
        }

        temp = (mTranslationsDataHelper.getTranslation("view_video"));
        if (temp != null) {
            btnVideo.setText(temp.getValue());
        }

        temp = (mTranslationsDataHelper.getTranslation("sound"));
        if (temp != null) {
            btnSound.setText(temp.getValue());
        }

        temp = (mTranslationsDataHelper.getTranslation("book"));
        if (temp != null) {
            btnBook.setText(temp.getValue());
        }

        temp = mTranslationsDataHelper.getTranslation("add_calendar");
        if (temp != null) {
            btnAddToCalendar.setText(temp.getValue());
        }
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    public Event getItem(int current) {
        Event item = null;
        if (current >= 0 && current < mEvents.size()) {
            item = mEvents.get(current);
        }
        return item;
    }

    /**
     * Does not notify the pager. Callers must call notifyDataSetChanged for the new page to be
     * counted.
     */
    public void addItem(Event item) {
        mEvents.add(item);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, as returned from instantiateItem.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so after recreation the pager rebuilds pages from the list.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    private void initMonthData() {
        TranslationsDataHelper mTATranslations = TranslationsDataHelper.getInstance(mContext);

        // Indexed by Calendar.MONTH, which runs 0 to 11, so index 0 holds the first month's name.
        mSArrayMonthData = new String[12];
        mSArrayMonthData[0] = mTATranslations.getTranslation("mois1", "January").getValue();
        mSArrayMonthData[1] = mTATranslations.getTranslation("mois2", "February").getValue();
        mSArrayMonthData[2] = mTATranslations.getTranslation("mois3", "March").getValue();
        mSArrayMonthData[3] = mTATranslations.getTranslation("mois4", "April").getValue();
        mSArrayMonthData[4] = mTATranslations.getTranslation("mois5", "May").getValue();
        mSArrayMonthData[5] = mTATranslations.getTranslation("mois6", "Jun").getValue();
        mSArrayMonthData[6] = mTATranslations.getTranslation("mois7", "July").getValue();
        mSArrayMonthData[7] = mTATranslations.getTranslation("mois8", "August").getValue();
        mSArrayMonthData[8] = mTATranslations.getTranslation("mois9", "September").getValue();
        mSArrayMonthData[9] = mTATranslations.getTranslation("mois10", "October").getValue();
        mSArrayMonthData[10] = mTATranslations.getTranslation("mois11", "November").getValue();
        mSArrayMonthData[11] = mTATranslations.getTranslation("mois12", "December").getValue();

        // The from/to pair prefixes date ranges, and from2/to2 prefix hour ranges, so each can be
        // translated separately.
        mStringFrom = mTATranslations.getTranslation("from", "From").getValue();
        mStringTo = mTATranslations.getTranslation("to", "To").getValue();
        mStringFrom2 = mTATranslations.getTranslation("from2", "From").getValue();
        mStringTo2 = mTATranslations.getTranslation("to2", "to").getValue();
        mStringAt = mTATranslations.getTranslation("at", "At").getValue();
        mStringHour = mTATranslations.getTranslation("hour", "hour").getValue();

        // The language string is lowercased with a Locale made from itself, and initViews compares
        // it with "en" to choose the date order.
        mSLanguage = new SessionManager(mContext).getLanguage("fr");
        mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    /**
     * Resizes the view to the padded screen width with a height that keeps the bitmap's ratio. For
     * example, 1020px wide and an 800x600 bitmap give 1020*600/800 = 765px by integer division.
     * Since the view then has the bitmap's ratio, FIT_XY fills it without visible distortion.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        int width = loadedImage.getWidth();
        int height = loadedImage.getHeight();
        int imgWidth = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20f, mContext);
        int imgHeight = imgWidth * height / width;
        view.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
        view.requestLayout();
        ((ImageView) view).setImageBitmap(loadedImage);
        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
