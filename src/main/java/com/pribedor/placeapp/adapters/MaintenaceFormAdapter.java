/*
 * Lists Form entries as rows of title and response date, reusing recycled rows through a
 * ViewHolder so the view lookups run once per inflated row. The text color comes from the hosting
 * BaseActivity, so the context given to the constructor has to be one.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.objects.Form;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MaintenaceFormAdapter extends ArrayAdapter<Form> {
	/**
	 * The day/month/year pattern is fixed and does not follow the device locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private Context mContext;

	private class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
	}

	public MaintenaceFormAdapter(Context context, List<Form> objects) {
		super(context, R.layout.item_maintenance_form, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_maintenance_form,
					parent, false);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);

			// Color is set only when a row is first inflated, and recycled rows keep it; the cast
			// fails if the context is not a BaseActivity.
			holder.tvTitle.setTextColor(((BaseActivity) getContext())
					.getTextColor());
			holder.tvTime.setTextColor(((BaseActivity) getContext())
					.getTextColor());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Form item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		// getResponseDate is read as epoch milliseconds.
		holder.tvTime.setText(mDateFormater.format(new Date(item
				.getResponseDate())));

		return convertView;
	}
}
