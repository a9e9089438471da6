/*
 * Shows each RSS2Item as a list row with its title, a translated "published" line holding the
 * formatted date, and an image that the shared ImageLoader loads asynchronously. The constructor
 * reads the text color from config, the language from the session and the matching date pattern,
 * and builds the image options once. getView reuses a recycled row when one is given, looks up its
 * child views again and fills them on every call. setData swaps the backing list and triggers a
 * redraw.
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

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.RSS2Item;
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
import java.util.Locale;

public class RSS2ItemAdapter extends BaseAdapter {
	private Context context;
	private List<RSS2Item> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private String txtDate;
	private SimpleDateFormat mDateFormater;
	/**
	 * The constructor calls initConfigs, which always overwrites this white default.
	 */
	private int mTextColor = Color.WHITE;
	
	public RSS2ItemAdapter(Context context, List<RSS2Item> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The rss_feed drawable covers loading, failure and an empty URI, so every row shows some
		// image.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.rss_feed)
				.showImageOnFail(R.drawable.rss_feed)
				.showImageForEmptyUri(R.drawable.rss_feed)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		initConfigs();
		SessionManager shared = new SessionManager(context);
		String language = shared.getLanguage("fr");
		// The translated template keeps a "[DATE]" placeholder, which getView replaces, and gets a
		// trailing space appended.
		txtDate = TranslationsDataHelper.getInstance(context).getTranslation("publish_date", "Published on [DATE]").getValue() + " ";
		// English puts the month first and every other language puts the day first; both patterns
		// use the session language's Locale.
		if("en".equals(language)){
			mDateFormater = new SimpleDateFormat("MM/dd/yyyy", new Locale(language));
		}else{
			mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(language));
		}

		// Every time an adapter is built, the memory cache of the app-wide ImageLoader is emptied,
		// which affects all its users.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public RSS2Item getItem(int position) {
		// There is no bounds check; callers stay within getCount.
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_rss1,
					parent, false);
		}

		RSS2Item item = getItem(position);

		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) convertView
				.findViewById(R.id.tv_decription);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		// new Date treats the publish date as milliseconds since the epoch, and the formatted
		// result fills the "[DATE]" slot.
		tvDescription.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));

		ImageLoader.getInstance().displayImage(item.getImageUrl(), imv,
				options);

		return convertView;
	}

	/**
	 * Replaces the list reference rather than copying the items; a null list yields zero rows.
	 */
	public void setData(List<RSS2Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The config value is hex without '#', so "FF0000" becomes "#FF0000". Color.parseColor throws
	 * IllegalArgumentException on a malformed value. A missing key falls back to color_blue.
	 */
	private void initConfigs() {
		ConfigsDataHelper configs = ConfigsDataHelper.getInstance(context);
		String strColor = configs.getConfig("color_text");
		if (strColor != null) {
			mTextColor = Color.parseColor("#" + strColor);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
	}

}
