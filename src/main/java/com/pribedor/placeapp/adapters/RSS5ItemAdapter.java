/*
 * Binds a list of RSS5Item into rows showing the title and a publish-date line, both tinted with a
 * configured text color. The constructor reads that color and the date template once through
 * initConfigs. getView fills the template with each item's date, and setData swaps the backing
 * list and refreshes the rows.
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

import com.pribedor.placeapp.objects.RSS5Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSS5ItemAdapter extends BaseAdapter {
	private Context context;
	private List<RSS5Item> items;
	private LayoutInflater inflater;
	private int mTextColor = Color.WHITE;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	public RSS5ItemAdapter(Context context, List<RSS5Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initConfigs();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public RSS5Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; the text views are found again on every bind.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_rss1, parent, false);
		}

		RSS5Item item = getItem(position);

		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_decription);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);

		// The translated template has "[DATE]" replaced by the dd/MM/yyyy date. A timestamp of
		// zero or less leaves the description text untouched.
		if (item.getPublishDate() > 0) {
			tvDescription.setText(publlishDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
		}

		return convertView;
	}

	public void setData(List<RSS5Item> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	private String publlishDate;
	
	private void initConfigs() {
		ConfigsDataHelper dataHelper = ConfigsDataHelper.getInstance(context);
		// The config holds hex without '#', so "FFFFFF" becomes "#FFFFFF". A missing value falls
		// back to the color_blue resource, and an unparseable one makes Color.parseColor throw
		// IllegalArgumentException.
		String hexColorText = dataHelper.getConfig("color_text");
		if (hexColorText != null) {
			mTextColor = Color.parseColor("#" + hexColorText);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		TranslationsDataHelper dataHelper1 = TranslationsDataHelper.getInstance(this.context);
		publlishDate = dataHelper1.getTranslation("publish_date", "[DATE]").getValue();
	}
}
