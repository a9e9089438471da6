/*
 * Lists SurveyQuestion items as single title rows in item_question, coloring them from the
 * color_text config or from color_blue when that config is absent.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.SurveyQuestion;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

public class SurveyReportQuestionsAdapter extends ArrayAdapter<SurveyQuestion> {
	private int mTextColor;
	public SurveyReportQuestionsAdapter(Context context, List<SurveyQuestion> questions) {
		super(context, R.layout.item_question, questions);
		
		// The config holds hex digits without the hash, which is added here. A malformed value
		// makes parseColor throw from the constructor.
		String value = ConfigsDataHelper.getInstance(context).getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		}
		else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled one is given. The title view is looked up again
		// on every bind because no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_question, parent, false);
		}
			
		final SurveyQuestion item = getItem(position);
		final TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		
		tvTite.setTextColor(mTextColor);
		tvTite.setText(item.getTitle());
		
		return convertView;
	}
}
