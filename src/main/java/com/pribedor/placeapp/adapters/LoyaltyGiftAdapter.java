/*
 * Lists loyalty gifts with title, location, description, point cost and a logo loaded from a
 * remote URL. The URL is built from the program's loyaltyID and the gift's logo file name. The
 * text color comes from "color_text" or a resource blue, and the points suffix is translated once
 * in the constructor. A new row is inflated on every getView call, so views are not recycled.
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

import com.pribedor.placeapp.objects.LoyaltyGift;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class LoyaltyGiftAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<LoyaltyGift> lst;
    private DisplayImageOptions options;
    private int mTextColor;
    /**
     * Identifies the loyalty program and becomes one segment of every logo URL path.
     */
    private long loyaltyID;
    private String sTextPoint;

    public LoyaltyGiftAdapter(Context cxt, long loyaltyID, ArrayList<LoyaltyGift> lst) {
        this.lst = lst;
        this.loyaltyID = loyaltyID;
        inflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loads images as ARGB_8888, downsampled by powers of two and cached in memory and on
        // disk. The default background image is shown while loading, on failure and for an empty
        // URI.
        options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
                .showImageForEmptyUri(R.drawable.bg_img_default)
                .displayer(new SimpleBitmapDisplayer()).build();
        String value = ConfigsDataHelper.getInstance(cxt).getConfig(
                "color_text");
        if (value != null) {
            mTextColor = Color.parseColor("#" + value);
        } else {
            // Without a configured color, the text uses the app's blue color resource.
            mTextColor = cxt.getResources().getColor(R.color.color_blue);
        }
        TranslationsDataHelper mTATranslation = TranslationsDataHelper
                .getInstance(cxt);
        // The leading space separates the number from the unit, so 120 points become "120 points".
        sTextPoint = " " + mTATranslation.getTranslation("point", "points").getValue();
        // Clears the memory cache of the shared ImageLoader singleton, which affects images
        // already cached by any other screen.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a row.
        return lst != null ? lst.size() : 0;
    }

    @Override
    public LoyaltyGift getItem(int position) {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup vGroup) {
        // Ignores convertView and inflates without a parent, so each call builds a new row and the
        // root's layout parameters from the XML are not applied.
        View view = inflater.inflate(R.layout.item_loyalty_gift, null);
        LoyaltyGift item = getItem(position);
        TextView tvTite = (TextView) view.findViewById(R.id.tv_title);
        TextView tvPoint = (TextView) view.findViewById(R.id.tv_point);
        TextView tvLocation = (TextView) view.findViewById(R.id.tv_location);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
        ImageView imv = (ImageView) view.findViewById(R.id.imv);
        tvTite.setText(item.getTitle());
        tvLocation.setText(item.getLocation());
        tvDescription.setText(item.getDescription());
        tvPoint.setText(item.getPoint() + sTextPoint);
        // Selecting the TextViews lets any that are set to marquee ellipsizing scroll their text.
        // The effect depends on the layout's attributes.
        tvTite.setSelected(true);
        tvLocation.setSelected(true);
        tvDescription.setSelected(true);
        tvTite.setTextColor(mTextColor);
        tvLocation.setTextColor(mTextColor);
        tvDescription.setTextColor(mTextColor);
        tvPoint.setTextColor(mTextColor);
        // Only a non-empty logo name triggers a download. For loyaltyID 42 and logo "a.png", the
        // URL path ends in "42/a.png". Otherwise the default image is shown directly.
        if (item.getLogo() != null && item.getLogo().length() > 0) {
            String url = "http://fr.media.example/upload/fidelite/"
                    + loyaltyID + "/" + item.getLogo();
            ImageLoader.getInstance().displayImage(url, imv, options);
        } else {
            imv.setImageResource(R.drawable.bg_img_default);
        }
        return view;
    }

}
