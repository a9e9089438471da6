package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Event;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The agenda of one place (PlaceDetailACDialog): event rows as in EventAdapter, with the place
 * name after the time line.
 */
public class PlaceEventsAdapter extends EventAdapter {
	private String mTitle;

	public PlaceEventsAdapter(Context context, ArrayList<Event> events) {
		// A copy, so clearing in setData never empties the caller's list.
		super(context, new ArrayList<Event>(events));
	}

	public void setData(List<Event> events) {
		// Keeps clear and addAll from each redrawing; the single notifyDataSetChanged below
		// redraws once and turns automatic notifying back on.
		setNotifyOnChange(false);
		clear();
		addAll(events);
		notifyDataSetChanged();
	}

	public void setTitle(String placeTitle) {
		mTitle = placeTitle;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (mTitle != null) {
			TextView tvTime2 = (TextView) v.findViewById(R.id.tv_event_time2);
			// Title goes after two spaces; trim drops them when the time line is empty, e.g. "" +
			// "  " + "Hall" gives "Hall".
			tvTime2.setText((tvTime2.getText() + "  " + mTitle).trim());
		}
		return v;
	}
}
