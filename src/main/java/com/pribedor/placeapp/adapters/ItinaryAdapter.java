/*
 * Shows itineraries with a title on a navigation-colored band, a description, and optional
 * "public" level and duration lines, each with a translated label. The three colors come from hex
 * strings in ConfigsDataHelper and fall back to black, green and white. Colors and labels are
 * resolved once in the constructor and applied when each row is inflated.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Itinary;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

public class ItinaryAdapter extends ArrayAdapter<Itinary> {
	/**
	 * Text color for description, level and duration, from "color_text" or black.
	 */
	private int mTextColor;
	/**
	 * Background of the title band, from "color_nav" or green.
	 */
	private int mNavBG;
	/**
	 * Title text color, from "color_nav_text" or white.
	 */
	private int mNavTextColor;
	private String mStringPublic;
	private String mStringDuration;

	public ItinaryAdapter(Context context, List<Itinary> items) {
		super(context, R.layout.item_itinary, items);
		// Config values are stored without the "#" prefix. A non-null value that is not a valid
		// color makes Color.parseColor throw, and the exception leaves the constructor.
		String color = ConfigsDataHelper.getInstance(context).getConfig(
				"color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = Color.BLACK;
		}
		color = ConfigsDataHelper.getInstance(context).getConfig(
				"color_nav");
		if (color != null) {
			mNavBG = Color.parseColor("#" + color);
		} else {
			mNavBG = Color.GREEN;
		}
		color = ConfigsDataHelper.getInstance(context).getConfig(
				"color_nav_text");
		if (color != null) {
			mNavTextColor = Color.parseColor("#" + color);
		} else {
			mNavTextColor = Color.WHITE;
		}
		// Labels are looked up once. The level line is labelled with the "public" translation.
		TranslationsDataHelper taTranslations = TranslationsDataHelper
				.getInstance(getContext());
		mStringPublic = taTranslations.getTranslation("public", "Public")
				.getValue();
		mStringDuration = taTranslations.getTranslation("duration", "Duration")
				.getValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Colors are applied only when the row is inflated, because they are the same for every
		// row. Recycled rows keep them.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_itinary, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.tvLevelTitle = (TextView) convertView
					.findViewById(R.id.tv_level_title);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tvDurationTitle = (TextView) convertView
					.findViewById(R.id.tv_duration_title);
			holder.tvDuration = (TextView) convertView
					.findViewById(R.id.tv_duration);

			holder.tvTitle.setTextColor(mNavTextColor);
			holder.tvTitle.setBackgroundColor(mNavBG);
			holder.tvDescription.setTextColor(mTextColor);
			holder.tvLevel.setTextColor(mTextColor);
			holder.tvLevelTitle.setTextColor(mTextColor);
			holder.tvDuration.setTextColor(mTextColor);
			holder.tvDurationTitle.setTextColor(mTextColor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Itinary item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		holder.tvDescription.setText(item.getDescription());
		// When there is no level, the parent view of the level text is hidden, which removes the
		// label and value shown inside it together. A non-empty level makes it visible again on
		// recycled rows.
		if (TextUtils.isEmpty(item.getLevel())) {
			((View) holder.tvLevel.getParent()).setVisibility(View.GONE);
		} else {
			((View) holder.tvLevel.getParent()).setVisibility(View.VISIBLE);
			// Produces, for example, "Public: " followed by the level value in its own view.
			holder.tvLevelTitle.setText(mStringPublic + ": ");
			holder.tvLevel.setText(item.getLevel());
		}
		// The duration line follows the same rule as the level line, using the item's time value.
		if (TextUtils.isEmpty(item.getTime())) {
			((View) holder.tvDuration.getParent()).setVisibility(View.GONE);
		} else {
			((View) holder.tvDuration.getParent()).setVisibility(View.VISIBLE);
			holder.tvDurationTitle.setText(mStringDuration + ": ");
			holder.tvDuration.setText(item.getTime());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvDescription;
		TextView tvLevel;
		TextView tvLevelTitle;
		TextView tvDurationTitle;
		TextView tvDuration;
	}

}
