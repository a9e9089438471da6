/*
 * Binds each form to a row with its title, description and logo. The text colour is read from the
 * config helper once, in the constructor, and is black when no value is stored. It is applied only
 * when a row is first inflated, because recycled rows already carry it. Logos load through the
 * shared image loader, with the form's logo value used as the whole address.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * The forms that can be filled in: title, intro and logo of each.
 */
public class NewFormAdapter extends ArrayAdapter<Form> {
	private int mTextColor = Color.BLACK;
	/**
	 * Failures and empty addresses show the default image; caching is on in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
			.showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).build();

	public NewFormAdapter(Context context, List<Form> objects) {
		super(context, R.layout.item_form, objects);
		String value = ConfigsDataHelper.getInstance(context).getConfig("color_text");
		if (value != null) {
			// A stored value such as "336699" gets its '#' here before parsing.
			mTextColor = Color.parseColor("#" + value);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_form, parent, false);
			((TextView) convertView.findViewById(R.id.tv_title)).setTextColor(mTextColor);
			((TextView) convertView.findViewById(R.id.tv_description)).setTextColor(mTextColor);
		}
		Form item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.tv_description)).setText(item.getDescription());
		// The logo value is passed as it is, with no base address in front of it.
		ImageLoader.getInstance().displayImage(item.getLogo(), (ImageView) convertView.findViewById(R.id.imv), options);
		return convertView;
	}
}
