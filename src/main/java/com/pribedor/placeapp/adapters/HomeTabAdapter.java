/*
 * Builds home tiles from HomeTabItem entries, each with an optional logo, an optional background
 * color with percentage opacity, and an optional title with its own background. An item with an
 * empty id becomes an invisible placeholder that still takes its place in the parent. Tapping a
 * visible tile either opens BrowserActivity with "_url" and "_title" extras, when the id is "EXT",
 * or casts the context to DashboardFragmentActivity and calls openSection with the id. For non-EXT
 * tiles, the adapter must therefore be created with that activity as its context.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.objects.HomeTabItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.util.List;

public class HomeTabAdapter extends ArrayAdapter<HomeTabItem> {

    /**
     * Shared logo options with bg_img_default as the loading and failure image; no empty-URI image
     * is set because empty logo strings are filtered out before any call.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.bg_img_default)
            .showImageOnFail(R.drawable.bg_img_default).build();

    public HomeTabAdapter(Context context, List<HomeTabItem> objects) {
        super(context, R.layout.item_home_tab, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_tab, parent, false);

            holder = new ViewHolder();

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.logo = (ImageView) convertView.findViewById(R.id.imageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeTabItem item = getItem(position);

        // INVISIBLE rather than GONE keeps the placeholder's slot, so the following tiles are not
        // shifted; no listener or styling is applied in this branch.
        if (TextUtils.isEmpty(item.getId())) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            // set logo
            if (item.isLogo()) {
                // The logo is chosen in order: the item's logo URL, then the default icon pair
                // (URL in second, drawable resource in first), and otherwise an empty image.
                if (!TextUtils.isEmpty(item.getLogo())) {
                    ImageLoader.getInstance().displayImage(item.getLogo(), holder.logo, options);
                } else if (item.getDefaultIcon() != null) {
                    // With a default-icon URL, options are built per call so that the item's own
                    // resource replaces bg_img_default as the loading and failure image.
                    if (!TextUtils.isEmpty(item.getDefaultIcon().second))
                        ImageLoader.getInstance().displayImage(item.getDefaultIcon().second, holder.logo,
                                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .showImageOnLoading(item.getDefaultIcon().first)
                                        .showImageOnFail(item.getDefaultIcon().first).build());
                    else
                        holder.logo.setImageResource(item.getDefaultIcon().first.intValue());
                } else
                    holder.logo.setImageDrawable(null);
            } else
                holder.logo.setImageDrawable(null);

            // set cell color
            if (item.isColor()) {
                // Opacity is a percentage turned into an alpha byte with integer division, e.g. 50
                // gives 50*255/100 = 127 and 100 gives 255; only the RGB channels of color1 are
                // kept.
                int color = item.getColor1();
                convertView.setBackgroundColor(Color.argb(item.getOpacity() * 255 / 100, Color.red(color),
                        Color.green(color), Color.blue(color)));
            } else
                convertView.setBackgroundColor(Color.TRANSPARENT);

            // set text
            if (item.isText()) {
                holder.tvTitle.setVisibility(View.VISIBLE);

                // An empty label falls back to the default label, the same rule the browser title
                // extra uses.
                if (TextUtils.isEmpty(item.getLabel()))
                    holder.tvTitle.setText(item.getDefaultLabel());
                else
                    holder.tvTitle.setText(item.getLabel());

                // color2 sets the title text color on every bind, so recycled tiles never keep an
                // earlier item's color.
                holder.tvTitle.setTextColor(item.getColor2());

                // set text ghost
                if (item.isGhost2()) {
                    // In ghost mode, color3 gets its alpha from opacityText, e.g. 20 gives 51.
                    // Otherwise color3 is applied as is, including its own alpha.
                    int color = item.getColor3();
                    holder.tvTitle.setBackgroundColor(Color.argb(item.getOpacityText() * 255 / 100, Color.red(color),
                            Color.green(color), Color.blue(color)));
                } else
                    holder.tvTitle.setBackgroundColor(item.getColor3());
            } else
                holder.tvTitle.setVisibility(View.GONE);

            // --- Set Listener ---
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    HomeTabItem item = getItem(position);
                    // The item is read again at click time; only visible tiles get this listener,
                    // so the id was non-empty when the tile was bound.
                    if (item.getId().equals("EXT")) {
                        Intent intent = new Intent(getContext(), BrowserActivity.class);
                        intent.putExtra("_url", item.getUrl());
                        intent.putExtra("_title",
                                TextUtils.isEmpty(item.getLabel()) ? item.getDefaultLabel() : item.getLabel());
                        getContext().startActivity(intent);
                    } else {
                        ((DashboardFragmentActivity) getContext()).openSection(item.getId());
                    }
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {

        TextView tvTitle;
        ImageView logo;
    }

}
