/*
 * Turns a list of SubTheme entries into rows that each show a title and a remote logo image. The
 * constructor resolves the title colour once from the "color_text" config and builds one set of
 * image options for all rows. getView reuses recycled rows, fills the title and asks the global
 * ImageLoader to fetch the logo. When a parent theme is given, the logo URL of every row is built
 * from that theme's ID; otherwise each item's own ID is used.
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

import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Ad theme adapter
 *
 */
public class AdsThemeAdapter extends BaseAdapter {
	protected Context context;
	private LayoutInflater inflater;
	private List<SubTheme> store;
	private int mTextColor;
	private SubTheme mTheme;
	private DisplayImageOptions options;

	/**
	 * Constructor
	 *
	 * @param context
	 * @param items
	 * @param theme
	 */
	public AdsThemeAdapter(Context context, List<SubTheme> items,SubTheme theme) {
		this.context = context;
		this.store = items;
		this.mTheme = theme;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The config stores a hex colour without the leading '#', so one is prepended;
		// Color.parseColor throws IllegalArgumentException if the stored value is not a valid
		// colour.
		String color = ConfigsDataHelper.getInstance(context).getConfig(
				"color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		// One options object serves every row: images are cached in memory and on disc and
		// downsampled by powers of two, and the default background shows while loading, on failure
		// and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem has no such guard, so it is only safe to
		// reach when getCount is positive.
		return store != null ? store.size() : 0;
	}

	@Override
	public SubTheme getItem(int position) {
		return store.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup vGroup) {

		// Inflates only when no recycled row is offered; a reused row keeps its child views and
		// every field is overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_store_cat, vGroup,
					false);
		}

		SubTheme item = getItem(position);
		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvTite.setSelected(true);
		
		// With a theme set, the folder segment is the same parent ID for all rows, so items differ
		// only by logo file name.
		if(mTheme != null){
			String urlImage = "http://media.example//upload/typeannonce/" +mTheme.getID() + "/"+item.getLogo();
			ImageLoader.getInstance().displayImage(urlImage, imv, options);
		}else{
			String urlImage = "http://media.example/upload/typeannonce/" + item.getID() + "/"+item.getLogo();
			ImageLoader.getInstance().displayImage(urlImage, imv, options);
		}
		

		return convertView;
	}
}
