/*
 * Feeds the CRM drawer list with MenuItem rows from item_crm_menu, each showing an icon resource
 * and a title. setSelectedItem stores one item and refreshes the list; getView then marks a row
 * selected when its id equals that item's id, so the highlight follows ids rather than object
 * identity.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.MenuItem;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Drawer entries of the CRM main screen; the selected entry is shown highlighted.
 */
public class CRMMenuAdapter extends BaseAdapter {
	ArrayList<MenuItem> mData;
	Context mContext;
	/**
	 * While this is null, no row is marked selected.
	 */
	MenuItem mSelectedItem;

	public CRMMenuAdapter(Context context, ArrayList<MenuItem> data) {
		mContext = context;
		mData = data;
	}

	public void setSelectedItem(MenuItem item) {
		mSelectedItem = item;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old content and state, so every field, including the selected
		// flag, is set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_crm_menu, parent, false);
		}
		MenuItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.imv_icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
		convertView.setSelected(mSelectedItem != null && mSelectedItem.getId() == item.getId());
		return convertView;
	}
}
