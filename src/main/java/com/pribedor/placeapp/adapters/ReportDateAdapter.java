package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows the dates answered to a survey question, each with its number of answers.
 */
public class ReportDateAdapter extends ArrayAdapter<Pair<Long, Integer>> {
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy");

	public ReportDateAdapter(Context context, List<Pair<Long, Integer>> reports) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, reports);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Pair<Long, Integer> item = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(mDateFormat.format(new Date(item.first)));
		((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(item.second));
		return view;
	}
}
