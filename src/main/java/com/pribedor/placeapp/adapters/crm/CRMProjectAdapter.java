/*
 * Backs an ExpandableListView with ProjectStep groups whose children are each step's Project list.
 * Group rows show the step name followed by its project count, and child rows show the project and
 * company names. getChild and getChildId both go through getItem for the two-level lookup. A step
 * whose project list is null counts as having no children.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectStep;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Deals of one status: the steps are the groups, their projects the children.
 */
public class CRMProjectAdapter extends BaseExpandableListAdapter {
	Context mContext;
	ExpandableListView mListView;
	ArrayList<ProjectStep> mData;

	public CRMProjectAdapter(Context context, ExpandableListView listView, ArrayList<ProjectStep> data) {
		mContext = context;
		mListView = listView;
		mData = data;
	}

	/**
	 * Takes the step at groupPosition, then the project at childPosition within that step's list.
	 */
	public Project getItem(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getProjects().get(childPosition);
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<Project> projects = mData.get(groupPosition).getProjects();
		// A null project list gives 0, so the step still appears as an empty group.
		return projects == null ? 0 : projects.size();
	}

	@Override
	public ProjectStep getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Project getChild(int groupPosition, int childPosition) {
		return getItem(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mData.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getItem(groupPosition, childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list view not to rely on these ids across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_crm_project_step, parent, false);
		}
		ProjectStep step = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(step.getName() + " (" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_crm_project, parent, false);
		}
		Project project = getItem(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(project.getName());
		((TextView) convertView.findViewById(R.id.tv_company)).setText(project.getCompanyName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so the list delivers clicks on project rows.
		return true;
	}
}
