/*
 * Shows a scanned card for confirmation, with its title, the user's name and a localized expiry
 * date. Its two buttons hand control back to MembershipBuyCardActivity, one to validate the card
 * and one to return to scanning. setCard must be called before addListener runs; with no card set,
 * addListener sends the activity back to the scan screen instead of filling the views. Both paths
 * cast getActivity() to MembershipBuyCardActivity, so that must be the host.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MembershipBuyCardActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.MCardScan;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class MembershipBuyCardValidateFragment extends BaseFragment implements OnClickListener {

	private Button mBtnValidate, mBtnCancel;
	private TextView mTvTitle, mTvName, mTvExpired;
	
	/**
	 * Set through setCard and read only in addListener, so a card set after addListener has run
	 * does not change what is shown.
	 */
	private MCardScan card;
	/**
	 * The translated "expired" label plus a trailing space, which goes in front of the formatted
	 * date.
	 */
	private String sExpired;
	
	private SessionManager mSessionManager;
	
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_membership_bc_validate, container, false);
		return v;
	}
	
	public void setCard(MCardScan card){
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnValidate){
			((MembershipBuyCardActivity) getActivity()).validateCard();
		}else if(v == mBtnCancel){
			((MembershipBuyCardActivity) getActivity()).showScanFragment();
		}
	}

	@Override
	protected void initComponents() {
		mBtnValidate = (Button) getView().findViewById(R.id.btn_validate);
		mBtnCancel = (Button) getView().findViewById(R.id.btn_cancel);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
		mTvName = (TextView) getView().findViewById(R.id.tv_name);
		mTvExpired = (TextView) getView().findViewById(R.id.tv_expire);
	}
	
	@Override
	protected void addListener() {
		// With no card, no helpers are created and no listeners are attached, so the buttons do
		// nothing if they remain visible.
		if(card != null){
			mTATranslations = TranslationsDataHelper.getInstance(getActivity());
			mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
			mSessionManager = new SessionManager(getActivity());
			
			sExpired = mTATranslations.getTranslation("expired", "Expired").getValue() + " ";
			mBtnValidate.setText(mTATranslations.getTranslation("validate", mBtnValidate.getText().toString()).getValue());
			mBtnCancel.setText(mTATranslations.getTranslation("cancel", mBtnCancel.getText().toString()).getValue());
	        
			String colorNormal = mTAConfigs.getConfig("color_nav", null);
	        String colorPressed = mTAConfigs.getConfig("color_active", null);
	        if(colorNormal != null && colorPressed != null){
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	        		mBtnValidate.setBackground(new IStateListDrawable(colorNormal, colorPressed));
	        		mBtnCancel.setBackground(new IStateListDrawable(colorNormal, colorPressed));
	        	}else{
	        		mBtnValidate.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
	        		mBtnCancel.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
	        	}
	        }
	        String value = mTAConfigs.getConfig("color_nav_text", null);
	        if(value != null){
	        	int color = Color.parseColor("#" + value);
	        	mBtnCancel.setTextColor(color);
	        	mBtnValidate.setTextColor(color);
	        }
	        
	        mTvTitle.setText(card.getTitle());
	        mTvName.setText(mSessionManager.getUserName());
	        SimpleDateFormat mDateFormater;
			// Falls back to "fr" when no language is stored.
			String language = mSessionManager.getLanguage("fr");
			// English puts the full month name first and then the day; every other language puts
			// the day first. Either way the month name is written in that language's locale.
			if("en".equals(language)){
				mDateFormater = new SimpleDateFormat("MMMM/dd/yyyy", new Locale(language));
			}else{
				mDateFormater = new SimpleDateFormat("dd/MMMM/yyyy", new Locale(language));
			}
	        // Date(long) reads getDateExpired() as milliseconds since the epoch.
	        mTvExpired.setText(sExpired + mDateFormater.format(new Date(card.getDateExpired())));
	        
			// Listeners are attached only after every view is filled, at the end of the card
			// branch.
			mBtnCancel.setOnClickListener(this);
			mBtnValidate.setOnClickListener(this);
		}else{
			((MembershipBuyCardActivity) getActivity()).showScanFragment();
		}
	}
}
