/*
 * Runs a registration form: a tap on the register button checks that the email is filled in and,
 * if a zip code is also given, asks the profile web service for the cities matching that zip in
 * "fr". The city reply comes back in onConnectionDone and picks the city ID: one city registers at
 * once, several open a picker, and none registers with "0". A successful register reply sets
 * RESULT_OK and closes the host activity. A loading dialog is shown while each request runs and is
 * closed when the request ends or fails.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ProfileWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.City;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * NewApi is suppressed because the only newer call, setBackground, sits behind an SDK_INT check in
 * addListener.
 */
@SuppressLint("NewApi")
public class RegisterFragment extends BaseFragment implements OnClickListener, WebServiceCommunicatorListener {

	/**
	 * At most one loading dialog exists, because onConnectionOpen closes any earlier one before it
	 * makes a new one.
	 */
	private LoadingDialog mDialog;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	private EditText mEdtEmail, mEdtFirstName, mEdtLastName;
	private EditText mEdtZip;
	private Button mBtnRegister;
	/**
	 * Kept as a field so the picker's click listener can look up the chosen city by its position
	 * after onConnectionDone returns.
	 */
	private ArrayList<City> lstCity;
	/**
	 * Created on the first register tap; register() and onConnectionDone use it without a null
	 * check, which works because requests only start from onClick.
	 */
	private ProfileWSControl mWSProfile;
	private SessionManager mSessionManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_profile_register, container, false);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The email is checked first; if it is present but the zip is empty, no request is sent
		// and nothing else happens.
		if (v == mBtnRegister) {
			if (mWSProfile == null) {
				mWSProfile = new ProfileWSControl(getActivity(), this);
			}
			String email = mEdtEmail.getText().toString().trim();
			if (email == null || TextUtils.isEmpty(email)) {// Email is required
				MessageManager.showToast(getActivity(), mTATranslations.getTranslation("alert_email", "Please input the email").getValue());
			} else {
				String zip = mEdtZip.getText().toString().trim();
				if (zip != null && zip.length() > 0) {
					// The reply arrives later in onConnectionDone with the GET_PROFILE_CITY flag,
					// not as a return value.
					mWSProfile.getProfileCities("fr", zip);
				}
			}
		}
	}

	/**
	 * Reads the fields when it is called, which may be after the user picks from the city dialog,
	 * so any edits made meanwhile are sent. First and last name may be empty.
	 */
	public void register(String cityID) {
		String firstName, lastName, email;
		firstName = mEdtFirstName.getText().toString().trim();
		lastName = mEdtLastName.getText().toString().trim();
		email = mEdtEmail.getText().toString().trim();
		// Checks the email again because the user may have cleared it while the city request or
		// picker was open.
		if (email != null && email.length() > 0) {
			mWSProfile.register(mSessionManager.getAppCode(), firstName, lastName, email, cityID, "fr");
		}
	}

	@Override
	protected void initComponents() {
		// getView() is non-null only after onCreateView has inflated the layout.
		mBtnRegister = (Button) getView().findViewById(R.id.btn_register);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		mEdtFirstName = (EditText) getView().findViewById(R.id.edt_first_name);
		mEdtLastName = (EditText) getView().findViewById(R.id.edt_last_name);
		mEdtZip = (EditText) getView().findViewById(R.id.edt_zip);
	}

	@Override
	protected void addListener() {
		// Uses the widgets found in initComponents; each current text or hint is passed as the
		// fallback when no translation exists.
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mBtnRegister.setText(mTATranslations.getTranslation("register", mBtnRegister.getText().toString()).getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
		mEdtFirstName.setHint(mTATranslations.getTranslation("your_firstname", mEdtFirstName.getHint().toString()).getValue());
		mEdtLastName.setHint(mTATranslations.getTranslation("your_lastname", mEdtLastName.getHint().toString()).getValue());
		mEdtZip.setHint(mTATranslations.getTranslation("your_zip", mEdtZip.getHint().toString()).getValue());

		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);

		// Both colors are needed, because the drawable takes the normal color and the pressed
		// color together.
		if (colorNormal != null && colorPressed != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnRegister.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnRegister.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		String value = mTAConfigs.getConfig("color_nav_text", null);
		if (value != null) {
			// The config holds the color without '#', so "FF0000" becomes "#FF0000" before it is
			// parsed.
			int color = Color.parseColor("#" + value);
			mBtnRegister.setTextColor(color);
		}
		mBtnRegister.setOnClickListener(this);

	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoadingDialog(getActivity());
		// The dialog can't be cancelled, so the user waits until the request finishes or fails.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		// A failed request only closes the dialog; the user sees no message.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (flag == WebServiceFlag.GET_PROFILE_CITY) {
			lstCity = mWSProfile.parseCity(response);
			if (lstCity != null && !lstCity.isEmpty()) {
				// Example: one city registers with its ID at once; three cities fill a three-title
				// list, and tapping the second sends lstCity.get(1).getID().
				if (lstCity.size() == 1) {
					register(lstCity.get(0).getID());
				} else {
					String[] items = new String[lstCity.size()];
					for (int i = 0; i < lstCity.size(); i++) {
						items[i] = lstCity.get(i).getTitle();
					}
					AlertDialog.Builder mAlert = new AlertDialog.Builder(getActivity());
					mAlert.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							register(lstCity.get(which).getID());
						}
					});
					mAlert.show();
				}
			} else {
				// With no matching city, registration still runs, using the city ID "0".
				register("0");
			}
		} else if (flag == WebServiceFlag.REGISTER) {
			// On success the caller gets RESULT_OK; on failure the form stays open for another
			// try.
			boolean mParse = mWSProfile.parseRegister(response);
			if (mParse) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}
}
