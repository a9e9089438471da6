/*
 * Binds a list of RSS items to list rows, each showing the item title and a line made of a
 * translated publish-date template plus the creator. The constructor reads the text colour and the
 * date template once through initConfigs, and getView applies them to every row, reusing a
 * recycled row view when one is passed in. setData swaps the backing list and asks the list to
 * redraw.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSS4ItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<RSS4Item> items;
	/**
	 * initConfigs sets this in both of its branches, so the white default is overwritten before
	 * any row is drawn.
	 */
	private int mTextColor = Color.WHITE;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Translated template in which "[DATE]" is replaced per row; the fallback is "[DATE]" alone,
	 * so without a translation the line is just the formatted date.
	 */
	private String publlishDate;

	public RSS4ItemAdapter(Context context, List<RSS4Item> list) {
		this.context = context;
		this.items = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs after context is assigned, because the helpers are looked up through it.
		initConfigs();
		
		// Clear memery cache
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem does not check for null.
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
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_rss1, parent, false);
		}
		RSS4Item item = getItem(position);
		
		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_decription);
		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		// With the default template, a creator "news" gives "dd/MM/yyyy|news"; a null or empty
		// creator adds no separator at all.
		tvDescription.setText(publlishDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))) + (item.getCreator() != null && item.getCreator().length() != 0 ? "|"+ item.getCreator() : ""));
		
		return convertView;
	}
	
	public void setData(List<RSS4Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	private void initConfigs() {
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(this.context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			// The config holds the hex colour without '#', so "FF0000" becomes "#FF0000";
			// Color.parseColor throws IllegalArgumentException on a value it cannot parse.
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		TranslationsDataHelper mTATranslations = TranslationsDataHelper.getInstance(this.context);
		this.publlishDate = mTATranslations.getTranslation("publish_date", "[DATE]").getValue();
	}
}
