/*
 * Binds News items to rows of a vertical list, recycling row views through a ViewHolder stored as
 * each view's tag. The constructor resolves the translated labels, the date template and a
 * language-dependent date format once, so getView only fills per-item data. Because rows are
 * reused, getView resets visibility, enabled flags, click listeners and image height on each bind
 * rather than relying on the inflated defaults. Share clicks go to the OnButtonClickListener given
 * at construction, while link and video clicks start activities directly.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.utils.HtmlImageGetter;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsDetailVerticalAdapter extends ArrayAdapter<News> {
    /**
     * Honors EXIF orientation and shows one default drawable while loading, on failure and for an
     * empty URI.
     */
    private DisplayImageOptions mOptions =
            new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .showImageOnLoading(R.drawable.bg_default_vertical_image)
                    .showImageOnFail(R.drawable.bg_default_vertical_image)
                    .showImageForEmptyUri(R.drawable.bg_default_vertical_image)
                    .considerExifParams(true).build();

    private String txtDate;
    private String txtMoreInfo;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;
    private String txtVideo;
    private String txtShare;
    /**
     * Starting photo height in pixels (128 dp), used until the bitmap's real aspect ratio is
     * known.
     */
    private int defaultImageHeight;
    /**
     * May be null; share clicks are then ignored.
     */
    private OnButtonClickListener mListener;

    public NewsDetailVerticalAdapter(Context context, List<News> objects, OnButtonClickListener listener) {
        // R.layout.news_item only serves ArrayAdapter's own getView, which is overridden here with
        // a different row layout.
        super(context, R.layout.news_item, objects);
        TranslationsDataHelper translationsDataHelper = TranslationsDataHelper.getInstance(context);
        // Passes an English default template; getView fills its [DATE] placeholder.
        txtDate =
                translationsDataHelper.getTranslation("publish_date",
                        "Published on [DATE]").getValue()
                        + " ";
        String language = new SessionManager(context).getLanguage("fr");
        // Month-first order for English and day-first for every other language, with month names
        // taken from the session language.
        if ("en".equals(language)) {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat toDate = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
            mDateFormater = toDate;
        } else {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat toDate = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
            mDateFormater = toDate;
        }

        txtMoreInfo =
                translationsDataHelper.getTranslation("more_info", "More Info").getValue();
        txtVideo =
                translationsDataHelper.getTranslation("view_video", "View Video").getValue();
        txtShare =
                translationsDataHelper.getTranslation("share", "Share").getValue();
        defaultImageHeight = (int) Utils.convertDpToPixel(128, context);

        // Clears the shared image loader's memory cache each time one of these adapters is
        // created.
        ImageLoader.getInstance().clearMemoryCache();

        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // View lookups and static button labels happen only when a row is first inflated; recycled
        // rows reuse them through the tag.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(getContext()).inflate(R.layout.news_item_detail_vertical,
                            parent, false);

            holder = new ViewHolder();
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.btnMoreInfo = convertView.findViewById(R.id.btn_more_info);
            holder.btnShare = convertView.findViewById(R.id.btn_share);
            holder.btnVideo = convertView.findViewById(R.id.btn_view_video);

            holder.tvBtnMoreInfo = (TextView) convertView.findViewById(R.id.tv_btn_more_info);
            holder.tvBtnShare = (TextView) convertView.findViewById(R.id.tv_btn_share);
            holder.tvBtnVideo = (TextView) convertView.findViewById(R.id.tv_btn_view_video);

            holder.line1 = convertView.findViewById(R.id.line1);
            holder.line2 = convertView.findViewById(R.id.line2);

            // Initialization
            holder.tvBtnMoreInfo.setText(txtMoreInfo);
            holder.tvBtnShare.setText(txtShare);
            holder.tvBtnVideo.setText(txtVideo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Get the current news item
        News item = getItem(position);

        holder.tvTitle.setText(item.getTitle());

        // A null or empty photo name hides the image.
        if (TextUtils.isEmpty(item.getPhoto())) {
            holder.photoImageView.setVisibility(View.GONE);
        } else {
            holder.photoImageView.setVisibility(View.VISIBLE);

            // Resetting to the default height is needed because a recycled row may still carry the
            // height computed for a previous item's bitmap.
            ViewGroup.LayoutParams layoutParams = holder.photoImageView.getLayoutParams();
            layoutParams.height = defaultImageHeight;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.photoImageView.setLayoutParams(layoutParams);
            holder.photoImageView.requestLayout();

            String url = "http://media.example/upload/news/" + item.getID() + "/" + item.getPhoto();
            ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
                            // Posted so the view has been laid out and getWidth returns its
                            // measured width; the 1.0f factor keeps the ratio in float. Example: a
                            // width of 1000 and a 640 by 480 bitmap give 750 px.
                            view.post(new Runnable() {

                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                    layoutParams.height =
                                            (int) (1.0f * view.getWidth() * loadedImage.getHeight() / loadedImage
                                                    .getWidth());
                                    view.setLayoutParams(layoutParams);
                                    view.requestLayout();

                                }
                            });
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
        }

        // Plain newlines are not converted to <br/> here, so only HTML markup controls line
        // breaks.
        holder.tvDescription.setText(Html.fromHtml(item.getDescription(), new HtmlImageGetter(holder.tvDescription), null));
        if (item.getNewsTextPublish() != null && item.getNewsTextPublish().length() > 0) {
            holder.tvTime.setText(item.getNewsTextPublish());
        } else {
            // getDate is wrapped in a Date and formatted into the translated template, unless
            // custom publish text exists.
            holder.tvTime.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(item.getDate()))));
        }

        // Disabling as well as hiding matters because a recycled row keeps the previous item's
        // click listener when no new one is set.
        if (item.getUrl() == null || item.getUrl().length() == 0) {
            holder.btnMoreInfo.setEnabled(false);
            holder.btnMoreInfo.setVisibility(View.GONE);
        } else {
            holder.btnMoreInfo.setEnabled(true);
            holder.btnMoreInfo.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind so the captured position matches the row's
            // current item.
            holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        News event = getItem(position);
                        Intent viewer = new Intent(getContext(), BrowserActivity.class);
                        viewer.putExtra("_url", event.getUrl());
                        viewer.putExtra("_title", event.getTitle());
                        getContext().startActivity(viewer);
                    } catch (Exception e) {
                    }
                }
            });
        }

        if (item.getVideo() == null || item.getVideo().length() == 0) {
            holder.btnVideo.setEnabled(false);
            holder.btnVideo.setVisibility(View.GONE);
        } else {
            holder.btnVideo.setEnabled(true);
            holder.btnVideo.setVisibility(View.VISIBLE);
            holder.btnVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    News event = getItem(position);
                    String url = "http://media.example/upload/news/" + event.getID() + "/" + event.getVideo();
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }

        holder.btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes both the item and its position, with getItem evaluated at click time.
                    mListener.onShare(getItem(position), position);
                }
            }
        });

        // Both dividers are reset first because rows are recycled; then line1 is hidden with the
        // more-info button and line2 with the video button.
        holder.line1.setVisibility(View.VISIBLE);
        holder.line2.setVisibility(View.VISIBLE);
        if (holder.btnMoreInfo.getVisibility() == View.GONE) {
            holder.line1.setVisibility(View.GONE);
        }
        if (holder.btnVideo.getVisibility() == View.GONE) {
            holder.line2.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        ImageView photoImageView;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvTime;
        View btnMoreInfo;
        View btnShare;
        View btnVideo;
        TextView tvBtnMoreInfo;
        TextView tvBtnShare;
        TextView tvBtnVideo;
        View line1;
        View line2;
    }

    /**
     * Implemented by the host to handle sharing; the adapter only forwards the clicked item and
     * its position.
     */
    public static interface OnButtonClickListener {
        void onShare(News detail, int position);
    }

}
