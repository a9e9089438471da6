/*
 * Lists the gifts of the user's stored loyalty program, fetched from a web service. initComponents
 * looks up the program by user ID and calls getData, which sends the request through
 * LoyaltyWSControl with this activity as listener. The connection callbacks then switch between
 * progress bar, gift list and no-data text. A done response flagged GET_LOYALTY_GIFT is parsed and
 * handed to setAdapter, while an error turns the no-data text into a tap-to-retry control. The
 * pending request is cancelled in onDestroy.
 */
package com.pribedor.placeapp.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.LoyaltyGiftAdapter;
import com.pribedor.placeapp.controls.db.LoyaltyProgramTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.LoyaltyWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyGift;
import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class LoyaltyViewGiftActivity extends BaseActivity implements
		WebServiceCommunicatorListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private LinearLayout mLnProgressbar;
	private ListView mLstView;
	private TextView mTvNodata;
	private LoyaltyProgramTableAdapter mTALoyalProgram;
	private LoyaltyWSControl mWSLoyalty;
	private LoyaltyGiftAdapter mAdapter;
	private LoyaltyProgram loyal;

	@Override
	protected int initLayout() {
		return R.layout.activity_loyalty_view_gift;
	}

	@Override
	protected void initComponents() {
		mTALoyalProgram = new LoyaltyProgramTableAdapter(this);
		// The program row is looked up by the session user ID; without one there is no program ID
		// to request gifts for, so the activity closes before any call is made.
		loyal = mTALoyalProgram.getItem(mSessionManager.getUserID());
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);
		mLstView = (ListView) findViewById(R.id.list);
		mLnProgressbar = (LinearLayout) findViewById(R.id.ln_progressbar);
		if (loyal == null) {
			finish();
		} else {
			setNavTitle(mTATranslations.getTranslation("menu_loyalty",
					"Loyalty program").getValue());
			mTvNodata.setText(mTATranslations.getTranslation("no_item",
					"No Items").getValue());
			mTvNodata.setTextColor(getTextColor());
			String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
			showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			getData();
		}
	}

	@Override
	protected void addListener() {
		mLstView.setOnItemClickListener(this);
	}

	public void onBack(View v) {
		finish();
	}

	public void onViewGift(View v) {

	}

	public void onShowMyQRCode(View v) {

	}

	public void getData() {
		// The retry listener is cleared first so taps on the no-data text during a pending request
		// start no second one; setError sets it again after a failure.
		mTvNodata.setOnClickListener(null);
		if (mWSLoyalty == null) {
			// The control is created once and reused for retries, with this activity receiving all
			// of its connection callbacks.
			mWSLoyalty = new LoyaltyWSControl(this, this);
		}
		mWSLoyalty.getLoyaltyGifts(mSessionManager.getAppCode(), loyal.getID(), "fr");
	}

	private void setError(String error) {
		mLstView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}

	private void setAdapter(ArrayList<LoyaltyGift> lstItem) {
		mLnProgressbar.setVisibility(View.GONE);
		// Null and empty lists both end in the no-data state, and the adapter reference is dropped
		// so it does not outlive the list it was built for.
		if (lstItem != null && lstItem.size() > 0) {
			mAdapter = new LoyaltyGiftAdapter(this, loyal.getID(), lstItem);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/* WebService */

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		// Each request start hides both list and no-data text, so only the progress bar shows
		// until onConnectionDone or onConnectionError.
		if (mLnProgressbar.getVisibility() == View.GONE)
			mLnProgressbar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
		mLstView.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLnProgressbar.setVisibility(View.GONE);
		setError(error);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		// Only gift responses are parsed here; done callbacks with any other flag leave the views
		// unchanged.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_GIFT) {
			ArrayList<LoyaltyGift> lst = mWSLoyalty.parseLoyaltyGifts(response);
			setAdapter(lst);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the no-data text triggers a retry, and only after setError has attached this
		// listener to it.
		if (v == mTvNodata) {
			getData();
		}
	}

	@Override
	protected void onDestroy() {
		if (mWSLoyalty != null) {
			// The pending request is cancelled and the control released when the activity is
			// destroyed.
			mWSLoyalty.cancel();
			mWSLoyalty = null;
		}
		super.onDestroy();
	}
}
