/*
 * Shows a searchable list of all contacts. Each resume reloads every contact off the main thread,
 * builds a new adapter, and applies any search text already typed. The text watcher filters the
 * current adapter once a load has set it. Tapping a row reads that contact again by id and opens
 * ContactDetailFragment with the result.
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
import com.pribedor.placeapp.adapters.crm.CRMContactAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class ContactsFragment extends BaseFragment {

	private ListView mListView;
	private CRMContactAdapter mAdapter;
	private EditText mEdtSearch;
	private TranslationsDataHelper mTATranslations;
	
	private LoadingDialog mDialog;
	private View mViewDialogLoading;
	/**
	 * Written by the background task and read in onPostExecute; replaced on every load.
	 */
	private ArrayList<Contact> mListData;

	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		((CRMMainActivity) getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity())
				.getTranslation("crm_client_title", "Contacts").getValue());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		// Loading overlay shown while the contact list is read.
		mViewDialogLoading = getView().findViewById(R.id.view_dialog);
		mListView = (ListView) getView().findViewById(R.id.listItem);
		mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
		mEdtSearch.setHint(mTATranslations.getTranslation("search","Search").getValue());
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
		// As in the client list, the search text is applied once getData sets the new adapter.
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reuses the client list layout, so the ids view_dialog, listItem and edt_search match
		// those found in initComponents.
		View v = inflater.inflate(R.layout.fragment_crm_clients, container, false);
		return v;
	}

	private void getData() {
		// The table read in doInBackground runs off the main thread; the views are touched only in
		// onPreExecute and onPostExecute, on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mViewDialogLoading.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				mListData = ContactTableAdapter.getInstance(IApplication.getInstance()).getAll();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				mAdapter = new CRMContactAdapter(getActivity(), mListData);
				mListView.setAdapter(mAdapter);
				// A non-empty search box, such as text typed during loading, filters the freshly
				// built adapter.
				if(mEdtSearch.getText().length() > 0) {
					mAdapter.getFilter().filter(mEdtSearch.getText());
				}
				mViewDialogLoading.setVisibility(View.GONE);
			}
		}.execute();
	}

	@Override
	protected void addListener() {
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Null until the first load finishes; text typed earlier is applied when getData
				// sets the adapter.
				if(mAdapter != null){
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

			// The tapped row supplies only the id. The contact is read again through
			// getContactById, and that object, not the row's, goes to the detail fragment.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((CRMMainActivity) getActivity()).addFragment(
						ContactDetailFragment.newInstance(ContactTableAdapter.getInstance(IApplication.getInstance())
								.getContactById(mAdapter.getItem(position).getId())),
								R.id.frame_main, R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out,
										R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
			}
		});
	}

}
