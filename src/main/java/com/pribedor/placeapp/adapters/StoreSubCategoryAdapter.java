/*
 * Binds StoreSubCategory objects to rows that show a title and a logo, in a list or grid layout
 * chosen by ViewType. The constructor fixes the text color and image options once. setViewType
 * only changes which layout later getView calls inflate, and it does not notify the view, so
 * callers must refresh for existing rows to switch.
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

import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class StoreSubCategoryAdapter extends BaseAdapter {
	/**
	 * Selects the row layout; each constant's doc names the layout getView inflates for it.
	 */
	public enum ViewType {
		/**
		 * item_store_cat
		 */
		LIST,
		/**
		 * item_store_cat_grid
		 */
		GRID,
	}

	private Context cxt;
	private LayoutInflater inflater;
	private ArrayList<StoreSubCategory> store;
	private DisplayImageOptions options;
	private ViewType mViewType;

	/**
	 * Taken from the color_text config as hex digits with a hash added in front. It falls back to
	 * color_blue when that config is absent, and parseColor throws on a malformed value.
	 */
	private int mTextColor;

	public StoreSubCategoryAdapter(Context cxt,
			ArrayList<StoreSubCategory> store) {
		this.cxt = cxt;
		this.store = store;

		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();

		String value = ConfigsDataHelper.getInstance(cxt).getConfig(
				"color_text");

		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = cxt.getResources().getColor(R.color.color_blue);
		}
		// Clears the memory cache of the shared ImageLoader for the whole app, not just for this
		// adapter.
		ImageLoader.getInstance().clearMemoryCache();
		mViewType = ViewType.LIST;
	}

	public void setViewType(ViewType viewType) {
		mViewType = viewType;
	}

	@Override
	public int getCount() {
		return store != null ? store.size() : 0;
	}

	@Override
	public StoreSubCategory getItem(int position) {
		return store.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vGroup) {
		View view;
		// A fresh view is inflated on every call and convertView is ignored. This way each row
		// always matches the current view type, even right after a switch between list and grid.
		if (mViewType == ViewType.LIST) {
			view = inflater.inflate(R.layout.item_store_cat, vGroup, false);
		} else {
			view = inflater.inflate(R.layout.item_store_cat_grid, vGroup, false);
		}

		final StoreSubCategory item = getItem(position);
		final TextView tvTite = (TextView) view.findViewById(R.id.tv_title);
		final ImageView imv = (ImageView) view.findViewById(R.id.imv);
		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvTite.setSelected(true);

		// A null or empty logo shows the default drawable directly and skips the network load.
		// Otherwise the URL joins the store ID and the logo name.
		if (item.getLogo() == null || item.getLogo().length() <= 0) {
			imv.setImageResource(R.drawable.bg_img_default);
		} else {
			String url = "http://fr.store.example/upload/itemstore/"
					+ item.getStoreID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, imv, options);
		}

		return view;
	}
}
