/*
 * Shows one date and the tasks for that date in a vertical list. newInstance puts the date and
 * tasks into the arguments, and initComponents reads them back. initComponents shows the CRM
 * action, sets the calendar title, formats the date and attaches a CRMTaskAdapter in HOUR mode.
 * The CRM action is shown again when the view is destroyed.
 */
package com.pribedor.placeapp.fragments.crm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMTaskAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskListFragment extends BaseFragment {
	private RecyclerView mListTasks;
	private TextView mTvDate;
	private List<Task> mTasks;
	private long mDate;
	
	/**
	 * date is in epoch milliseconds. Both values are stored in fields and in the arguments, from
	 * which initComponents takes them back if the fragment is re-created.
	 */
	public static TaskListFragment newInstance(long date, List<Task> tasks) {
		TaskListFragment fragment = new TaskListFragment();
		fragment.mDate = date;
		fragment.mTasks = tasks;
		Bundle args = new Bundle();
		args.putLong("date", date);
		// The List is copied into an ArrayList so it can be stored as Serializable; the Task
		// elements must be Serializable too for the bundle to be saved.
		args.putSerializable("tasks", new ArrayList<Task>(tasks));
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	protected void initComponents() {
		mDate = getArguments().getLong("date");
		// Unchecked cast; it returns the ArrayList copy, not the list given to newInstance.
		mTasks = (List<Task>) getArguments().getSerializable("tasks");
		((CRMMainActivity)getActivity()).showCRMAction();
		((CRMMainActivity)getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_calendar", "Calendar").getValue());
		
		mTvDate = (TextView) getView().findViewById(R.id.tv_date);
		mListTasks = (RecyclerView) getView().findViewById(R.id.listTask);
		
		// Date turns the epoch milliseconds into a day shown in the device's default time zone.
		mTvDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date(mDate)));
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		linearLayoutManager.setAutoMeasureEnabled(true);
		mListTasks.setLayoutManager(linearLayoutManager);
		
		// A fixed size means adapter changes do not trigger a resize. With nested scrolling off,
		// the list does not join a parent's nested scrolling.
		mListTasks.setHasFixedSize(true);
		mListTasks.setNestedScrollingEnabled(false);
		
		mListTasks.setAdapter(new CRMTaskAdapter(getActivity(), mTasks, CRMTaskAdapter.Type.HOUR));
	}
	
	@Override
	public void onDestroyView() {
		((CRMMainActivity)getActivity()).showCRMAction();
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.fragment_crm_task_list, container, false);
	
		return v;
	}
	
	@Override
	protected void addListener() {
		
	}
}
