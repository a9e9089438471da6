/*
 * Lists the user's events as loyalty gifts, using a LoyaltyWSControl that reports back to this
 * activity through its connection callbacks. The open callback shows the progress bar, and the
 * done callback parses GET_LOYALTY_GIFT results into the list. On error the empty-state text
 * becomes a tap-to-retry control. The control is created lazily and cancelled on destroy.
 */
package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.LoyaltyGiftAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.LoyaltyWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyGift;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class ProfileEventsActivity extends BaseActivity implements WebServiceCommunicatorListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Fixed program ID handed to every LoyaltyGiftAdapter this screen builds.
	 */
	private long loyaltyID = 12;
	private LoyaltyWSControl mWSLoyalty;
	private ListView mLstView;
	private TextView mTvNodata;
	private LoyaltyGiftAdapter mAdapter;
	private LinearLayout mLnProgressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getData dereferences mTvNodata, so initComponents must already have run inside
		// super.onCreate by this point.
		getData();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_loyalty_view_gift;
	}

	@Override
	protected void initComponents() {
		setNavTitle(mTATranslations.getTranslation("menu_my_events", "My events").getValue());
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);
		mTvNodata.setTextColor(getTextColor());
		mLstView = (ListView) findViewById(R.id.list);
		mLnProgressbar = (LinearLayout) findViewById(R.id.ln_progressbar);
		mTvNodata.setText(mTATranslations.getTranslation("no_event", "No Events").getValue());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileEventsActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void addListener() {
		mLstView.setOnItemClickListener(this);
	}

	public void getData() {
		// Removes the retry handler, so taps on the empty-state text do nothing while a new
		// attempt is under way.
		mTvNodata.setOnClickListener(null);
		// Reuses an existing control, so repeated retries never create more than one.
		if (mWSLoyalty==null)
			mWSLoyalty = new LoyaltyWSControl(this, this);
	}
	
	/**
	 * Leaves the progress bar to the caller, and onConnectionError hides it first. Tapping the
	 * message afterwards reaches onClick, which runs getData again.
	 */
	private void setError(String message) {
		mLstView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(message);
		mTvNodata.setOnClickListener(this);
	}

	private void setAdapter(ArrayList<LoyaltyGift> lstItem) {
		mLnProgressbar.setVisibility(View.GONE);
		// Null and empty lists both fall through to the empty-state text.
		if (lstItem != null && lstItem.size() > 0) {
			mAdapter = new LoyaltyGiftAdapter(this, loyaltyID, lstItem);
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
			mAdapter = null;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	public void onBack(View v) {
		finish();
	}

	public void onViewGift(View v) {
		
	}

	public void onShowMyQRCode(View v) {
		
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag wsFlag) {
		// Hides both the list and the message while a request runs, so stale content never shows
		// under the spinner.
		if (mLnProgressbar.getVisibility()==View.GONE)
			mLnProgressbar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
		mLstView.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag wsFlag, String message) {
		mLnProgressbar.setVisibility(View.GONE);
		setError(message);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag wsFlag, String result) {
		// Other flags are ignored, which leaves the progress bar as it is.
		if (wsFlag==WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_GIFT) {
			ArrayList<LoyaltyGift> lst = mWSLoyalty.parseLoyaltyGifts(result);
			setAdapter(lst);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the empty-state text triggers a retry, and only while setError has attached this
		// listener.
		if (v==mTvNodata)
			getData();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending web service work before the views go away, and nulls the field so
		// the control is not reused.
		if (mWSLoyalty!=null){
			mWSLoyalty.cancel();
			mWSLoyalty=null;
		}
		super.onDestroy();
	}
}
