/*
 * Shows the coupons of the article whose id is stored under the "articleid" config key, in a list.
 * It reads them from the local coupons table first and calls the coupons web service only when the
 * table has none and the device is online. A downloaded list replaces that article's stored
 * coupons, keeping the received order, and then fills the list. The web-service callbacks switch
 * between the progress bar, the list and the message text, and tapping a row opens the detail
 * screen with the whole list.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.CouponsAdapter;
import com.pribedor.placeapp.controls.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetCouponsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, WebServiceCommunicatorListener {
	private View mLayoutProgressBar;
	private TextView mTvNodata;
	private ListView mLvItem;

	/**
	 * The list behind the rows, which is also handed whole to the detail screen, so it must stay
	 * the same list the adapter shows.
	 */
	private List<Coupon> mCoupons;
	private CouponsAdapter mAdapter;

	private CouponsTableAdapter mTableAdapter;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTranslationsDataHelper;
	private GetCouponsWSControl mWSGetCoupons;

	private String mStringNoItem;
	private String mStringWebConnectFailt;

	/**
	 * Set in loadData and read again in onConnectionDone, so a downloaded response is cleared and
	 * stored under the id that was read when the request was made.
	 */
	private long articleID;

	/**
	 * A list set here before loadData(false) runs is shown as is, and neither the table nor the
	 * network is used.
	 */
	public void setCoupons(List<Coupon> items) {
		mCoupons = items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Passing false reuses any list already set through setCoupons; loadData reads fields set
		// in initComponents, so it cannot run before that method.
		loadData(false);
	}

	@Override
	protected void initComponents() {
		mLvItem = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mTableAdapter = new CouponsTableAdapter(getActivity());
		mTranslationsDataHelper = TranslationsDataHelper
				.getInstance(getActivity());
		mWSGetCoupons = new GetCouponsWSControl(getActivity(), this);

		mStringNoItem = mTranslationsDataHelper.getTranslation("no_coupon",
				"No data available").getValue();
		mStringWebConnectFailt = mTranslationsDataHelper.getTranslation(
				"web_connexion_problem", "Can't connect to server").getValue();
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	public void loadData(boolean forceReload) {
		if (mCoupons != null && !forceReload) {
			setAdapter(mCoupons);
		} else {
			// A missing config falls back to "0", so the table is queried for article 0; a value
			// that is not numeric makes parseLong throw NumberFormatException.
			articleID = Long.parseLong(mTAConfigs.getConfig("articleid", "0"));
			mCoupons = mTableAdapter.getCoupons(articleID);
			// An empty table while offline goes to setAdapter, which shows the "no coupon" text; a
			// non-empty table is shown without any network call.
			if (mCoupons.size() == 0 && Utils.isNetworkConnected(getActivity())) {
				String funSportId = mTAConfigs.getConfig("articleid");
				// The key is read again with no default, so when it was never stored no request is
				// sent and nothing is displayed.
				if (funSportId != null)
					mWSGetCoupons.getCoupons(articleID, "fr");
			} else {
				setAdapter(mCoupons);
			}
		}
	}

	private void setAdapter(List<Coupon> items) {
		// An empty list only shows the message and leaves any earlier adapter on the ListView; a
		// non-empty list always gets a new adapter.
		if (items.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mTvNodata.setText(mStringNoItem);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mAdapter = new CouponsAdapter(getActivity(), items);
			mLvItem.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent i = new Intent(getActivity(), CouponDetailActivity.class);
		// The host activity must be a BaseActivity, or this cast throws when a row is tapped.
		i.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
		// The whole list goes with the tapped position, so the detail screen can open at that
		// coupon among all the others.
		i.putExtra("items", (Serializable) mCoupons);
		i.putExtra("position", position);
		getActivity().startActivity(i);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		// The message is hidden while loading so it never shows at the same time as the progress
		// bar.
		mLayoutProgressBar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setText(mStringWebConnectFailt);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// Responses with any other flag only hide the progress bar.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_COUPON) {
			ArrayList<Coupon> mLst = mWSGetCoupons.parseCoupons(response);
			// Clearing first means that repeated downloads replace the stored coupons instead of
			// adding copies; the index i is stored with each coupon as its position.
			mTableAdapter.clearCoupons(articleID);
			for (int i = 0; i < mLst.size(); i++) {
				Coupon item = mLst.get(i);
				mTableAdapter.addCoupon(item, articleID, i);
			}
			// keep the clicked list in sync with the displayed one
			mCoupons = mLst;
			setAdapter(mLst);
		}
	}

	@Override
	public void onDestroyView() {
		// Any pending request is cancelled before the view goes away, because its callbacks write
		// to the views held by this fragment.
		if (mWSGetCoupons != null)
			mWSGetCoupons.cancel();
		super.onDestroyView();
	}
}
