/*
 * Shows two buttons to a user who is not signed in; each one opens ProfileActivity, and a
 * successful result sends the host dashboard to the section it currently has selected.
 * initComponents looks up the buttons. addListener then styles them from the translation and
 * config helpers and registers this fragment as their shared click listener, so it needs
 * initComponents to have run first. onClick and onActivityResult are tied together by request
 * codes 1 and 2. Both codes lead to the same branching on the dashboard's current menu id.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.ProfileActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

/**
 * Lint's API-level warnings are suppressed because addListener calls setBackground, which only
 * runs behind an SDK_INT check.
 */
@SuppressLint("NewApi")
public class NotConnectFragment extends BaseFragment implements View.OnClickListener {

	/** The m TA translations */
	private TranslationsDataHelper mTATranslations;

	/** The m TA configs */
	private ConfigsDataHelper mTAConfigs;

	/** The m Btn already register */
	private Button mBtnAlreadyRegister;

	/** The m Btn new */
	private Button mBtnNew;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_profile, container, false);
		return v;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the clicked view is compared by reference against
		// the stored buttons to tell them apart.
		if (v == mBtnAlreadyRegister) {
			Intent i = new Intent(getActivity(), ProfileActivity.class);
			i.putExtra("_fragment", 0);
			// The host must be a BaseActivity for this cast; the two branches differ only in the
			// "_fragment" extra (0 or 1) and the request code (1 or 2).
			i.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
			startActivityForResult(i, 1);
		} else if (v == mBtnNew) {
			Intent i = new Intent(getActivity(), ProfileActivity.class);
			i.putExtra("_fragment", 1);
			i.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
			startActivityForResult(i, 2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Menu 25 is membership, menu 24 is loyalty
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The host must be a DashboardFragmentActivity here. Any result other than RESULT_OK,
			// or any other request code, leaves the screen unchanged.
			if (((DashboardFragmentActivity) getActivity()).getCurrentMenuId() == 25) {
				((DashboardFragmentActivity) getActivity()).showMembership();
			} else if (((DashboardFragmentActivity) getActivity()).getCurrentMenuId() == 24) {
				((DashboardFragmentActivity) getActivity()).showFidelity();
			} else {
				((DashboardFragmentActivity) getActivity()).showProfile();
			}

		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if (((DashboardFragmentActivity) getActivity()).getCurrentMenuId() == 25) {
				((DashboardFragmentActivity) getActivity()).showMembership();
			} else if (((DashboardFragmentActivity) getActivity()).getCurrentMenuId() == 24) {
				((DashboardFragmentActivity) getActivity()).showFidelity();
			} else {
				((DashboardFragmentActivity) getActivity()).showProfile();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.fragments.BaseFragment#initComponents()
	 */
	@Override
	protected void initComponents() {

		// getView() only returns the layout after onCreateView has returned it, so this must run
		// after the view exists.
		mBtnAlreadyRegister = (Button) getView().findViewById(R.id.btn_already_registered);
		mBtnNew = (Button) getView().findViewById(R.id.btn_new);
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.fragments.BaseFragment#addListener()
	 */ 
	@Override
	protected void addListener() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		// The text already set in the layout is passed as the fallback, so the button keeps it
		// when no translation is stored for the key.
		mBtnAlreadyRegister.setText(mTATranslations.getTranslation("already_register", mBtnAlreadyRegister.getText().toString()).getValue());
		mBtnNew.setText(mTATranslations.getTranslation("new_user", mBtnNew.getText().toString()).getValue());

		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// Both colors are required; if either config value is missing the buttons keep their
		// layout backgrounds.
		if (colorNormal != null && colorPressed != null) {
			// setBackground exists from API 16 (JELLY_BEAN); older devices use
			// setBackgroundDrawable. Each button gets its own drawable instance so that the two do
			// not share one drawable's pressed state.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnAlreadyRegister.setBackground(new IStateListDrawable(colorNormal, colorPressed));
				mBtnNew.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnAlreadyRegister.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnNew.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		String value = mTAConfigs.getConfig("color_nav_text", null);
		if (value != null) {
			// The config stores the color without '#', so "FF0000" becomes "#FF0000" before
			// parsing; a malformed value makes parseColor throw IllegalArgumentException.
			int color = Color.parseColor("#" + value);
			mBtnAlreadyRegister.setTextColor(color);
			mBtnNew.setTextColor(color);
		}

		mBtnAlreadyRegister.setOnClickListener(this);
		mBtnNew.setOnClickListener(this);
	}

}
