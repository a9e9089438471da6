/*
 * Shows place groups from the local places table in a list and opens PlacesActivity for the tapped
 * group. When the table is empty and the device is online, it asks the web service for places and
 * waits for the callbacks. On success it replaces the table contents with the parsed places, then
 * reads the groups back from the table into the list. loadData runs from onActivityCreated and
 * uses the helpers and views that initComponents stores in fields. The web callbacks switch the
 * progress layer and the no-data text.
 */
package com.pribedor.placeapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.PlacesActivity;
import com.pribedor.placeapp.adapters.PlaceGroupsAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.PlacesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

public class PlaceGroupsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		WebServiceCommunicatorListener {

	/**
	 * Activity kept from onAttach so setAdapter can still build its adapter when getActivity()
	 * returns null.
	 */
	private Activity mActivity;

	private ListView mLvItem;

	private View mLayoutProgressBar;

	private TextView mTvNodata;

	/**
	 * Local store that loadData reads and onConnectionDone clears and refills.
	 */
	private PlacesTableAdapter mTableAdapter;

	private ConfigsDataHelper mTAConfigs;

	private PlaceGroupsAdapter mAdapter;

	private GetPlaceWSControl mWSGetPlaces;
	private SessionManager mSessionManager;
	private TranslationsDataHelper mTranslationsDataHelper;

	/**
	 * Translated texts are resolved once in initComponents, with English fallbacks, and reused by
	 * setAdapter and onConnectionError.
	 */
	private String mStringNoItem;
	private String mStringWebConnectFailt;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout holds the list, a progress layer and a no-data text; initComponents looks up
		// all three.
		return inflater.inflate(com.sollatra.cemacsf.R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	protected void initComponents() {
		mLvItem = (ListView) getView().findViewById(com.sollatra.cemacsf.R.id.list);
		mLayoutProgressBar = getView().findViewById(com.sollatra.cemacsf.R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(com.sollatra.cemacsf.R.id.tv_nodata);

		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTableAdapter = new PlacesTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTranslationsDataHelper = TranslationsDataHelper.getInstance(getActivity());

		mWSGetPlaces = new GetPlaceWSControl(getActivity(), this);

		mStringNoItem = mTranslationsDataHelper.getTranslation("no_item", "No data available").getValue();
		mStringWebConnectFailt = mTranslationsDataHelper.getTranslation("web_connexion_problem", "Can't connect to server").getValue();
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	public void loadData() {
		ArrayList<Place> lst = mTableAdapter.getGroupPlaces();
		// A fetch happens only when the table is empty and the network is up. An empty table while
		// offline falls to the else branch, where setAdapter shows the no-item message.
		if (lst.size() == 0 && Utils.isNetworkConnected(getActivity())) {
			// Sync data from internet
			String articleId = mTAConfigs.getConfig("articleid");
			// With no "articleid" config, no request is sent and neither the list nor the no-data
			// text is updated.
			if (articleId != null) {
				// "fr" is both the fallback for the session language and the third argument.
				mWSGetPlaces.getPlace(mSessionManager.getAppCode(), mSessionManager.getLanguage("fr"), "fr");
			}
		} else {
			setAdapter(lst);
		}
	}

	private void setAdapter(ArrayList<Place> mListItem) {
		// An empty list only shows the message and leaves any earlier adapter on the ListView.
		if (mListItem.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mTvNodata.setText(mStringNoItem);
		} else {
			mTvNodata.setVisibility(View.GONE);

			mAdapter = new PlaceGroupsAdapter(getActivity() == null ? mActivity
					: getActivity(), mListItem);
			mLvItem.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
		// mAdapter is only assigned for a non-empty list, so rows exist to click only after a
		// successful setAdapter.
		Place item = mAdapter.getItem(pos);
		Intent i = new Intent(getActivity(), PlacesActivity.class);
		i.putExtra("group_id", item.getGroupID());
		i.putExtra("title", item.getGroupTitle());
		getActivity().startActivity(i);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag method) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag method, String err) {
		mLayoutProgressBar.setVisibility(View.GONE);

		// On failure the connection message reuses the no-data text; the list is left as it was.
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setText(mStringWebConnectFailt);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag method, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);

		// Responses for other flags only hide the progress layer.
		if (method == WebServiceCommunicator.WebServiceFlag.GET_PLACE) {
			ArrayList<Place> mLst = GetPlaceWSControl.parsePlaces(response);
			// The table is cleared before inserting, so a repeated fetch replaces the data rather
			// than duplicating it. Each place is passed with its index in the parsed response.
			mTableAdapter.clearPlace();
			for (int i = 0; i < mLst.size(); i++) {
				Place item = mLst.get(i);
				mTableAdapter.addPlace(item, i);
			}
			// Groups are re-read from the table rather than taken from mLst, so the list shows the
			// table's grouped view.
			setAdapter(mTableAdapter.getGroupPlaces());
		}
	}
}
