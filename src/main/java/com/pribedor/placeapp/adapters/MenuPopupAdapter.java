package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pribedor.placeapp.utils.Utils;

/** The rows of a detail screen's popup menu: one icon each (share, text bigger, text smaller). */
public class MenuPopupAdapter extends ArrayAdapter<Integer> {

	public MenuPopupAdapter(Context context, Integer[] drawableIds) {
		super(context, 0, drawableIds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
		int padding = (int) Utils.convertDpToPixel(8, getContext());
		view.setPadding(padding, padding, padding, padding);
		view.setImageResource(getItem(position));
		return view;
	}
}
