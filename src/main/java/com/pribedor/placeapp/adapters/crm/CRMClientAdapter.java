/*
 * Adapts Company objects for an AdapterView, with a custom Filter that matches on names ignoring
 * case and accents. mData keeps the full source list, and mFilteredData holds what getCount,
 * getItem and getView show. Filtering builds a new list from mData and swaps it into
 * mFilteredData, so the full list stays available for the next query.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class CRMClientAdapter extends ArrayAdapter<Company> {

	private List<Company> mData;
	private List<Company> mFilteredData;

	public CRMClientAdapter(Context context, List<Company> data) {
		super(context, R.layout.item_crm_client, data);

		mData = data;
		// Both fields start as the same list object that is also given to the ArrayAdapter
		// superclass, until the first filter result replaces mFilteredData.
		mFilteredData = data;

	}

	@Override
	public int getCount() {
		// Counts the current filter result, not the superclass list, so the view only sees
		// matching companies.
		return mFilteredData.size();
	}

	@Override
	@Nullable
	public Company getItem(int position) {
		return mFilteredData.get(position);
	}

	@Override
	public void remove(Company object) {
		super.remove(object);
		// Also removes from mData so the company stays gone from later filter results.
		mData.remove(object);
	}

	@Override
	public void add(Company object) {
		super.add(object);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_crm_client, parent, false);
		}
		Company item = getItem(position);

		// Looks up android.R.id.text1, so item_crm_client must contain a TextView with that id.
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(item.getName());

		return convertView;
	}

	@NonNull
	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private Filter mFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			ArrayList<Company> tempList=new ArrayList<Company>();
			// Accent- and case-insensitive match on the company name
			if(constraint != null && constraint.length() > 0) {

				// The query and every name are passed through Utils.removeAccent and lowercased
				// before contains is checked. For example, "ab" matches "CabCo" because "cabco"
				// contains "ab".
				String filterPattern = Utils.removeAccent(constraint.toString()).toLowerCase();

				for (Company item : mData) {
					if (Utils.removeAccent(item.getName()).toLowerCase().contains(filterPattern)){
						tempList.add(item);
					}
				}
			}
			else
			{
				// A null or empty query yields a fresh copy of all companies, restoring the full
				// list.
				tempList.addAll(mData);
			}
			filterResults.count = tempList.size();
			filterResults.values = tempList;
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence contraint, FilterResults results) {
			// Runs on the UI thread and replaces the shown list with the new result before
			// refreshing the view.
			mFilteredData = (ArrayList<Company>)results.values;
			notifyDataSetChanged();
		}
	};
}
