/*
 * Binds each answer-and-count pair to a two-text row, with both texts in the intranet text colour.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per answer of a group survey question with its vote count. A null list (the question's
 * report request failed) shows no rows.
 */
public class GroupSurveyReportItemAdapter extends ArrayAdapter<Pair<String, Integer>> {

	public GroupSurveyReportItemAdapter(Context context, List<Pair<String, Integer>> items) {
		// An empty list is put in place of null because the ArrayAdapter base needs a real list to
		// count and index.
		super(context, R.layout.item_survey_report_answer, items == null ? new ArrayList<Pair<String, Integer>>() : items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_survey_report_answer, parent, false);
		Pair<String, Integer> item = getItem(position);
		TextView tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
		TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);
		// The colour is looked up on every bind, for both views, so a recycled row always gets it.
		tvAnswer.setTextColor(Utils.getIntranetTextColor(getContext()));
		tvCount.setTextColor(Utils.getIntranetTextColor(getContext()));
		tvAnswer.setText(item.first);
		// String.valueOf turns the Integer into text; setText with a bare int would be read as a
		// resource ID. A null count shows as "null".
		tvCount.setText(String.valueOf(item.second));
		return convertView;
	}
}
