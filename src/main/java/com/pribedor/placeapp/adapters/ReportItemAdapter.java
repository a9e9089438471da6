/*
 * Reuses the platform two-line row through the base ArrayAdapter, then puts the answer on the
 * first line and its count, as text, on the second.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a survey report: an answer and how many gave it.
 */
public class ReportItemAdapter extends ArrayAdapter<Pair<String, Integer>> {

	public ReportItemAdapter(Context context, List<Pair<String, Integer>> objects) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base first writes the pair's toString into text1; the next line overwrites it.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).first);
		((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(getItem(position).second));
		return view;
	}
}
