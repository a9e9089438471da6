/*
 * Shows each language as a single TextView with its title, colored by the "color_text" config
 * value or black when that value is absent.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<Language> {
	private int mTextColor;

	public LanguageAdapter(Context context, List<Language> languages) {
		super(context, R.layout.language_item, languages);
		// A non-null value that is not a valid hex color makes Color.parseColor throw out of the
		// constructor.
		String color = ConfigsDataHelper.getInstance(getContext()).getConfig(
				"color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = Color.BLACK;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// The language_item layout's root must itself be a TextView, because both the freshly
		// inflated view and a recycled convertView are cast to it.
		if (convertView == null) {
			textView = (TextView) LayoutInflater.from(getContext()).inflate(
					R.layout.language_item, parent, false);
		} else {
			textView = (TextView) convertView;
		}
		// Color is set on every bind, so recycled and new rows look the same.
		textView.setTextColor(mTextColor);
		textView.setText(getItem(position).getTitle());
		return textView;
	}

}
