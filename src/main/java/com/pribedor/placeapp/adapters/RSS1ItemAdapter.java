/*
 * Shows feed entries as rows with a title, a description and an image loaded from the entry's
 * image URL. The feed icon drawable stands in while an image loads, when loading fails or when the
 * URL is empty. The text colour comes from the configured text colour, resolved once in the
 * constructor, and setData replaces the entries and redraws the list.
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

import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class RSS1ItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RSS1Item> items;
	private DisplayImageOptions options;
	private Context context;
	/**
	 * This white initial value never reaches a row, because initConfigs assigns a colour on both
	 * of its branches during construction.
	 */
	private int mTextColor=Color.WHITE;

	public RSS1ItemAdapter(Context cxt, List<RSS1Item> items) {
		// The context must be stored before initConfigs runs, because initConfigs reads it.
		context = cxt;
		this.items = items;
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.rss_feed)
				.showImageOnFail(R.drawable.rss_feed)
				.showImageForEmptyUri(R.drawable.rss_feed)
				.displayer(new SimpleBitmapDisplayer()).build();
		initConfigs();
		// Each new adapter clears the loader's in-memory bitmap cache; disc caching in the options
		// is unaffected.
		ImageLoader.getInstance().clearMemoryCache();

	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public RSS1Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_rss1, parent, false);
		}
		RSS1Item item = getItem(position);
		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) v.findViewById(R.id.tv_decription);
		ImageView imv = (ImageView) v.findViewById(R.id.imv);
		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);		
		tvDescription.setTextColor(mTextColor);		
		tvDescription.setText(item.getDescription());
		ImageLoader.getInstance().displayImage(
				item.getImageUrl(), imv, options);

		return v;
	}

	public void setData(List<RSS1Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * A configured hex value without the '#' wins, and without one the colour resource color_blue
	 * is used; a malformed value makes parseColor throw.
	 */
	private void initConfigs()
	{
		String value =  ConfigsDataHelper.getInstance(context).getConfig("color_text");
		if (value!= null) {
			mTextColor = Color.parseColor("#"+value);
		}
		else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
	}

}
