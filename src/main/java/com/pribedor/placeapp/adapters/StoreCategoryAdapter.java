/*
 * Builds list rows for store categories with a title in the configured text colour and a remote
 * logo. The colour is read once, in the constructor, from the config helper: the stored hex gets a
 * '#' in front, or a blue resource is used when nothing is stored. getView recycles rows, marks
 * the title selected, and loads the logo from an address made of the category's store ID and logo
 * file name.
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

import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Store categories as list rows (item_store_cat): title and logo.
 */
public class StoreCategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<StoreCategory> store;
	private DisplayImageOptions options;
	private int mTextColor;

	public StoreCategoryAdapter(Context cxt, ArrayList<StoreCategory> store) {
		this.store = store;
		inflater = LayoutInflater.from(cxt);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		String value = ConfigsDataHelper.getInstance(cxt).getConfig("color_text");
		// A stored "00AA00" becomes "#00AA00"; a missing value falls back to the blue resource.
		mTextColor = value != null ? Color.parseColor("#" + value) : cxt.getResources().getColor(R.color.color_blue);
	}

	@Override
	public int getCount() {
		return store != null ? store.size() : 0;
	}

	@Override
	public StoreCategory getItem(int position) {
		return store.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so IDs do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vGroup) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_store_cat, vGroup, false);
		StoreCategory item = getItem(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);
		// Selection is what lets a title with marquee ellipsizing scroll.
		tvTitle.setSelected(true);
		// A null or empty logo skips the loader and shows the default image.
		if (item.getLogo() == null || item.getLogo().length() <= 0) {
			imv.setImageResource(R.drawable.bg_img_default);
		} else {
			// The store ID and logo name come from each category, so categories of different
			// stores load from different folders.
			ImageLoader.getInstance().displayImage("http://fr.store.example/upload/itemstore/"
					+ item.getStoreID() + "/" + item.getLogo(), imv, options);
		}
		return convertView;
	}
}
