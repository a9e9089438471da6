/*
 * Shows a project's bills in a list split into two tabs, sent and paid, and opens a tapped bill's
 * URL. initComponents wires the views and then either reads the bills from the local bills table,
 * when the project's bill version equals its stored old version, or runs GetBillsTask behind a
 * loading dialog and reads the table in onConnectionSuccess. mArrayBills holds every bill of the
 * project, and filterData copies the bills for the current tab into mArrayData, the list given to
 * the adapter and read by the item click handler.
 */
package com.pribedor.placeapp.fragments.crmclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.crmclient.CRMClientFactureAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crmclient.BillsTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.client.GetBillsTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crmclient.Bill;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class FactureFragment extends BaseFragment implements View.OnClickListener, ApiListener{

	/**
	 * Selects which status filterData keeps: SEND keeps status 4, PAYED keeps status 5.
	 */
	private enum BILL_TYPE{
		SEND,
		PAYED
	}

	private LoadingDialog mDialog;

	private TextView mTvCurrent;
	private TextView mTvSend;
	private TextView mTvPayed;

	private RecyclerView mListItems;
	private CRMClientFactureAdapter mAdapter;
	private ArrayList<Bill> mArrayData = new ArrayList<Bill>();

	private Project mProject;
	private List<Bill> mArrayBills;
	private BILL_TYPE mType = BILL_TYPE.SEND;
	private TranslationsDataHelper mTATranslations;

	/**
	 * The project is set on the field and also stored under the "project" argument, which
	 * initComponents reads back.
	 */
	public static FactureFragment newInstance(Project m) {
		FactureFragment r = new FactureFragment();
		r.mProject = m;
		Bundle args = new Bundle();
		args.putSerializable("project", m);
		r.setArguments(args);
		return r;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_client_facture, container, false);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Each handled tab clears the old tab's selected state, marks itself selected and
		// refilters; other ids do nothing.
		switch (v.getId()) {
			case R.id.tv_payed:
				if(mTvCurrent != null)
					mTvCurrent.setSelected(false);
				mTvCurrent = mTvPayed;
				mTvCurrent.setSelected(true);
				mType = BILL_TYPE.PAYED;
				filterData();
				break;
			case R.id.tv_send:
				if(mTvCurrent != null)
					mTvCurrent.setSelected(false);
				mTvCurrent = mTvSend;
				mTvCurrent.setSelected(true);
				mType = BILL_TYPE.SEND;
				filterData();
				break;
			default:
				break;
		}
	}

	@Override
	protected void initComponents() {
		// From the arguments, so that a fragment the system recreates has its project too.
		mProject = (Project) getArguments().getSerializable("project");
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);

		mTvSend = (TextView) getView().findViewById(R.id.tv_send);
		mTvSend.setSelected(true);
		mTvPayed = (TextView) getView().findViewById(R.id.tv_payed);
		mTvPayed.setSelected(false);

		mTvSend.setText(mTATranslations.getTranslation("facture_statut4", "Envoyées").getValue());
		mTvPayed.setText(mTATranslations.getTranslation("facture_statut5", "Payées").getValue());

		mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
		mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mAdapter = new CRMClientFactureAdapter(getContext(), mArrayData);

		mListItems.setAdapter(mAdapter);
		mAdapter.setItemListener(new CRMClientFactureAdapter.IOnItemClicklistener() {

			@Override
			public void onItemClick(int position) {

				// The position is looked up in mArrayData, so it matches the row only while the
				// adapter shows that list in that order.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mArrayData.get(position).getUrl()));
				startActivity(browserIntent);

			}
		});

		// Starts on the sent tab, matching the selected states set above.
		mTvCurrent = mTvSend;
		mTvCurrent.setSelected(true);
		mType = BILL_TYPE.SEND;

		// Differing versions mean the local table may be stale, so bills are fetched and the list
		// waits for onConnectionSuccess.
		if(mProject.getBillVersion()!= mProject.getOldBillVersion()){
			mDialog.show();
			new GetBillsTask(getActivity(), this, CRMClientConfigsHelper.getInstance().getUserId(), mProject.getId(), mProject.getBillVersion()).execute();
		}else{
			mArrayBills = BillsTableAdapter.getInstance().getByProjectById(mProject.getId());
			// An empty list instead of null lets filterData run and clear the displayed rows.
			if(mArrayBills == null){
				mArrayBills = new ArrayList<Bill>();
			}
			filterData();
		}

	}

	public void filterData(){
		// Until bills have been loaded, mArrayBills is null and the list is left unchanged.
		if(mArrayBills != null){
			mArrayData.clear();

			if(mType == BILL_TYPE.SEND){
				for(Bill b : mArrayBills){
					if(b.getStatus() == 4)
						mArrayData.add(b);
				}
			}else{
				for(Bill b : mArrayBills){
					if(b.getStatus() == 5)
						mArrayData.add(b);
				}
			}

			mAdapter.replaceData(mArrayData);
			// Scrolls to the last row; skipped on an empty list, where size - 1 would be -1.
			if(mArrayData.size()>0)
				mListItems.scrollToPosition(mArrayData.size() - 1);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void addListener() {
		mTvSend.setOnClickListener(this);
		mTvPayed.setOnClickListener(this);
	}

	@Override
	public void onConnectionOpen(BaseTask task) {

	}

	@Override
	public void onConnectionSuccess(BaseTask task, Object result) {
		// An IllegalArgumentException anywhere in this block is caught and ignored, skipping any
		// remaining steps.
		try{
			if(mDialog.isShowing())
				mDialog.dismiss();

			if(task instanceof GetBillsTask){
				mArrayBills = BillsTableAdapter.getInstance().getByProjectById(mProject.getId());
				if(mArrayBills == null){
					mArrayBills = new ArrayList<Bill>();
				}
				filterData();
				// Recording the fetched version on the project makes a later initComponents on the
				// same project read the local table instead of fetching.
				mProject.setOldBillVersion(mProject.getBillVersion());

				// Asks HomeFragment listeners to reload after the bills change.
				getActivity().sendBroadcast(new Intent(HomeFragment.ACTION_RELOAD_DATA));
			}

		}
		catch(IllegalArgumentException e){}
	}

	@Override
	public void onConnectionError(BaseTask task, Exception e) {
		// The dialog is dismissed for any failed task, but the network error is shown only for
		// GetBillsTask, and this needs the host activity to be a BaseActivity.
		mDialog.dismiss();
		if(task instanceof GetBillsTask){
			((BaseActivity) getActivity()).showNetworkError();
		}
	}

}
