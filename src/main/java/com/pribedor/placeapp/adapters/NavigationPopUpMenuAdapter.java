/*
 * Builds the rows of a pop-up navigation menu from a list of MenuItem objects. It uses the same
 * aligned layouts and optional icon as the side menu, but marks the selected row by text size and
 * weight instead of by background color. setSelectedItem or setCurrentPos stores the selected
 * index and forces a redraw. getView then compares each position with that index.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class NavigationPopUpMenuAdapter extends BaseAdapter {
    private List<MenuItem> lst;
    private Context mContext;
    /**
     * -1 means no row is selected, so every row is drawn in the normal style.
     */
    private int currentPos = -1;

    public NavigationPopUpMenuAdapter(Context c, List<MenuItem> lst) {
        super();
        this.mContext = c;
        this.lst = lst;
        // Each new adapter clears the shared image loader's memory cache.
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void setSelectedItem(MenuItem item){
        // indexOf compares with equals. An item that is not in the list gives -1, and no row is
        // drawn as selected.
        currentPos = lst.indexOf(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lst == null ? 0 : lst.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItem item = getItem(position);
        TextView tv;
        // Only the alignment layout is chosen at inflation. Text size is set on every bind below,
        // so recycled rows need no special handling here.
        if (convertView == null) {
            String align = ConfigsDataHelper.getInstance(mContext).getConfig("PlaceAppTabAlign", "L");
            if(align.equals("C")){   // center
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_center, parent, false);
            }
            else if(align.equals("R")){    //right
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_right, parent, false);
            }
            else    // default left
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_left, parent, false);
            }

            tv = (TextView) convertView.findViewById(R.id.tv_title);
             }
        else {
            tv = (TextView) convertView.findViewById(R.id.tv_title);
        }

        String iconVisible = ConfigsDataHelper.getInstance(mContext).getConfig("PlaceAppIsTabIcon", "true");
        ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
        // The item's resource ID is the placeholder for loading, failure and an empty URL, so the
        // local icon shows when there is no URL.
        if("true".equals(iconVisible)) {
            imv.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .showImageOnLoading(item.getResourceID())
                    .showImageOnFail(item.getResourceID())
                    .showImageForEmptyUri(item.getResourceID())
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
            ImageLoader.getInstance().displayImage(item.getUrl(), imv, options);
        }
        else{
            imv.setVisibility(View.GONE);
       }
        tv.setText(item.getTitle());
        // The selected row uses 18 sp bold and the others use 16 sp normal. Both branches set size
        // and typeface so a recycled row loses any earlier selection styling.
        if(currentPos==position){
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        }
        else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }

        return convertView;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        // Calling notifyDataSetChanged after the assignment makes the list rebind, so the styling
        // follows the new index.
        this.currentPos = currentPos;
        notifyDataSetChanged();

    }
}
