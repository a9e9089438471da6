/*
 * Feeds a list widget with RSS2Item rows, each showing a category, a title and an image loaded
 * through Universal Image Loader. The constructor builds the display options shared by all rows
 * and resolves a single text colour used by both text views. getView reuses recycled row views and
 * rebinds every field, and setData swaps the backing list and asks the widget to redraw.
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
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class RSS9ItemAdapter extends BaseAdapter {

    private List<RSS2Item> items;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * White only until the constructor calls initConfigs, which always overwrites it.
     */
    private int mTextColor = Color.WHITE;

    public RSS9ItemAdapter(Context context, List<RSS2Item> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shared by every row: memory and disk caching, power-of-two downsampling, and the
        // rss_feed drawable while loading, after a failure, or when the URL is empty.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.rss_feed)
                .showImageOnFail(R.drawable.rss_feed)
                .showImageForEmptyUri(R.drawable.rss_feed)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        initConfigs();
        SessionManager manager = new SessionManager(context);
        manager.getLanguage("fr");
        // Empties the loader's in-memory cache each time an adapter is built, so images come back
        // from the disk cache or the network.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public int getCount() {
        // A null list shows no rows rather than throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public RSS2Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; the lines below rebind each field, so a
        // reused row shows none of its previous content.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_rss9, parent, false);

        final RSS2Item item = getItem(position);
        TextView tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        ImageView imv = (ImageView) convertView.findViewById(R.id.imv);


        tvCategory.setText(item.getType());
        tvCategory.setTextColor(mTextColor);

        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(item.getTitle());

        // Rebinding the ImageView through the loader replaces whatever image a recycled row held,
        // showing the placeholder until the new one arrives.
        ImageLoader.getInstance().displayImage(item.getImageUrl(), imv, options);
        return convertView;
    }

    public void setData(List<RSS2Item> items) {
        // Only the reference is replaced; notifyDataSetChanged makes the widget call getCount and
        // getView again against the new list.
        this.items = items;
        notifyDataSetChanged();
    }

    private void initConfigs() {
        ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(context);
        // The hex config value lacks '#', which is prepended; without the key, the color_blue
        // resource is used.
        String value = tAConfigs.getConfig("color_text");
        if (value != null) {
            mTextColor = Color.parseColor("#" + value);
        } else {
            mTextColor = context.getResources().getColor(R.color.color_blue);
        }

    }
}
