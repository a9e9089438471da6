package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.objects.Form;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * List adapter of the server's maintenance forms: each form's title, with the text colour taken
 * from the hosting activity.
 */
public class MaintenanceNewFormAdapter extends ArrayAdapter<Form> {

	public MaintenanceNewFormAdapter(Context context, List<Form> objects) {
		super(context, R.layout.item_maintenance_form, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_maintenance_form, parent, false);
			((TextView) convertView.findViewById(R.id.tv_name)).setTextColor(((BaseActivity) getContext()).getTextColor());
			convertView.findViewById(R.id.tv_date).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getTitle());
		return convertView;
	}
}
