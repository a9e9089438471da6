/*
 * Shows a grid of home-tab items for one home id, with the column count read from stored configs.
 * loadData sizes the grid and asks ConfigsWSControl for the tab. On success the parsed items
 * replace this home's rows in HomeTabItemTableAdapter and fill the grid. On failure the cached
 * rows are laid out by their stored positions instead. Both paths end in setAdapter, which asks
 * the hosting DashboardFragmentActivity for each item's logo before binding the adapter.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.adapters.HomeTabAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.HomeTabItemTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.HomeTabItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends BaseFragment implements
		WebServiceCommunicatorListener {
	private GridView mGridView;
	private HomeTabItemTableAdapter mTableAdapter;
	private List<HomeTabItem> mItems;
	private ProgressBar mProgressBar;
	private ConfigsDataHelper mTAConfigs;
	private int mHomeId;
	private SessionManager mSessionManager;

	/**
	 * The home id is kept only in this field, and it keys the config lookup, the web request and
	 * the cached rows.
	 */
	public static HomeTabFragment newInstance(int homeId) {
		HomeTabFragment homeTabFragment = new HomeTabFragment();
		homeTabFragment.mHomeId = homeId;
		return homeTabFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_home, container, false);

		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}
	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());		
		mTableAdapter = new HomeTabItemTableAdapter(getActivity());
		mProgressBar = (ProgressBar) getView()
				.findViewById(R.id.prg_loading);
		mGridView = (GridView) getView().findViewById(R.id.gridView);
	}

	@Override
	protected void addListener() {

	}

	/**
	 * Relies on mTAConfigs, mGridView and mSessionManager being set by initComponents; the
	 * progress bar appears only once the request reports that it is open.
	 */
	public void loadData() {
		initGridView();
		ConfigsWSControl ws = new ConfigsWSControl(getActivity(), this);
		ws.getHomeInternalTab(mSessionManager.getAppCode(),
				mSessionManager.getLanguage(), mHomeId);
	}

	public void initGridView() {
		// The key is built from the home id, so home 2 reads "PlaceHomeNb2" and falls back to 3
		// columns; a non-numeric stored value makes parseInt throw.
		String val = mTAConfigs.getConfig("PlaceHomeNb" + mHomeId, "3");
		int nb = Integer.parseInt(val);
		mGridView.setNumColumns(nb);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		if (flag == WebServiceFlag.GET_HOME_INTERNAL_TAB) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		if (flag == WebServiceFlag.GET_HOME_INTERNAL_TAB) {
			mProgressBar.setVisibility(View.GONE);
			// fall back to the cached items, placed at their stored positions
			try {
				// Builds one blank HomeTabItem per slot up to the last cached item's position,
				// then puts each item with a positive position at index position - 1. Positions 1
				// and 4 give four cells, with slots 2 and 3 blank. An empty cache makes get(-1)
				// throw, the catch swallows it, and the grid is left as it was.
				List<HomeTabItem> list = mTableAdapter.getAll(mHomeId);
				mItems = new ArrayList<HomeTabItem>();
				for (int i = 0; i < list.get(list.size() - 1).getPosition(); i++) {
					mItems.add(new HomeTabItem());
				}
				for (HomeTabItem x : list) {
					if (x.getPosition() > 0) {
						mItems.set(x.getPosition() - 1, x);
					}
				}
				setAdapter(mItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		try {
			if (flag == WebServiceFlag.GET_HOME_INTERNAL_TAB) {
				mProgressBar.setVisibility(View.GONE);
				List<HomeTabItem> list = ConfigsWSControl
						.parseHomeTab(response);
				// Empties this home's stored rows first so that they hold just this response's
				// items, which the error path reads back later.
				mTableAdapter.clear(mHomeId);
				for (HomeTabItem x : list) {
					mTableAdapter.add(x, mHomeId);
				}
				setAdapter(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setAdapter(List<HomeTabItem> list) {
		for(HomeTabItem x : list){
			// The cast requires the fragment to be hosted by DashboardFragmentActivity; items with
			// an empty id get no logo request.
			if(!TextUtils.isEmpty(x.getId())){
				((DashboardFragmentActivity)getActivity()).getLogo(x);	
			}
		}
		mItems = list;
		mGridView.setAdapter(new HomeTabAdapter(getActivity(), mItems));
	}

}
