/*
 * Lists the signed-in CRM client's projects from the local project table, refreshing that table
 * through a verification request first. initComponents builds the list, adapter and non-cancelable
 * loading dialog, starts VerifyTask, and registers a receiver for ACTION_RELOAD_DATA; a successful
 * VerifyTask or a matching broadcast both end in loadData, which swaps the adapter's data.
 * onResume sends the user to LoginFragment when no user id is stored and puts a logout button in
 * the nav bar, which onPause and onDestroyView hide again. The receiver registered in
 * initComponents is unregistered in onDestroyView, so the two must stay paired.
 */
package com.pribedor.placeapp.fragments.crmclient;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.crmclient.DetailProjectActivity;
import com.pribedor.placeapp.adapters.crmclient.CRMClientProjectAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crmclient.ProjectTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.client.VerifyTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ApiListener {

	/**
	 * Any broadcast with this action makes the fragment reread the project table, but only between
	 * initComponents and onDestroyView, while the receiver is registered.
	 */
	public static String ACTION_RELOAD_DATA = "com.pribedor.placeapp.fragments.crmclient.HomeFragment.RELOADING_DATA";

	private ImageView mImvReload;

	private boolean doNotVerify;
	private LoadingDialog mDialog;

	private RecyclerView mListItems;
	private CRMClientProjectAdapter mAdapter;
	private List<Project> mProjects;
	private TranslationsDataHelper mTATranslations;

	/**
	 * LoginFragment calls this with true after a successful login; the flag is written straight
	 * into the field of the new instance.
	 */
	public static HomeFragment newInstance(boolean notVeryfy) {
		HomeFragment r = new HomeFragment();
		r.doNotVerify = notVeryfy;
		return r;
	}

	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		// getView() must already return the inflated layout, so this only works once onCreateView
		// has run.
		mImvReload = (ImageView) getView().findViewById(R.id.imv_reload);

		mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
		mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mProjects = new ArrayList<Project>();
		mAdapter = new CRMClientProjectAdapter(getActivity(), mProjects);
		mListItems.setAdapter(mAdapter);
		mAdapter.setItemListener(new CRMClientProjectAdapter.IOnItemClicklistener() {

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent (getActivity(), DetailProjectActivity.class);
				// position indexes mProjects, which loadData keeps identical to the list handed to
				// the adapter; the project travels to DetailProjectActivity under the key
				// "PROJECT".
				intent.putExtra("PROJECT", (Serializable) mProjects.get(position));
				startActivity(intent);

			}
		});


		// The dialog covers the screen until onConnectionSuccess or onConnectionError dismisses
		// it.
		mDialog.show();
		// The task reports back through this fragment's ApiListener methods, and a success there
		// leads to loadData.
		new VerifyTask(getActivity(), HomeFragment.this, CRMClientConfigsHelper.getInstance().getUserId()).execute();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_RELOAD_DATA);
		// Registered on the activity, so onDestroyView must unregister it to match.
		getActivity().registerReceiver(reloadReceiver, intentFilter);

		((DashboardFragmentActivity) getActivity()).setNavTitle(mTATranslations.getTranslation("crm_your_project", "Your projects").getValue());
	}

	private void loadData(){
		mProjects = ProjectTableAdapter.getInstance().getAll();
		// getAll may return null; an empty list keeps both the adapter and the click handler's
		// get(position) working on a real list.
		if(mProjects == null){
			mProjects = new ArrayList<Project>();
		}
		mAdapter.replaceData(mProjects);
	}

	private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_client_home, container,
				false);

		return v;
	}

	/**
	 * The stored client data is cleared before the page switch, so the onResume check finds no
	 * user id.
	 */
	private void logout(){
		CRMClientConfigsHelper.getInstance().clearData();
		((BaseFragmentActivity)getActivity()).setNewPage(new LoginFragment());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}

	public boolean validateEmail(EditText edt) {
		String email = edt.getText().toString();
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}


	@Override
	protected void addListener() {
		mImvReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.show();
				// Same refresh as at start-up: dialog first, then a new VerifyTask for the stored
				// user id.
				new VerifyTask(getActivity(), HomeFragment.this, CRMClientConfigsHelper.getInstance().getUserId()).execute();
			}
		});
	}

	@Override
	public void onDestroyView() {
		((BaseFragmentActivity) getActivity()).hideNavBtnRight();
		getActivity().unregisterReceiver(reloadReceiver);
		super.onDestroyView();
	}

	/**
	 * The dialog can already be showing from initComponents or the reload click when this runs.
	 */
	@Override
	public void onConnectionOpen(BaseTask task) {
        mDialog.show();
	}

	@Override
	public void onConnectionSuccess(BaseTask task, Object result) {
	    // Android throws IllegalArgumentException from dismiss when the dialog's window is no
	    // longer attached; it is caught here, and loadData is then skipped.
	    try{
            if(mDialog.isShowing())
                mDialog.dismiss();
	        if(task instanceof VerifyTask){
                loadData();
            }

        }
	    catch(IllegalArgumentException e){}
	}

	@Override
	public void onConnectionError(BaseTask task, Exception e) {
        mDialog.dismiss();
	    // Only VerifyTask failures show the network error, and only while the fragment is still
	    // attached to a BaseActivity.
	    if(task instanceof VerifyTask){
	        if(getActivity()!=null && getActivity() instanceof BaseActivity)
	            ((BaseActivity) getActivity()).showNetworkError();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no stored user id the page becomes LoginFragment; the logout button below is still
		// set up in that case.
		if (CRMClientConfigsHelper.getInstance().getUserId() == null) {
			((BaseFragmentActivity) getActivity()).setNewPage(new LoginFragment());
		}

		((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.crm_ic_logout_menu, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}
	@Override
	public void onPause() {
		((BaseActivity)getActivity()).hideNavBtnRight();
		super.onPause();
	}
}
