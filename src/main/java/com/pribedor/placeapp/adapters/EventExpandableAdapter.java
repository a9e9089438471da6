/*
 * Combines a date list adapter and a category list adapter into one expandable list with at most
 * two sections. Group 0 uses the date adapter when it exists; every other case falls through to
 * the category adapter. The constructor resolves the section titles once through the translation
 * helper. The wrapped adapters build the child rows, and each row gets a click listener that opens
 * EventsActivity with the tapped date entry or category as extras, then plays a slide-from-right
 * transition.
 */
package com.pribedor.placeapp.adapters;

import android.content.Intent;
import android.database.DataSetObserver;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

/**
 * Class qui permet d'afficher la liste extensible des évènements dans le menu
 * par date ou par catégories.
 *
 */
public class EventExpandableAdapter implements ExpandableListAdapter {

	/**
	 * Activity used to inflate headers, supply the header text color and start EventsActivity.
	 */
	private BaseActivity mContext;
	/**
	 * May be null; then the date section is dropped, getGroupCount returns 1 and group 0 maps to
	 * the category adapter.
	 */
	private EventDateListAdapter mDateAdapter;
	private EventCategoryAdapter mCategoryAdapter;
	/**
	 * Section titles looked up by translation key with an English fallback, only once in the
	 * constructor.
	 */
	private String sectionCategory;
	private String sectionDate;

	public EventExpandableAdapter(BaseActivity context,
			EventDateListAdapter adapterDate, EventCategoryAdapter adapterCategory) {
		this.mContext = context;
		this.mDateAdapter = adapterDate;
		this.mCategoryAdapter = adapterCategory;
		TranslationsDataHelper translationsDataHelper = TranslationsDataHelper.getInstance(context);
        sectionDate = translationsDataHelper.getTranslation("Event_by_date", "Events by date").getValue();
        sectionCategory = translationsDataHelper.getTranslation("Event_by_category", "Events by categories").getValue();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, final int childPosition) {
		return groupPosition == 0 && mDateAdapter != null ? mDateAdapter
				.getItem(childPosition) : mCategoryAdapter
				.getItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v;

		// Date rows: the click handler reads the (label, events) pair for this position and sends
		// the label as both "title" and "is_date".
		if (groupPosition == 0 && mDateAdapter != null) {
			v = mDateAdapter.getView(childPosition, convertView, parent);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, EventsActivity.class);
					// The item is looked up again at click time from the final childPosition.
					Pair<String, List<Event>> item = mDateAdapter
							.getItem(childPosition);
					i.putExtra("title", item.first);
					i.putExtra("is_date", item.first);
					// The cast to Serializable throws ClassCastException at click time if the list
					// implementation is not serializable.
					i.putExtra("events",
							(Serializable) item.second);
					mContext.startActivity(i);
					mContext.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			});
		} else {
			v = mCategoryAdapter.getView(childPosition, convertView, parent);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, EventsActivity.class);
					// Category rows pass the category adapter's item itself as the "category"
					// extra, cast to Serializable.
					i.putExtra("category",
							(Serializable) mCategoryAdapter.getItem(childPosition));
					mContext.startActivity(i);
					mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
		}
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 && mDateAdapter != null ? mDateAdapter
				.getCount() : mCategoryAdapter.getCount();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		// With both adapters, group 0 gives sectionDate and group 1 gives sectionCategory; without
		// a date adapter, group 0 gives sectionCategory.
		return groupPosition == 0 && mDateAdapter != null ? sectionDate : sectionCategory;
	}

	@Override
	public int getGroupCount() {
		return mDateAdapter == null ? 1 : 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates a header only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater
					.from(mContext);
			convertView = infalInflater.inflate(R.layout.item_event_section,
					parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mContext.getTextColor());
		tvTitle.setText(getGroup(groupPosition));
        // With only the category section, its header is hidden so the categories read as a flat
        // list; mDateAdapter is assigned only in the constructor, so a recycled header never needs
        // to be made visible again.
        if (mDateAdapter == null) {
            tvTitle.setVisibility(View.GONE);
        }
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; taps are handled by the click listeners attached in
		// getChildView.
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when both wrapped adapters have no rows.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	/**
	 * Observers are not stored, so this adapter never notifies the list of data changes.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

}
