/*
 * Shows one detail page per event in a ViewPager, with title, category, an optional photo,
 * description, dates, time and two buttons. The constructor reads the colours, the date pattern's
 * locale, the translated labels and the default photo size once. instantiateItem inflates a page
 * and initViews fills it from the event at that position. The adapter also listens to the image
 * loader, and onLoadingComplete resizes each photo to the bitmap's aspect ratio. The calendar
 * button passes the event to the device calendar through an intent, and the file button opens the
 * event's file link.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.IntranetEvent;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IntranetEventDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener {
    private Context mContext;
    private TranslationsDataHelper mTranslationsDataHelper;
    /**
     * Built in the constructor: cached in memory and on disk, decoded with power-of-two sampling,
     * with the default image shown while loading, on failure and for an empty URI.
     */
    private DisplayImageOptions mOptions;
    private SimpleDateFormat mDateFormater;
    /**
     * One calendar is shared by all pages. initViews sets it and formats it straight away each
     * time, so no page depends on the value it leaves behind.
     */
    private Calendar mCalendarStart;

    private LinearLayout.LayoutParams mDefaultImageLayout;

    private String mStringCalendar, mStringFile, mStringHour, mStringFrom, mStringTo;

    private int mButtonColor;
    private int mTextColor;
    private int mButtonTextColor;

    /**
     * This is the caller's own list, not a copy, so addItem also grows the caller's list.
     */
    private List<IntranetEvent> mEvents;

    public IntranetEventDetailPagerAdapter(Context context, List<IntranetEvent> events) {
        mContext = context;
        mEvents = events;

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
        ConfigsDataHelper configsDataHelper = ConfigsDataHelper.getInstance(context);
        String color = configsDataHelper.getConfig("color_nav");
        // With no configured colour, mButtonColor stays at the int default 0, and both buttons are
        // built from that value.
        if (color != null) {
            mButtonColor = Color.parseColor("#" + color);
        }

         mTextColor = Utils.getIntranetTextColor(context);

        color = configsDataHelper.getConfig("color_nav_text");
        if (color != null) {
            mButtonTextColor = Color.parseColor("#" + color);
        }
        else {
            // Black is the fallback button text colour when none is configured.
            mButtonTextColor = Color.BLACK;
        }

        // Numeric day/month/year pattern. The language comes from the session with "fr" as its
        // default, and the country is always "fr".
        mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(new SessionManager(context).getLanguage("fr"), "fr"));

        mCalendarStart = Calendar.getInstance(Locale.getDefault());

        TranslationsDataHelper trans = TranslationsDataHelper.getInstance(mContext);
        
        mStringCalendar = trans.getTranslation("add_calendar", "Add to Calendar").getValue();
        mStringFile = trans.getTranslation("item_file", "View File").getValue();
        mStringHour = trans.getTranslation("hour", "hour").getValue();
        mStringFrom = trans.getTranslation("from", "").getValue();
        mStringTo = trans.getTranslation("to", "").getValue();

        // Photo width is the screen width minus 20dp and height is two thirds of that;
        // onLoadingComplete computes the width the same way.
        int mImageWidth = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);

        mDefaultImageLayout = new LinearLayout.LayoutParams(mImageWidth, mImageWidth * 2 / 3);
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    /**
     * Each page is the single view added in instantiateItem, so removing it from the pager is the
     * whole teardown.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) { }

    @SuppressLint("SimpleDateFormat")
    @Override
    public Object instantiateItem(View container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.intranet_event_details_page,
                (ViewPager) container, false);
        initViews(convertView, position);
        ((ViewPager) container).addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so comparing the two is
        // enough.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // do nothing
    }

    @Override
    public Parcelable saveState() {
        // do nothing
        return null;
    }

    @Override
    public void startUpdate(View container) {
        // do nothing
    }

    private void initViews(View view, final int position) {
        final IntranetEvent event = mEvents.get(position);

        final TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_event_title);
        tvEventTitle.setText(event.getTitle());
        tvEventTitle.setTextColor(mTextColor);
        TextView tvEventCat = (TextView) view.findViewById(R.id.tv_event_cat);
        tvEventCat.setText(event.getEventCategoryName());
        final ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_event_photo);
        View layoutPhoto = view.findViewById(R.id.layout_news_photo);
        ivEventPhoto.setLayoutParams(mDefaultImageLayout);
        // A null or empty photo hides the whole photo block. Otherwise the default size applies
        // until loading finishes and onLoadingComplete resizes the view.
        if (event.getPhoto() == null || event.getPhoto().length() == 0) {
            layoutPhoto.setVisibility(View.GONE);
        }
        else {
            layoutPhoto.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(event.getPhoto(), ivEventPhoto, mOptions, this);
        }

        TextView tvEventDescription = (TextView) view.findViewById(R.id.tv_event_description);
        tvEventDescription.setText(event.getEventDesc());
        tvEventDescription.setTextColor(mTextColor);
        TextView tvEventTime = (TextView) view.findViewById(R.id.tv_event_time);
        TextView tvEventTime2 = (TextView) view.findViewById(R.id.tv_event_time2);
        tvEventTime.setTextColor(mTextColor);
        tvEventTime2.setTextColor(mTextColor);

        // An end of 0, or one equal to the start, shows a single date. Otherwise the text shows
        // the two formatted dates joined by the translated "from" and "to" words, each of which
        // may be empty.
        if (event.getDateEnd() == 0 || event.getDateEnd() == event.getDateBegin()) {
            mCalendarStart.setTimeInMillis(event.getDateBegin());
            tvEventTime.setText(mDateFormater.format(mCalendarStart.getTime()));
        }
        else {
            mCalendarStart.setTimeInMillis(event.getDateBegin());
            tvEventTime.setText(mStringFrom + " " + mDateFormater.format(mCalendarStart.getTime()));
            mCalendarStart.setTimeInMillis(event.getDateEnd());
            tvEventTime.append(" " + mStringTo + " " + mDateFormater.format(mCalendarStart.getTime()));
        }

        if (!TextUtils.isEmpty(event.getEventHour())) {
            // Puts the translated hour word between hour and minute, so hour "14" and minute "30"
            // give "14", the word, then "30". Nothing is shown when the hour is empty.
            tvEventTime2.setText(event.getEventHour() + mStringHour + event.getEventMin());
        }

        Button btnAddToCalendar = (Button) view.findViewById(R.id.btn_add_to_calendar);
        btnAddToCalendar.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        btnAddToCalendar.setTextColor(mButtonTextColor);
        btnAddToCalendar.setText(mStringCalendar);
        btnAddToCalendar.setVisibility(View.VISIBLE);
        btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Reads the list again at click time, so the click uses whatever event is at this
                // position at that moment.
                IntranetEvent event = mEvents.get(position);
                Date startDate = new Date(event.getDateBegin());
                // An end of 0 uses the start date. The end date gets the same hour and minute as
                // the start.
                Date endDate = new Date(event.getDateEnd() == 0 ? event.getDateBegin() : event.getDateEnd());
                try {
                    // Hour and minute are parsed from the event's strings and applied in the
                    // default time zone. A failed parse is swallowed, which keeps the time of day
                    // from the millisecond value, or changes only the hour when just the minute
                    // fails.
                    startDate.setHours(Integer.parseInt(event.getEventHour()));
                    startDate.setMinutes(Integer.parseInt(event.getEventMin()));
                }
                catch (Exception e) {

                }
                try {
                    endDate.setHours(Integer.parseInt(event.getEventHour()));
                    endDate.setMinutes(Integer.parseInt(event.getEventMin()));
                }
                catch (Exception e) {

                }

                try {
                    // From API 14, this first tries an insert on the calendar events provider URI.
                    // If that throws, for example because no activity handles it, it retries with
                    // the edit intent on the event item type. Both intents carry begin and end in
                    // epoch milliseconds, plus the title and description.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT)
                                    .setData(Uri.parse("content://com.android.calendar/events"))
                                    .putExtra("beginTime", startDate.getTime())
                                    .putExtra("endTime", endDate.getTime())
                                    .putExtra("title", event.getTitle())
                                    .putExtra("description", event.getEventDesc());
                            mContext.startActivity(intent);
                        }
                        catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("beginTime", startDate.getTime());
                            intent.putExtra("endTime", endDate.getTime());
                            intent.putExtra("title", event.getTitle());
                            intent.putExtra("description", event.getEventDesc());
                            mContext.startActivity(intent);
                        }
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", startDate.getTime());
                        intent.putExtra("endTime", endDate.getTime());
                        intent.putExtra("title", event.getTitle());
                        intent.putExtra("description", event.getEventDesc());
                        mContext.startActivity(intent);
                    }
                }
                catch (Exception e) {
                    Translation t = mTranslationsDataHelper.getTranslation("authorize_calendar");
                    if (t != null) {
                        Toast toast = Toast.makeText(mContext, t.getValue(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });

        Button btnFile = (Button) view.findViewById(R.id.btn_file);
        btnFile.setText(mStringFile);
        btnFile.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        btnFile.setTextColor(mButtonTextColor);
        // The file button is shown only for a non-empty file value. A click opens that value as a
        // URI with a view intent, and if starting the activity throws, the exception message is
        // shown instead.
        if (event.getFile() == null || event.getFile().length() == 0) {
            btnFile.setVisibility(View.GONE);
        }
        else {
            btnFile.setVisibility(View.VISIBLE);
            btnFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        IntranetEvent event = mEvents.get(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getFile()));
                        mContext.startActivity(intent);
                    }
                    catch (Exception e) {
                        Toast toast = Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }
    }

    public IntranetEvent getItem(int position) {
        // Returns null for a position outside the list instead of throwing.
        if (position >= 0 && position < mEvents.size()) {
            return mEvents.get(position);
        }
        return null;
    }

    /**
     * Appends to the shared list; the ViewPager sees the new page only after notifyDataSetChanged
     * is called.
     */
    public void addItem(IntranetEvent event) {
        mEvents.add(event);
    }

    // IMAGE LOADER LISTENER

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // do nothing;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // do nothing;
    }

    @Override
    public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
        // size the view from the bitmap's aspect ratio
        int mImageWidth = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, mContext);
        // Keeps the fixed width and scales the height to match: an 800x600 bitmap at width 700
        // gives 600 * 700 / 800 = 525. Multiplying before dividing keeps integer division from
        // losing precision.
        int mImageHeight = (bitmap.getHeight() * mImageWidth) / (bitmap.getWidth());
        v.setLayoutParams(new LinearLayout.LayoutParams(mImageWidth, mImageHeight));
        v.requestLayout();

        ((ImageView) v).setImageBitmap(bitmap);
        ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // do nothing;
    }
}
