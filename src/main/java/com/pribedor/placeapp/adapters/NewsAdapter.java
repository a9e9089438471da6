/*
 * Shows news entries as rows with a photo, a title and a time line. It uses a private ViewHolder
 * kept as each row's tag. The constructor prepares everything shared by all rows: the text color
 * from color_text, one set of image options, the translated "published on" template and a date
 * formatter whose pattern and locale follow the session language. getView builds the photo URL
 * from the news ID and file name. It shows either the entry's own publish text or the template
 * filled with the formatted date.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends ArrayAdapter<News> {
    private int mTextColor;
    /**
     * Holds the translated template with a "[DATE]" placeholder and a trailing space. The
     * placeholder is filled per row.
     */
    private String txtDate;
    private DisplayImageOptions mOptions;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;

    public NewsAdapter(Context context, List<News> newsList) {
        super(context, R.layout.news_item, newsList);
        String strValue = ConfigsDataHelper.getInstance(context).getConfig("color_text");
        if (strValue != null) {
            mTextColor = Color.parseColor("#" + strValue);
        } else {
            mTextColor = Color.BLACK;
        }

        // A single set of options is shared by all rows. The default drawable covers loading,
        // failure and an empty URL, and EXIF orientation is respected when decoding.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_img_default)
                .showImageOnFail(R.drawable.bg_img_default)
                .showImageForEmptyUri(R.drawable.bg_img_default)
                .considerExifParams(true)
                .build();

        TranslationsDataHelper translationsDataHelper = TranslationsDataHelper.getInstance(context);
        txtDate = translationsDataHelper.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";

        // The language defaults to "fr". "en" uses a month-first pattern and any other language
        // uses day-first. Month names are written in that language's locale.
        String language = new SessionManager(context).getLanguage("fr");
        if("en".equals(language)){
            mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
        }else{
            mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
        }

        // Each new adapter clears the shared image loader's memory cache.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.news_item, parent, false);

            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_news_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_news_time);

            holder.tvTitle.setTextColor(mTextColor);
            holder.tvTime.setTextColor(mTextColor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        News news = getItem(position);
        holder.tvTitle.setText(news.getTitle());

        // The photo view is forced visible on every bind.
        holder.ivLogo.setVisibility(View.VISIBLE);
        final String url;
        // The photo URL is built from a fixed upload location, the news ID and the photo file
        // name. Without a photo name the URL is empty, which makes the loader show the default
        // drawable.
        if(news.getPhoto()!=null && news.getPhoto().length()>0){
            url = "http://fr.content-host.example/upload/news/" + news.getID() + "/" + news.getPhoto();
        }else{
            url = "";
        }
        ImageLoader.getInstance().displayImage(url, holder.ivLogo, mOptions);

        // Show the publish text if present
        if(news.getNewsTextPublish()!=null && news.getNewsTextPublish().length()>0){
            // A non-empty publish text takes priority. Otherwise "[DATE]" in the template is
            // replaced by the news date formatted with the locale-dependent pattern.
            holder.tvTime.setText(news.getNewsTextPublish());
        }
        else {
            // Format date
            holder.tvTime.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(news.getDate()))));
        }

        return convertView;
    }

    /**
     * Stored in the row's tag at inflation and read back when the view is recycled.
     */
    private class ViewHolder {
        ImageView ivLogo;
        TextView tvTitle;
        TextView tvTime;
    }
}
