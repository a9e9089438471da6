/*
 * Binds IntranetHome entries to a row layout chosen by the caller, showing each entry's title,
 * description and remote photo. The layout must contain img_photo, tv_name and tv_content. Rows
 * are recycled through a ViewHolder kept in the view tag, and text colors from
 * Utils.getIntranetTextColor are applied only when a row is inflated. Photos load asynchronously
 * through Universal Image Loader, with default_avatar shown while loading, on failure and for an
 * empty URL.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.util.List;

public class GroupHomeAdapter extends ArrayAdapter<IntranetHome> {

    /**
     * Kept for inflation and for the color lookups.
     */
    private Context mContext;
    private int mLayoutID;
    /**
     * Caches in memory and on disk, and decodes at a power-of-two subsample to limit bitmap size.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    public GroupHomeAdapter(Context context, int layoutID, List<IntranetHome> list) {
        super(context, layoutID, list);

        mContext = context;
        mLayoutID = layoutID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Colors are set only at inflation because they don't depend on the item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutID, parent, false);

            holder = new ViewHolder();

            holder.mImageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mContent = (TextView) convertView.findViewById(R.id.tv_content);

            holder.mTitle.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.mContent.setTextColor(Utils.getIntranetTextColor(mContext));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IntranetHome items = getItem(position);
        holder.mTitle.setText(items.getTitle());
        holder.mContent.setText(items.getDesc());

        // Called on every bind so that the recycled ImageView is pointed at the current item's
        // photo URL.
        ImageLoader.getInstance().displayImage(items.getUrlPhoto(), holder.mImageView, mOptions);

        return convertView;
    }

    private class ViewHolder {

        ImageView mImageView;
        TextView mTitle;
        TextView mContent;
    }
}
