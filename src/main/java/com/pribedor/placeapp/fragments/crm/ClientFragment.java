/*
 * Shows a searchable list of all companies. On each resume, an AsyncTask reads every company off
 * the main thread, builds a new adapter, and applies the current search text to it again. The text
 * watcher filters whichever adapter is current, and does nothing before the first load has set
 * one. Tapping a row passes that company to ClientDetailFragment, which the activity adds over the
 * main frame.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMClientAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class ClientFragment extends BaseFragment {

	private ListView mListView;
	private CRMClientAdapter mAdapter;
	private EditText mEdtSearch;
	private TranslationsDataHelper mTATranslations;
	private LoadingDialog mDialog;
	private View mViewDialogLoading;
	/**
	 * Written by the background task and read in onPostExecute; replaced on every load.
	 */
	private ArrayList<Company> mListData;

	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		((CRMMainActivity) getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity())
				.getTranslation("crm_client_title", "Clients").getValue());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		// Loading overlay shown while the company list is read.
		mViewDialogLoading = getView().findViewById(R.id.view_dialog);
		mListView = (ListView) getView().findViewById(R.id.listItem);
		mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
		mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search")
				.getValue());
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);

	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Load initial data
	 */
	private void loadData() {
		// getData runs asynchronously; the search text is applied once it sets the new adapter.
		getData();
	}

	private void getData() {
		// The table read in doInBackground runs off the main thread; the views are touched only in
		// onPreExecute and onPostExecute, which run on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mViewDialogLoading.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				mListData = CompanyTableAdapter.getInstance(
						IApplication.getInstance()).getAll();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// A new adapter is built on each load, so the search text is applied to it again.
				mAdapter = new CRMClientAdapter(getActivity(), mListData);
				mListView.setAdapter(mAdapter);
				// An empty search box leaves the full list. Otherwise, for example "ab" typed
				// while the list was loading, the filter runs on the new adapter.
				if (mEdtSearch.getText().length() > 0) {
					mAdapter.getFilter().filter(mEdtSearch.getText());
				}
				mViewDialogLoading.setVisibility(View.GONE);
			}
		}.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_clients, container,
				false);
		return v;
	}

	@Override
	protected void addListener() {
		mEdtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text typed before the first load finishes is applied when the load sets the adapter.
				if (mAdapter != null) {
					mAdapter.getFilter().filter(mEdtSearch.getText());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The company comes from mAdapter, the list's data source, and newInstance stores it
			// in the detail fragment's arguments.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((CRMMainActivity) getActivity()).addFragment(
						ClientDetailFragment.newInstance(mAdapter
								.getItem(position)), R.id.frame_main,
						R.anim.trans_right_to_left_in,
						R.anim.trans_right_to_left_out,
						R.anim.trans_left_to_right_in,
						R.anim.trans_left_to_right_out);
			}
		});
	}

}
