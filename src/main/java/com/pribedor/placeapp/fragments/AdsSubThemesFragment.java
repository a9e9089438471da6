/*
 * Lists the sub-themes of one ad theme, reading them from the local sub-themes table and
 * requesting them from the Annonceo web service only when none are stored. Fetched sub-themes are
 * parsed, saved under the theme id with their position, and shown. Tapping one opens
 * AdsListActivity with the theme and the chosen sub-theme. setTheme must be called before
 * initComponents, or nothing is loaded at all.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.AdsListActivity;
import com.pribedor.placeapp.adapters.AdsThemeAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.AdsSubThemesTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Fragment liste des sous thèmes d'une annonce.
 * 
 */
public class AdsSubThemesFragment extends BaseFragment implements WebServiceCommunicatorListener {
	
	private SubTheme mTheme;
	private ListView mList;
	private AdsThemeAdapter mAdapter;
	private AnnonceoWSControl mWebserviceControls;
	private View mProgressBar;
	private SessionManager mSessionManager;
	
	public void setTheme(SubTheme theme) {
		this.mTheme = theme;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	
	@Override
	protected void initComponents() {
		mSessionManager = new SessionManager(getActivity());
		mWebserviceControls = new AnnonceoWSControl(getActivity(), this);
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		 
		// With no theme set, neither the cache nor the network is tried and the list stays empty.
		if (mTheme != null) {
			List<SubTheme> list;
			//Chargé à partir de la base
			list = new AdsSubThemesTableAdapter(getActivity()).getSubThemes(mTheme.getID());
			if( list == null || list.isEmpty() ) {
				// The request passes the session language, defaulting to fr, and a separate fixed
				// fr argument.
				mWebserviceControls.getSubThemeList("YOUR_ANNONCEO_APP_ID", mTheme.getID(), mSessionManager.getLanguage("fr"), "fr" );	
			} else {
				mAdapter = new AdsThemeAdapter(getActivity(), list, mTheme);
				mList.setAdapter(mAdapter);
			}
		}
	}
	
	
	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), AdsListActivity.class);
				intent.putExtra("theme", mTheme);
				// The item comes from mAdapter, which is set only after sub-themes are loaded,
				// either from the cache or from the response.
				intent.putExtra("subTheme", mAdapter.getItem(position));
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

	@Override
	public void onConnectionError(BaseWSControl module, WebServiceCommunicator.WebServiceFlag flag,
			String exception) {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl module, WebServiceCommunicator.WebServiceFlag flag,
			String result) {
		mProgressBar.setVisibility(View.GONE);
		
		// mTheme is non-null here, because this fragment sends the sub-themes request only when a
		// theme was set.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_ADS_SUBTHEMES) {
			List<SubTheme> themes = AnnonceoWSControl.parseSubThemes(result);
			AdsSubThemesTableAdapter tableApdapter = new AdsSubThemesTableAdapter(getActivity());
			
			int i = 0;
			for (SubTheme subTheme : themes) {
				// Each sub-theme is stored under the parent theme id with its index in the
				// response, counting up from 0.
				tableApdapter.addSubTheme(subTheme, mTheme.getID(), i++);
			}
			
			mAdapter = new AdsThemeAdapter(getActivity(), themes, mTheme);
			mList.setAdapter(mAdapter);
		}
	}
	
	
	@Override
	public void onDestroy() {
		// The null check covers a fragment destroyed before initComponents created the control.
		if( mWebserviceControls != null ){
			mWebserviceControls.cancel();
		}
		
		super.onDestroy();
	}

}
