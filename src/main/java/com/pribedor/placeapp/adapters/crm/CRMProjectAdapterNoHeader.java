package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectStep;

import java.util.ArrayList;

/**
 * Deals of a status that has no steps: one group without a header holding all the projects.
 */
public class CRMProjectAdapterNoHeader extends CRMProjectAdapter {

	public CRMProjectAdapterNoHeader(Context context, ExpandableListView listView, ArrayList<Project> data) {
		// The projects must first be wrapped in a step, so mData is filled after super(); there is
		// always exactly one group.
		super(context, listView, new ArrayList<ProjectStep>());
		ProjectStep step = new ProjectStep();
		step.setProjects(data);
		mData.add(step);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// An empty View in place of the header, so the group shows no title; its projects appear
		// only while it is expanded.
		return new View(mContext);
	}
}
