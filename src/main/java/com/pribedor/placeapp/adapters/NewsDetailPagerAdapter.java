/*
 * Shows one News item per ViewPager page: title, optional photo, HTML description, publish date,
 * and optional more-info and video buttons. The constructor reads colors, the translated date text
 * and a date format once. instantiateItem inflates a page, fills it through initViews and records
 * it in views by position until destroyItem drops it. Text zoom is shared state: increaseTextSize
 * adds to totalSizeIncrease, which new pages apply when created, and stores a one-shot
 * sizeIncrease that notifyDataSetChanged applies to the pages still held in views and then clears.
 * Photos load with this adapter as the listener, which resizes each image view to its bitmap's
 * aspect ratio.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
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

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.HtmlImageGetter;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener {
    /**
     * Backing list; getCount replaces a null list with an empty one, and the click handlers read
     * from it by position at click time.
     */
    private List<News> mNewsList;
    private TranslationsDataHelper mTranslationsDataHelper;
    private ConfigsDataHelper mTAConfigs;
    private Context mContext;
    /**
     * Translated publish-date template with a trailing space; its [DATE] placeholder is filled per
     * page unless the item has its own publish text.
     */
    private String txtDate;
    private SimpleDateFormat mDateFormater;
    /**
     * Stays null when no "color_nav" config exists, so the buttons then keep their layout
     * background.
     */
    private Integer mButtonColor;
    private int mTextColor;
    private int mButtonTextColor;
    /**
     * Running sum in dp of all requested size steps; each newly inflated page adds it to its
     * layout sizes, so pages created after zooming match those already shown.
     */
    private float totalSizeIncrease;
    /**
     * Only the latest step, applied once to live pages by notifyDataSetChanged and then reset to
     * 0.
     */
    private float sizeIncrease;
    private DisplayImageOptions mOptions;

    /**
     * Placeholder size for the photo before its bitmap arrives: screen width minus 20 dp, with a
     * 3:2 width-to-height ratio.
     */
    private LinearLayout.LayoutParams mDefaultImageLayout;

    public NewsDetailPagerAdapter(Context context, List<News> list) {
        mContext = context;
        mNewsList = list;
        mTAConfigs = ConfigsDataHelper.getInstance(context);

        // Caches in memory and on disk, and shows the same default drawable while loading, on
        // failure and for an empty URI.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
                .showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer())
                .build();

        mTranslationsDataHelper = TranslationsDataHelper.getInstance(context);
        txtDate = mTranslationsDataHelper.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";

        // Config colors are stored as hex digits without the leading '#', which is prepended here;
        // Color.parseColor throws IllegalArgumentException on malformed values.
        String color = mTAConfigs.getConfig("color_nav");
        if (color != null) {
            mButtonColor = Color.parseColor("#" + color);
        }

        color = mTAConfigs.getConfig("color_text");
        if (color != null) {
            mTextColor = Color.parseColor("#" + color);
        } else {
            mTextColor = Color.BLACK;
        }

        color = mTAConfigs.getConfig("color_nav_text");
        if (color != null) {
            mButtonTextColor = Color.parseColor("#" + color);
        } else {
            mButtonTextColor = Color.BLACK;
        }

        // English dates use month-first order and other languages use day-first order; the English
        // branch builds its Locale from a second getLanguage("fr") call rather than from language.
        String language = new SessionManager(context).getLanguage("fr");
        if ("en".equals(language)) {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat toDate = new SimpleDateFormat("MMMM dd yyyy", new Locale(
                    new SessionManager(context).getLanguage("fr")));
            mDateFormater = toDate;
        } else {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat toDate = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
            mDateFormater = toDate;
        }

        // Example: on a 1080 px screen at density 3, 20 dp is 60 px, so the photo starts at 1020
        // by 680 px.
        int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
        mDefaultImageLayout = new LinearLayout.LayoutParams(width, width * 2 / 3);
    }

    public float getTotalSizeIncrease() {
        return totalSizeIncrease;
    }

    /**
     * Example: calls with +2 and then -1 leave totalSizeIncrease at 1; each call resizes the live
     * pages only by its own step before notifying the pager.
     */
    public void increaseTextSize(float sizeIncrease) {
        totalSizeIncrease += sizeIncrease;
        this.sizeIncrease = sizeIncrease;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Replaces a null list on demand so the pager and addItem work on an empty adapter.
        if (mNewsList == null) {
            mNewsList = new ArrayList<News>();
        }
        return mNewsList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // Keeps views limited to pages still attached, so notifyDataSetChanged resizes only live
        // views.
        views.remove(position);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void notifyDataSetChanged() {

        // Walks the pages that were instantiated and not yet destroyed. getTextSize returns
        // pixels, so each size is converted to dp before the step is added and set back in dp.
        for (int i = 0; i < views.size(); i++) {
            int key = views.keyAt(i);
            View view = views.get(key);
            TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_news_title);
            TextView tvEventDescription = (TextView) view.findViewById(R.id.tv_news_description);
            TextView tvEventTime = (TextView) view.findViewById(R.id.tv_news_time);
            if (sizeIncrease < 0) {
                float min = Utils.min(tvEventTitle.getTextSize(), tvEventDescription.getTextSize(),
                        tvEventTime.getTextSize());
                // When shrinking and any of the three sizes is already 3 px or less, the page is
                // left unchanged and 1 is added to totalSizeIncrease instead of applying the step.
                if (min <= 3) {
                    totalSizeIncrease += 1;
                } else if (sizeIncrease != 0) {
                    tvEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.convertPixelsToDp(
                            tvEventTitle.getTextSize(), mContext) + sizeIncrease);
                    tvEventDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            Utils.convertPixelsToDp(tvEventDescription.getTextSize(), mContext) + sizeIncrease);
                    tvEventTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            Utils.convertPixelsToDp(tvEventTime.getTextSize(), mContext) + sizeIncrease);
                }
            } else if (sizeIncrease != 0) {
                tvEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        Utils.convertPixelsToDp(tvEventTitle.getTextSize(), mContext) + sizeIncrease);
                tvEventDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        Utils.convertPixelsToDp(tvEventDescription.getTextSize(), mContext) + sizeIncrease);
                tvEventTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        Utils.convertPixelsToDp(tvEventTime.getTextSize(), mContext) + sizeIncrease);
            }
        }

        // Clearing the step means a later notify from elsewhere does not resize the live pages a
        // second time.
        sizeIncrease = 0;
        super.notifyDataSetChanged();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public Object instantiateItem(View parent, final int position) {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates without attaching, so the view is filled before addView puts it in the pager.
        View view = inflater.inflate(R.layout.news_details_page, (ViewPager) parent, false);
        initViews(view, position);

        ((ViewPager) parent).addView(view);

        // Registered by position for later resizing; the returned view is also the key that
        // isViewFromObject compares against.
        views.put(position, view);

        return view;
    }

    SparseArray<View> views = new SparseArray<>();

    private void initViews(View view, final int position) {
        News news = mNewsList.get(position);

        TextView tvEventTitle = (TextView) view.findViewById(R.id.tv_news_title);
        TextView tvEventDescription = (TextView) view.findViewById(R.id.tv_news_description);
        TextView tvEventTime = (TextView) view.findViewById(R.id.tv_news_time);

        // Applies the accumulated offset on top of the inflated layout sizes, converted from
        // pixels to dp.
        tvEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.convertPixelsToDp(tvEventTitle.getTextSize(), mContext)
                + totalSizeIncrease);
        tvEventDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                Utils.convertPixelsToDp(tvEventDescription.getTextSize(), mContext) + totalSizeIncrease);
        tvEventTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.convertPixelsToDp(tvEventTime.getTextSize(), mContext)
                + totalSizeIncrease);

        tvEventTitle.setText(news.getTitle());
        tvEventTitle.setTextColor(mTextColor);

        ImageView ivEventPhoto = (ImageView) view.findViewById(R.id.iv_news_photo);
        View layoutPhoto = view.findViewById(R.id.layout_news_photo);
        ivEventPhoto.setLayoutParams(mDefaultImageLayout);

        // A null or empty photo name hides the photo block. Otherwise the URL is built from the
        // news ID and file name, and loading callbacks come back to this adapter.
        if (news.getPhoto() == null || news.getPhoto().length() == 0) {
            layoutPhoto.setVisibility(View.GONE);
        } else {
            layoutPhoto.setVisibility(View.VISIBLE);
            String url = "http://media.example/upload/news/" + news.getID() + "/" + news.getPhoto();
            ImageLoader.getInstance().displayImage(url, ivEventPhoto, mOptions, this);
        }
        tvEventDescription.setTextColor(mTextColor);
        // CRLF pairs are replaced before lone LF so each line break becomes one <br/> instead of
        // leaving a stray carriage return; LinkMovementMethod makes links in the resulting HTML
        // clickable.
        tvEventDescription.setText(Html.fromHtml(
                news.getDescription().replaceAll("\r\n", "<br/>").replaceAll("\n", "<br/>"),
                new HtmlImageGetter(tvEventDescription), null), TextView.BufferType.SPANNABLE);
        tvEventDescription.setMovementMethod(LinkMovementMethod.getInstance());
        tvEventTime.setTextColor(mTextColor);
        // A non-empty custom publish text takes precedence over the formatted date.
        if (news.getNewsTextPublish() != null && news.getNewsTextPublish().length() != 0) {
            tvEventTime.setText(news.getNewsTextPublish());
        } else {
            String time = txtDate.replace("[DATE]", mDateFormater.format(news.getDate()));
            tvEventTime.setText(time);
        }

        Button btnMoreInfo = (Button) view.findViewById(R.id.btn_more_info);
        if (mButtonColor != null) {
            btnMoreInfo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnMoreInfo.setTextColor(mButtonTextColor);
        // Each button is hidden when its URL or video name is empty; the handlers look the item up
        // again by the captured position when clicked.
        if (news.getUrl() == null || news.getUrl().length() == 0) {
            btnMoreInfo.setVisibility(View.GONE);
        } else {
            btnMoreInfo.setVisibility(View.VISIBLE);
            btnMoreInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        News event = mNewsList.get(position);
                        Intent viewer = new Intent(mContext, BrowserActivity.class);
                        // BrowserActivity receives the link and the title through the _url and
                        // _title extras.
                        viewer.putExtra("_url", event.getUrl());
                        viewer.putExtra("_title", event.getTitle());
                        mContext.startActivity(viewer);
                    } catch (Exception e) {
                    }
                }
            });
        }

        Button btnVideo = (Button) view.findViewById(R.id.btn_video);
        if (mButtonColor != null) {
            btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnVideo.setTextColor(mButtonTextColor);
        if (news.getVideo() == null || news.getVideo().length() == 0) {
            btnVideo.setVisibility(View.GONE);
        } else {
            btnVideo.setVisibility(View.VISIBLE);
            btnVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    News event = mNewsList.get(position);
                    String url = "http://media.example/upload/news/" + event.getID() + "/" + event.getVideo();
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    // The video URL follows the same ID-and-file pattern as photos and is offered
                    // to any app that handles video MIME types; a missing handler is ignored.
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }

        // Button labels are replaced only when a translation exists; otherwise the layout's text
        // stays.
        Translation temp = mTranslationsDataHelper.getTranslation("more_info");
        if (temp != null) {
            btnMoreInfo.setText(temp.getValue());
        }
        temp = mTranslationsDataHelper.getTranslation("view_video");
        if (temp != null) {
            btnVideo.setText(temp.getValue());
        }
    }

    public News getItem(int position) {
        // Returns null for out-of-range positions instead of throwing.
        return position >= 0 && position < mNewsList.size() ? mNewsList.get(position) : null;
    }

    /**
     * Add an item on the end of giving list
     * 
     * @param item An item to be added
     */
    public void addItem(News item) {
        // The pager sees the new page only after notifyDataSetChanged is called.
        mNewsList.add(item);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the pager no adapter state to restore.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    @Override
    public void onLoadingComplete(String arg0, View view, Bitmap bitmap) {
        // Recomputes the width the same way as the default layout and scales the height to the
        // bitmap's aspect ratio. Example: an 800 by 600 bitmap at width 1020 gives 600 * 1020 /
        // 800 = 765 px, and multiplying before dividing keeps integer precision.
        int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, mContext);
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        view.requestLayout();
        ((ImageView) view).setImageBitmap(bitmap);
        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }
}
