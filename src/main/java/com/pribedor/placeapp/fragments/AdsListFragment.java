/*
 * Lists the ads of one sub-theme, reading them first from the local ads table and calling the
 * Annonceo web service only when that cache is empty. A fetched list is parsed, stored with each
 * ad's position, then shown. Tapping an ad opens the detail screen with the whole list and the
 * tapped position. setSubTheme must be called before initComponents, which reads the sub-theme id.
 * onDestroy cancels the web service control.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.AdsItemDetailActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.AdsItemAdapter;
import com.pribedor.placeapp.controls.db.AdsTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment liste des annonces
 * 
 */
public class AdsListFragment extends BaseFragment implements WebServiceCommunicatorListener  {
	
	private SubTheme mTheme;
	private SubTheme mSubTheme;
	private ListView mList;
	private AdsItemAdapter mAdapter;
	private AnnonceoWSControl mWebserviceControls;
	private List<AdsItem> mAdsList;
	private View mProgressBar;
	
	
	public AdsListFragment() {
		super();
	}
	
	public void setTheme(SubTheme theme) {
		this.mTheme = theme;
	}
	
	
	public void setSubTheme(SubTheme subTheme) {
		this.mSubTheme = subTheme;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	
	@Override
	protected void initComponents() {
		mWebserviceControls = new AnnonceoWSControl(getActivity(), this);
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		
		AdsTableAdapter adsTableAdapter = new AdsTableAdapter(getActivity());
		mAdsList = adsTableAdapter.get(mSubTheme.getID());
		
		// Null and empty both count as nothing cached; the adapter is then set only when
		// onConnectionDone arrives.
		if( mAdsList == null || mAdsList.isEmpty() ) {
			mWebserviceControls.getAdsList("YOUR_ANNONCEO_APP_ID", mSubTheme.getID(), "fr");
		} else {
			mAdapter = new AdsItemAdapter(getActivity(), mAdsList, mTheme);
			mList.setAdapter(mAdapter);
		}
		
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(getActivity(), AdsItemDetailActivity.class);
				intent.putExtra("position", position);
				// Passes the full list so the detail screen gets every ad plus the tapped
				// position. The list object must be Serializable at run time for the cast and the
				// extra to work.
				intent.putExtra("ads_list", (Serializable) mAdsList);
				intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onConnectionOpen(BaseWSControl module, WebServiceCommunicator.WebServiceFlag flag) {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * On failure only the spinner is hidden; the list stays without an adapter and nothing is
	 * retried.
	 */
	@Override
	public void onConnectionError(BaseWSControl module, WebServiceCommunicator.WebServiceFlag flag,
			String exception) {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl module, WebServiceCommunicator.WebServiceFlag flag,
			String result) {
		mProgressBar.setVisibility(View.GONE);
		
		// Only the ads-list response is handled; any other flag just hides the spinner.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_ADS_LIST) {
			mAdsList = AnnonceoWSControl.pareAdsList(result);
			AdsTableAdapter tableApdapter = new AdsTableAdapter(getActivity());
			int i = 0;
			for (AdsItem adsItem : mAdsList) {
				// Stores each ad under the current sub-theme id with its index in the response: 0
				// for the first, 1 for the next, and so on.
				tableApdapter.add(adsItem, mSubTheme.getID(), i++);
			}
			mAdapter = new AdsItemAdapter(getActivity(), mAdsList, mTheme);
			mList.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onDestroy() {
		// The control is created only in initComponents, so it is null if the fragment is
		// destroyed before that ran.
		if( mWebserviceControls != null ){
			mWebserviceControls.cancel();
		}
		
		super.onDestroy();
	}

}
