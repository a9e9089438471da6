/*
 * Shows project steps and their projects for one status at a time, with back and next buttons
 * moving through mStatuses. onResume sets the buttons for the current position and calls loadData.
 * On a worker thread, loadData fetches every status's steps, each with its projects. On the UI
 * thread it stores the result in mData and calls setAdapter. setAdapter picks a grouped adapter
 * when the status has steps, and otherwise a flat list of projects queried by status; updateView
 * then switches between the list and the no-data text. Only one group stays expanded, and tapping
 * a project opens ProjectDetailFragment.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMProjectAdapter;
import com.pribedor.placeapp.adapters.crm.CRMProjectAdapterNoHeader;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.ProjectStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.ProjectStep;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class ProjectsFragment extends BaseFragment implements View.OnClickListener {
	// Project statuses shown in order, one page per status
	private int[] mStatuses = {0, 1, 4};
	/**
	 * Index into mStatuses, not a status value; it survives between onResume calls, so a reload
	 * returns to the same page.
	 */
	private int mCurrentStatusPos = 0;
	
	
	private TextView mTvStatusTitle;
	private ExpandableListView mListItem;
	private ImageView mBtnBackStep;
	private ImageView mBtnNextStep;
	private TextView mTvNoData;
	private View mViewDialogLoading;
	
	/**
	 * Holds either a CRMProjectAdapter or a CRMProjectAdapterNoHeader; onChildClick and updateView
	 * branch on which one it is.
	 */
	private BaseExpandableListAdapter mAdapter;
	/**
	 * One list per entry of mStatuses, in the same order, so mData.get(mCurrentStatusPos) belongs
	 * to mStatuses[mCurrentStatusPos]; null until the first load completes.
	 */
	private ArrayList<ArrayList<ProjectStep>> mData;
	/**
	 * Index of the only group kept expanded.
	 */
	private int mCurrentSelectedSection;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		((CRMMainActivity)getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_project_title", "Deals").getValue());
		
		mTvStatusTitle = (TextView) getView().findViewById(R.id.tv_status_title);
		mListItem = (ExpandableListView) getView().findViewById(R.id.listItem);
		mBtnBackStep = (ImageView) getView().findViewById(R.id.btn_back_step);
		mBtnNextStep = (ImageView) getView().findViewById(R.id.btn_next_step);
		mTvNoData = (TextView) getView().findViewById(R.id.tv_no_data);
		mViewDialogLoading = getView().findViewById(R.id.view_dialog);
		
		mTvNoData.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("no_result", "Pas de résultat").getValue());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// With three statuses, position 0 hides back and position 2 hides next; INVISIBLE keeps
		// the button's layout space so the title does not shift.
		if (mCurrentStatusPos == 0) {
			mBtnBackStep.setVisibility(View.INVISIBLE);
		} else {
			mBtnBackStep.setVisibility(View.VISIBLE);
		}
		
		if (mCurrentStatusPos == mStatuses.length - 1) {
			mBtnNextStep.setVisibility(View.INVISIBLE);
		} else {
			mBtnNextStep.setVisibility(View.VISIBLE);
		}
		
		// Reloads on every resume, so data changed on a detail screen shows after returning.
		loadData();
	}
	
	private void loadData() {
		new AsyncTask<Void, Void, Void>() {
			private ArrayList<ArrayList<ProjectStep>> mLoadedData;
			
			@Override
			protected void onPreExecute() {
				mViewDialogLoading.setVisibility(View.VISIBLE);
				
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// The new list is built on the worker thread and assigned to mData only in
				// onPostExecute, so setAdapter keeps reading the previous list until then.
				mLoadedData = new ArrayList<ArrayList<ProjectStep>>();
				
				for (int i = 0; i < mStatuses.length; i++) {
					// One project query runs per step, keyed by the step id.
					ArrayList<ProjectStep> steps = ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getByStatus(mStatuses[i]);
					
					for (ProjectStep step : steps) {
						step.setProjects(ProjectTableAdapter.getInstance(IApplication.getInstance()).getProjectByProjectStepId(step.getId()));
					}
					
					mLoadedData.add(steps);
					
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mData = mLoadedData;
				// Reads mCurrentStatusPos when the load finishes, so a page change made during
				// loading is the page that gets shown.
				setAdapter(mStatuses[mCurrentStatusPos]);
				mViewDialogLoading.setVisibility(View.GONE);
			}

		}.execute(new Void[] {null, null, null});
	}
	
	private void setAdapter(final int status) {
		// If a button is pressed before the first load finishes, the position and buttons change
		// but the title and list stay as they are.
		if (mData == null)
			return;
		// The title key is "projet_statut" plus the status, e.g. status 4 gives "projet_statut4"
		// with "4" passed alongside.
		mTvStatusTitle.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut" + status, String.valueOf(status)).getValue());
		if (mData.get(mCurrentStatusPos).size() > 0) {
			mAdapter = new CRMProjectAdapter(getActivity(), mListItem, mData.get(mCurrentStatusPos));
		} else {
			// A status with no steps falls back to a flat list of its projects, queried here on
			// the UI thread.
			mAdapter = new CRMProjectAdapterNoHeader(getActivity(), mListItem, ProjectTableAdapter.getInstance(IApplication.getInstance()).getProjectByStatus(status));
		}
		
		mListItem.setAdapter(mAdapter);
		
		// A new adapter starts with group 0 expanded; the expand listener sees 0 equal to the
		// stored section and collapses nothing.
		mCurrentSelectedSection = 0;
		if (mAdapter.getGroupCount() > 0)
			mListItem.expandGroup(mCurrentSelectedSection);
		
		updateView();
	}
	
	private void updateView() {
		// A grouped adapter is built only when the status has steps, so only the flat adapter with
		// an empty group 0 shows the no-data text.
		if (mAdapter instanceof CRMProjectAdapterNoHeader && mAdapter.getChildrenCount(0) == 0) {
			mListItem.setVisibility(View.GONE);
			mTvNoData.setVisibility(View.VISIBLE);
		} else {
			mListItem.setVisibility(View.VISIBLE);
			mTvNoData.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.fragment_crm_projects, container, false);
	
		return v;
	}
	
	@Override
	protected void addListener() {
		mBtnBackStep.setOnClickListener(this);
		mBtnNextStep.setOnClickListener(this);
		
		mListItem.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing the previous group keeps at most one group open.
				if (mCurrentSelectedSection != groupPosition) {
					mListItem.collapseGroup(mCurrentSelectedSection);
					mCurrentSelectedSection = groupPosition;
				}
			}
		});
		
		mListItem.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				long projectId;
				
				if (mAdapter instanceof CRMProjectAdapter) {
					// The id is read from whichever adapter type is current, and the project is
					// fetched again by id before being handed to the detail screen.
					projectId = ((CRMProjectAdapter)mAdapter).getItem(groupPosition, childPosition).getId();
				} else {
					projectId = ((CRMProjectAdapterNoHeader)mAdapter).getItem(groupPosition, childPosition).getId();
				}
				
				((CRMMainActivity) getActivity()).addFragment(ProjectDetailFragment.newInstance(ProjectTableAdapter.getInstance(IApplication.getInstance()).getProjectById(projectId)), R.id.frame_main,
						R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out, R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back_step:
			// The back button is hidden at position 0, so it cannot be clicked there.
			mCurrentStatusPos--;
			
			if (mCurrentStatusPos == 0) {
				mBtnBackStep.setVisibility(View.INVISIBLE);
				mBtnNextStep.setVisibility(View.VISIBLE);
			} else {
				mBtnBackStep.setVisibility(View.VISIBLE);
				mBtnNextStep.setVisibility(View.VISIBLE);
			}
			
			setAdapter(mStatuses[mCurrentStatusPos]);
			
			break;
		case R.id.btn_next_step:
			// The next button is hidden at the last position, so it cannot be clicked there.
			mCurrentStatusPos++;
			
			if (mCurrentStatusPos == mStatuses.length - 1) {
				mBtnNextStep.setVisibility(View.INVISIBLE);
				mBtnBackStep.setVisibility(View.VISIBLE);
			} else {
				mBtnNextStep.setVisibility(View.VISIBLE);
				mBtnBackStep.setVisibility(View.VISIBLE);
			}
			setAdapter(mStatuses[mCurrentStatusPos]);
			break;

		default:
			break;
		}
	}
}
