/*
 * Builds the rows of a navigation menu list from a list of MenuItem objects, one row per item,
 * with an optional icon and a title. Layout alignment, title text size, icon visibility, text
 * color and the active-row background color all come from ConfigsDataHelper settings. The colors
 * are read once in the constructor through initColor. Alignment and text size are applied only
 * when a row view is inflated. currentPos marks the highlighted row: setCurrentPos or
 * setCurrentItem changes it and triggers a redraw, and getView paints that row with the active
 * background.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuAdapter extends BaseAdapter {
    private int bgColorNormal;
    private int bgColorActive;
    private int textColor;
    private ArrayList<MenuItem> lst;
    private Context mContext;
    private LayoutInflater inflat;
    /**
     * -1 means no row is highlighted, and getCurrentItem then returns null.
     */
    private int currentPos = -1;

    public NavigationMenuAdapter(Context c, ArrayList<MenuItem> lst) {
        super();
        this.mContext = c;
        this.lst = lst;
        inflat = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Colors are resolved once here, so later config changes do not reach rows built by this
        // adapter instance.
        initColor();

        // Each new adapter clears the shared image loader's memory cache before any row requests
        // an icon.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public int getCount() {
        return lst == null ? 0 : lst.size();
    }

    public List<MenuItem> getData() {
        return lst;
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

        // Alignment and text size are applied only when a view is inflated. A recycled row keeps
        // the layout and size it was created with.
        if (convertView == null) {
            String align = ConfigsDataHelper.getInstance(mContext).getConfig("PlaceAppTabAlign", "L");
            if(align.equals("C")){   // center
                convertView = inflat.inflate(R.layout.item_menu_center, parent, false);
            }
            else if(align.equals("R")){    //right
                convertView = inflat.inflate(R.layout.item_menu_right, parent, false);
            }
            else    // default left
            {
                convertView = inflat.inflate(R.layout.item_menu_left, parent, false);
            }

            tv = (TextView) convertView.findViewById(R.id.tv_title);
            // If PlaceTabSize is not a number, the multiplier stays 1. For example, "1.5" gives 18
            // × 1.5 = 27 sp.
            float textSize =1f;
            try {
                textSize = Float.parseFloat(ConfigsDataHelper.getInstance(mContext).getConfig("PlaceTabSize", "1"));
            }
            catch (NumberFormatException ex){}
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f*textSize);        }
        else {
            tv = (TextView) convertView.findViewById(R.id.tv_title);
        }

        // Icon visibility is checked on every bind because a recycled row may have been hidden
        // earlier.
        String iconVisible = ConfigsDataHelper.getInstance(mContext).getConfig("PlaceAppIsTabIcon", "true");
        ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
         if("true".equals(iconVisible)) {
             imv.setVisibility(View.VISIBLE);
             // The item's own resource ID is used while loading, on failure and for an empty URL,
             // so a local icon still shows when the item has no usable URL.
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
        tv.setTextColor(textColor);
        // Both branches set the background so a recycled row does not keep the active color of a
        // previous position.
        if (currentPos == position) {
            convertView.setBackgroundColor(bgColorActive);
        } else {
            convertView.setBackgroundColor(bgColorNormal);

        }

        return convertView;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, so the highlight moves to the new
     * position.
     */
    public void setCurrentPos(int currentPos) {
            this.currentPos = currentPos;
            notifyDataSetChanged();

    }

    public void setCurrentItem(MenuItem menuItem){
        // indexOf compares with equals. An item that is not in the list yields -1, which clears
        // the highlight.
        this.currentPos = lst.indexOf(menuItem);
        notifyDataSetChanged();
    }

    public MenuItem getCurrentItem(){
        if(currentPos==-1) return null;
        else return lst.get(currentPos);
    }

    private void initColor() {
        ConfigsDataHelper mTAConfig = ConfigsDataHelper.getInstance(mContext);
        String strColor = mTAConfig.getConfig("color_nav_text");
        if (strColor == null) {
            textColor = mContext.getResources().getColor(R.color.nav_text);
        } else {
            textColor = Color.parseColor("#" + strColor);
        }

        strColor = mTAConfig.getConfig("color_active");
        int opacity = 100;
        try{
            // A missing or non-numeric PlaceAppTabOpacity makes parseInt throw
            // NumberFormatException (a null string included), so opacity stays at 100 percent.
            opacity = Integer.parseInt(ConfigsDataHelper.getInstance(mContext).getConfig("PlaceAppTabOpacity"));
        }
        catch (NumberFormatException ex){}
        if (strColor == null) {
            bgColorActive = mContext.getResources().getColor(R.color.nav_bg_active);
        } else {
            bgColorActive = Color.parseColor("#" + strColor);
        }
        // Only the alpha is replaced, scaled from a percentage to 0–255. For example, 100 gives
        // 255, and 50 gives 127.5, which truncates to 127. The red, green and blue parts of the
        // active color are kept.
        bgColorActive = Color.argb((int)((float)opacity*255.0f/100.0f), Color.red(bgColorActive), Color.green(bgColorActive), Color.blue(bgColorActive));
        // Rows that are not selected get a transparent background so the menu's own background
        // shows through.
        bgColorNormal = mContext.getResources().getColor(android.R.color.transparent);

    }

}
