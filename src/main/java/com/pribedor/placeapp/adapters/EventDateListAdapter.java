/*
 * Shows each date group, a pair of a label and its events, as a row in the category row layout.
 * The label is the title and a fixed date icon fills the logo slot; the event list itself is not
 * displayed.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.util.List;

public class EventDateListAdapter extends ArrayAdapter<Pair<String, List<Event>>> {
	private int mTextColor;

	public EventDateListAdapter(Context context, List<Pair<String, List<Event>>> objects) {
		super(context, R.layout.event_category_item, objects);
		// The colour comes from the same hex config as the category list, without the '#', and
		// defaults to black.
		String color = ConfigsDataHelper.getInstance(context).getConfig("color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = Color.BLACK;
		}

		// Clears the shared image loader's in-memory cache when the adapter is created.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_category_item, parent, false);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_category_logo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_category_title);
			holder.tvTitle.setTextColor(mTextColor);
			convertView.setTag(holder);
		}

		// The icon is set on every bind, replacing any image the recycled row view showed before.
		holder.ivLogo.setImageResource(R.drawable.ic_event_date);

		Pair<String, List<Event>> item = getItem(position);
		holder.tvTitle.setText(item.first);

		return convertView;
	}

	private class ViewHolder {
		ImageView ivLogo;
		TextView tvTitle;
	}

}
