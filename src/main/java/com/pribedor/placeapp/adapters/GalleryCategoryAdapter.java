/*
 * Builds list rows for gallery categories, each with a title in the configured text colour and a
 * logo loaded remotely. The constructor reads two values from the config helper once. The first is
 * the text colour: a hex string that gets a leading '#', or a blue resource when nothing is
 * stored. The second is an article ID that goes into every logo's address. getView reuses the
 * recycled row when one is given.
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

import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Rows of gallery categories: title and logo (a picture of the configured article).
 */
public class GalleryCategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GalleryCategory> items;
	private DisplayImageOptions options;
	private int mTextColor;
	private String mArticleId;

	public GalleryCategoryAdapter(Context cxt, List<GalleryCategory> items) {
		this.items = items;
		inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		ConfigsDataHelper configs = ConfigsDataHelper.getInstance(cxt);
		String value = configs.getConfig("color_text");
		if (value != null) {
			// The stored value has no '#', so "FF0000" becomes "#FF0000"; a value Color.parseColor
			// cannot read throws an IllegalArgumentException here.
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = cxt.getResources().getColor(R.color.color_blue);
		}
		// Read once, so a later config change does not reach the logos of this adapter.
		mArticleId = configs.getConfig("articleid");
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public GalleryCategory getItem(int position) {
		// There is no bounds or null check; callers must pass a position below getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is the category's own ID.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vGroup) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_store_cat, vGroup, false);
		GalleryCategory item = getItem(position);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ImageView imv = (ImageView) view.findViewById(R.id.imv);
		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);
		// A null or empty logo shows the default image without calling the loader.
		if (item.getLogo() == null || item.getLogo().length() <= 0) {
			imv.setImageResource(R.drawable.bg_img_default);
		} else {
			// Every category uses the same article ID in its address; only the logo file name
			// differs between rows.
			ImageLoader.getInstance().displayImage("http://media.example/upload/location/" + mArticleId + "/" + item.getLogo(), imv, options);
		}
		return view;
	}
}
