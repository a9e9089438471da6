package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pribedor.placeapp.utils.Utils;

/**
 * Rows of a detail screen's pop-up menu (DetailPopupView): one icon each, in the order given
 * (share, larger text, smaller text).
 */
public class MenuPopupAdapter extends ArrayAdapter<Integer> {

	public MenuPopupAdapter(Context context, Integer[] icons) {
		// Resource id 0, since getView builds each row itself and never inflates a layout.
		super(context, 0, icons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only an ImageView is reused; any other convertView is replaced by a new one.
		ImageView imv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
		// 8dp converted for the screen density, e.g. 16 px at density 2.
		int padding = (int) Utils.convertDpToPixel(8, getContext());
		imv.setPadding(padding, padding, padding, padding);
		imv.setImageResource(getItem(position));
		return imv;
	}
}
