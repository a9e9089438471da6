/*
 * Lets the user type a code, checks it through DemoWSControl, and on success switches the app to
 * the app code and language returned by the server. A second button switches back to
 * "YOUR_APP_CODE" with French, and it is hidden when that code is already active. Every switch
 * first asks for confirmation. It then resets all stored version counters and session ids, wipes
 * the database through ContentProviderDB, starts SplashActivity and finishes the current activity.
 * Labels come from translations, with the layout text or a built-in English string as fallback,
 * and button colours come from config values.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ContentProviderDB;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.DemoWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

public class DemoFragment extends BaseFragment implements View.OnClickListener,
		WebServiceCommunicatorListener {

	private EditText mEdtCode;
	private Button mBtnConnect, mBtnReturnToMainApp;

	private ProgressDialog mSaveDialog;
	/**
	 * Created in onCreate, so it already exists when the web-service callbacks show or dismiss it.
	 */
	private LoadingDialog mLoadingDialog;

	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	private SessionManager mSessionManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingDialog = new LoadingDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_demo, container, false);
		return v;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());

		mEdtCode = (EditText) getView().findViewById(R.id.edt_entercode);
		mBtnConnect = (Button) getView().findViewById(R.id.btn_connect);
		mBtnReturnToMainApp = (Button) getView().findViewById(R.id.btn_return);
		mSaveDialog = new ProgressDialog(getActivity());
		mSaveDialog.setCancelable(false);
		mSaveDialog.setMessage(mTATranslations.getTranslation("saving",
				"Saving").getValue());
		// The text from the layout is the fallback, so the button keeps its layout label when no
		// "connect" translation exists.
		mBtnConnect.setText(mTATranslations.getTranslation("connect",
				mBtnConnect.getText().toString()).getValue());
		mBtnReturnToMainApp.setText(mTATranslations.getTranslation(
				"return_main_app", mBtnReturnToMainApp.getText().toString())
				.getValue());

		// Both colours must be configured; if either one is missing, both buttons keep their
		// default background.
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		if (colorNormal != null && colorPressed != null) {
			// setBackground exists only from Jelly Bean, so older systems use
			// setBackgroundDrawable; each button gets its own drawable instance in both branches.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnConnect.setBackground(new IStateListDrawable(colorNormal,
						colorPressed));
				mBtnReturnToMainApp.setBackground(new IStateListDrawable(
						colorNormal, colorPressed));
			} else {
				mBtnReturnToMainApp
						.setBackgroundDrawable(new IStateListDrawable(
								colorNormal, colorPressed));
				mBtnConnect.setBackgroundDrawable(new IStateListDrawable(
						colorNormal, colorPressed));
			}
		}

		TextView tvEnterCode = (TextView) getView().findViewById(
				R.id.tv_entercode);
		// The host activity must be a BaseActivity to supply the text colour.
		tvEnterCode.setTextColor(((BaseActivity) getActivity()).getTextColor());
		tvEnterCode.setText(mTATranslations.getTranslation("entrer_code",
				"Enter the code").getValue());

		// The config stores the colour without its "#", so "FFFFFF" is parsed as "#FFFFFF"; a
		// malformed value makes Color.parseColor throw IllegalArgumentException.
		String value = mTAConfigs.getConfig("color_nav_text", null);
		if (value != null) {
			int color = Color.parseColor("#"+value);
			mBtnConnect.setTextColor(color);
			mBtnReturnToMainApp.setTextColor(color);
		}
		
		// Returning to the main app only makes sense when another code is active, so the button is
		// hidden when the main code is already set.
		if ("YOUR_APP_CODE".equals(mSessionManager.getAppCode())) {
			mBtnReturnToMainApp.setVisibility(View.GONE);
		}
	}

	@Override
	protected void addListener() {
		mBtnConnect.setOnClickListener(this);
		mBtnReturnToMainApp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect:
			// The code is trimmed, so input made only of spaces counts as empty and shows the
			// toast instead of sending a request; each valid click creates a new DemoWSControl
			// that reports back to this fragment.
			if (mEdtCode.getText().toString().trim().length() > 0) {
				new DemoWSControl(getActivity(), this).checkCode(mEdtCode
						.getText().toString().trim());
			} else {
				Toast.makeText(
						getActivity(),
						mTATranslations.getTranslation("alert_code",
								"Please enter the code").getValue(),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_return:
			// Goes through the same confirmation and reset as a validated code, with the fixed
			// main code and French.
			switchAppCode("YOUR_APP_CODE", "fr");
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		mLoadingDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		// A failed request only closes the loading dialog; no message is shown to the user.
		mLoadingDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLoadingDialog.dismiss();
		// A null pair means the code was rejected; otherwise first holds the language and second
		// the app code, which is why they are passed to switchAppCode in swapped order.
		Pair<String, String> code = DemoWSControl.getCode(response);
		if (code == null) {
			Toast.makeText(
					getActivity(),
					mTATranslations.getTranslation("wrong_code", "Wrong code")
							.getValue(), Toast.LENGTH_LONG).show();
		} else {
			switchAppCode(code.second, code.first);
		}
	}

	/**
	 * Nothing is changed until the user presses the positive button; the dialog cannot be
	 * dismissed in any other way because it is not cancelable.
	 */
	public void switchAppCode(final String appCode, final String language) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		String text = mTATranslations.getTranslation("confirm_choose",
				"Confirm your choice?").getValue();
		dialog.setMessage(text);
		dialog.setCancelable(false);
		text = mTATranslations.getTranslation("continue", "Continue")
				.getValue();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// reset all cached versions so the new app's data is reloaded
						mSessionManager.setStoreVersion(1, 0);
						mSessionManager.setStoreVersion(2, 0);
						mSessionManager.setStoreVersion(3, 0);
						mSessionManager.setStoreVersion(4, 0);
						mSessionManager.setStoreVersion(5, 0);
						mSessionManager.setStoreVersion(6, 0);
						mSessionManager.setStoreVersion(7, 0);
						mSessionManager.setStoreVersion(8, 0);
						mSessionManager.setStoreVersion(9, 0);
						mSessionManager.setStoreVersion(10, 0);
						mSessionManager.setAlertVersion(0);
						mSessionManager.setAnnonceVersion(0);
						mSessionManager.setAppVersion(0);
						mSessionManager.setCouponVersion(0);
						mSessionManager.setEventVersion(0);
						mSessionManager.setGalleryVersion(0);
						mSessionManager.setMyContactVersion(0);
						mSessionManager.setNewVersion(0);
						mSessionManager.setPlaceVersion(0);
						mSessionManager.setVideoVersion(0);

						// An empty or null language from the server falls back to "fr".
						mSessionManager.setAppCode(appCode);
						mSessionManager.setLanguage(TextUtils
								.isEmpty(language) ? "fr" : language);
						// The member ids and the loaded flag are reset along with the versions, so
						// no state from the previous app code carries over.
						mSessionManager.setIntranetMemberID(0);
						mSessionManager.setMaintenanceManagerID(0);
						mSessionManager.setLoaded(false);

						// The data is wiped before SplashActivity starts, so the splash screen
						// begins from an empty database under the new code.
						ContentProviderDB.clearAllData(getActivity());
						Intent intent = new Intent(getActivity(),
								SplashActivity.class);
						getActivity().startActivity(intent);
						// The caller receives RESULT_OK, and this activity is finished so it
						// cannot be returned to.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				});

		text = mTATranslations.getTranslation("cancel", "Cancel").getValue();
		// The negative button does nothing itself; AlertDialog closes the dialog when any of its
		// buttons is pressed.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.show();
	}
}
