/*
 * Binds RSS4Item records into rows with a title, a publish-date line and a thumbnail taken from
 * the item's description HTML. The constructor builds the image options and reads the text color
 * and date template through initConfigs. getView formats the date into the template, extracts the
 * first matching image URL, and either loads it with ImageLoader or shows the default drawable.
 * setData replaces the list and refreshes.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSS6ItemAdapter extends BaseAdapter {
	private Context context;
	private List<RSS4Item> items;
	private LayoutInflater inflater;
	private int mTextColor = Color.WHITE;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private DisplayImageOptions options;

	public RSS6ItemAdapter(Context context, List<RSS4Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Thumbnails are cached on disk and in memory, downsampled by powers of two, and shown
		// with the default background while loading, on failure and for an empty URL.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		initConfigs();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public RSS4Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_rss6, parent, false);
		}

		RSS4Item item = getItem(position);

		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) convertView
				.findViewById(R.id.tv_decription);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		// The date is written for every item, so a zero timestamp formats as the epoch date.
		tvDescription.setText(publlishDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
		// take the thumbnail url from the first 120x76 image in the description
		String url = null;
		// Splits on the exact tag prefix and keeps the text up to the next quote, e.g. a
		// description containing <img width="120" height="76" src="a.jpg"> gives "a.jpg". With no
		// match there is no element [1], and a null description or missing closing quote also
		// throws; each case is caught and leaves url null.
		try {
			String spilit = item.getDescription().split(
					"<img width=\"120\" height=\"76\" src=\"")[1];
			url = spilit.substring(0, spilit.indexOf("\""));
		} catch (Exception e) {

		}
		// The default drawable is set explicitly so a recycled row does not keep the previous
		// item's thumbnail.
		if (url != null) {
			Log.i("url", url);
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}
		return convertView;
	}

	public void setData(List<RSS4Item> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	private String publlishDate;
	
	private void initConfigs() {
		ConfigsDataHelper dataHelper = ConfigsDataHelper.getInstance(context);
		String hexColorText = dataHelper.getConfig("color_text");
		// "color_text" is hex without '#'. A null value falls back to color_blue, and an
		// unparseable one makes Color.parseColor throw.
		if (hexColorText != null) {
			mTextColor = Color.parseColor("#" + hexColorText);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		TranslationsDataHelper dataHelper1 = TranslationsDataHelper
				.getInstance(this.context);
		// The date template contains "[DATE]", which getView replaces with the dd/MM/yyyy date.
		publlishDate = dataHelper1.getTranslation("publish_date",
				"[DATE]").getValue();

	}
}
