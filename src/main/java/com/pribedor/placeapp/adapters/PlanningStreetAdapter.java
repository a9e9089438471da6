/*
 * Offers street names for type-ahead lookup. Each row shows a street's toString in the title view.
 * The custom filter narrows the shown streets by a case-insensitive substring match over a private
 * copy of the full list.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pribedor.placeapp.objects.PlanningStreet;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class PlanningStreetAdapter extends ArrayAdapter<PlanningStreet>
		implements Filterable {

	/**
	 * performFiltering runs off the UI thread and only reads mItems; publishResults then replaces
	 * the adapter's contents on the UI thread. An empty constraint matches every street.
	 */
	private Filter mFilter = new Filter() {

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			PlanningStreetAdapter.this.clear();
			if (results != null && results.values != null) {
				List<PlanningStreet> items = (List<PlanningStreet>) results.values;
				for (PlanningStreet item : items) {
					add(item);
				}
				notifyDataSetChanged();
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = null;
			List<PlanningStreet> items = new ArrayList<PlanningStreet>();
			for (PlanningStreet item : mItems) {
				if (item.getName().toLowerCase()
						.contains(constraint.toString().toLowerCase())) {
					items.add(item);
				}
			}
			filterResults = new FilterResults();
			filterResults.values = items;
			filterResults.count = items.size();

			return filterResults;
		}

	};

	/**
	 * The unfiltered copy. ArrayAdapter edits the list it was given, so clear and add in
	 * publishResults change the caller's list, while this copy keeps every street for the next
	 * search.
	 */
	List<PlanningStreet> mItems = new ArrayList<PlanningStreet>();

	public PlanningStreetAdapter(Context context, List<PlanningStreet> objects) {
		super(context, R.layout.item_planning_street, R.id.tv_title, objects);
		for (PlanningStreet item : objects) {
			mItems.add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return super.getView(position, convertView, parent);
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

}
