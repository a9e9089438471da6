/*
 * Shows the signed-in user's profile menu, with buttons that open the loyalty, membership and
 * events screens and a button that disconnects, and it fetches the user's QR code in the
 * background. initComponents finds the views, creates the helpers and starts the QR code request.
 * addListener uses those helpers and buttons, so it must run after initComponents; it reads
 * configuration flags, colors and translations and then wires the clicks. The web-service control
 * reports back through the three connection callbacks, which show or dismiss a progress dialog and
 * store the parsed code in the session.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.ProfileEventsActivity;
import com.pribedor.placeapp.activities.ProfileLoyaltyActivity;
import com.pribedor.placeapp.activities.ProfileMembershipActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.LoyaltyProgramTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ProfileWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class DashboardFragment extends BaseFragment implements OnClickListener, WebServiceCommunicatorListener {

	/**
	 * Assigned in initComponents; onClick tells them apart by reference, since this fragment is
	 * the click listener for all four.
	 */
	private Button mBtnLoyalty, mBtnMembership, mBtnEvents, mBtnDisconnect;
	
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;
	
	private SessionManager mSessionManager;
	private ProfileWSControl mWSProfile;
	/**
	 * Created on the first onConnectionOpen that finds no stored QR code and reused after that; it
	 * stays null if a code is already stored.
	 */
	private ProgressDialog mLoadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Passing false for attach leaves adding the view to the container to the fragment
		// manager.
		View v = inflater.inflate(R.layout.fragment_profile_dashboard, container, false);
		return v;
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnLoyalty){
			startActivity(new Intent(getActivity(), ProfileLoyaltyActivity.class));
		}else if(v == mBtnMembership){
			startActivity(new Intent(getActivity(), ProfileMembershipActivity.class));
		}else if(v == mBtnEvents){
			startActivity(new Intent(getActivity(), ProfileEventsActivity.class));
		}else if(v == mBtnDisconnect){
			// Disconnecting writes 0 as the user id, clears the stored loyalty program table, then
			// replaces the page with NotConnectFragment, in that order.
			new SessionManager(getActivity()).setUserID(0L);
			new LoyaltyProgramTableAdapter(getActivity()).clear();
			((BaseFragmentActivity) getActivity()).setNewPage(new NotConnectFragment());
		}
	}

	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());
		
		mBtnLoyalty = (Button) getView().findViewById(R.id.btn_loyalty);
		mBtnMembership = (Button) getView().findViewById(R.id.btn_membership);
		mBtnEvents = (Button) getView().findViewById(R.id.btn_events);
		mBtnDisconnect = (Button) getView().findViewById(R.id.btn_logout);
		
		mWSProfile = new ProfileWSControl(getActivity(), this);
		// The request is sent on every initComponents call, even when a QR code is already stored;
		// only the dialog depends on that check.
		mWSProfile.getQRCode(mSessionManager.getUserID(), "fr");
	}
	
	@Override
	protected void addListener() {
		// Only the exact string "true" shows the button, because equals is case-sensitive: "True",
		// "1" or a missing key (null) all hide it with GONE, so it takes no layout space.
		if("true".equals(mTAConfigs.getConfig("PlaceProgFidelity"))){
			mBtnLoyalty.setText(mTATranslations.getTranslation("menu_loyalty", "Loyalty program").getValue());
		}else{
			mBtnLoyalty.setVisibility(View.GONE);
		}
		if("true".equals(mTAConfigs.getConfig("PlaceProgMember"))){
			mBtnMembership.setText(mTATranslations.getTranslation("menu_membership", "Membership").getValue());
		}else{
			mBtnMembership.setVisibility(View.GONE);
		}
		if("true".equals(mTAConfigs.getConfig("PlaceProgEvent"))){
			mBtnEvents.setText(mTATranslations.getTranslation("menu_my_events", "My events").getValue());
		}else{
			mBtnEvents.setVisibility(View.GONE);
		}
		
		// Both colors must be configured; if either is missing, every button keeps its layout
		// background.
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
        String colorPressed = mTAConfigs.getConfig("color_active", null);
        if(colorNormal != null && colorPressed != null){
        	// API 16 and above takes this branch, and older versions use setBackgroundDrawable; in
        	// both, each button gets its own IStateListDrawable instance instead of sharing one.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        		mBtnLoyalty.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
    			mBtnMembership.setBackground(new IStateListDrawable(colorNormal, colorPressed));
    			mBtnEvents.setBackground(new IStateListDrawable(colorNormal, colorPressed));
    			mBtnDisconnect.setBackground(new IStateListDrawable(colorNormal, colorPressed));
    		}else{
    			mBtnLoyalty.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
    			mBtnMembership.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
    			mBtnEvents.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
    			mBtnDisconnect.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
    		}
        }
        String value = mTAConfigs.getConfig("color_nav_text", null);
        if(value != null){
        	// The config holds the hex digits without '#', so "FF0000" becomes "#FF0000";
        	// Color.parseColor throws IllegalArgumentException on a malformed value, and nothing
        	// here catches it.
        	int color = Color.parseColor("#" + value);
        	mBtnLoyalty.setTextColor(color);
    		mBtnMembership.setTextColor(color);
    		mBtnEvents.setTextColor(color);
    		mBtnDisconnect.setTextColor(color);
        }
        mBtnDisconnect.setText(mTATranslations.getTranslation("disconnect", "Disconnect").getValue());
        ((TextView) getView().findViewById(R.id.tv_login_msg)).setText(
        		mTATranslations.getTranslation("connected_text", "Vous pouvez utiliser toutes les sections").getValue());
        
		// Listeners are attached after texts and visibility are set; a button hidden with GONE
		// keeps its listener but cannot be tapped.
		mBtnLoyalty.setOnClickListener(this);
		mBtnMembership.setOnClickListener(this);
		mBtnEvents.setOnClickListener(this);
		mBtnDisconnect.setOnClickListener(this);
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// The dialog is shown only while no QR code is cached, whether it is null or empty, so a
		// user who already has a code sees no spinner.
		if(mSessionManager.getUserQRCode() == null || mSessionManager.getUserQRCode().length() == 0){
			if(mLoadingDialog == null)mLoadingDialog = new ProgressDialog(getActivity());
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		if(mLoadingDialog != null && mLoadingDialog.isShowing())mLoadingDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		if(mLoadingDialog != null && mLoadingDialog.isShowing())mLoadingDialog.dismiss();
		// A null response leaves the stored QR code as it was; otherwise the parsed value
		// overwrites it.
		if(response != null){
			String qrCode = mWSProfile.parseQRCode(response);
			mSessionManager.setUserQRCode(qrCode);
		}
	}

}
