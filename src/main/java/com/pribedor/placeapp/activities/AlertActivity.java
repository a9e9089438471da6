/*
 * Lets the user choose which alerts the device receives. Settings come from the local alerts
 * table, or, when it is empty, from a web service whose response replaces the table's contents.
 * Only alerts that are not mandatory are listed and can be toggled. Saving sends one request per
 * changed alert, in sequence: mSavingAlert holds the index of the alert in flight, and each
 * successful response stores that alert locally and starts the next. The activity finishes once
 * all changes succeed.
 */
package com.pribedor.placeapp.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.AlertSettingsAdapter;
import com.pribedor.placeapp.controls.db.AlertsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetAlertDeviceWSControl;
import com.pribedor.placeapp.controls.ws.SaveAlertDeviceWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class AlertActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, WebServiceCommunicatorListener {

	public static String rslt = "";
	private LoadingDialog mDialog;
	private AlertsTableAdapter mTableAdapter;

	private ListView mListview;
	private LinearLayout mLnProgressbar;
	private Button mBtnSave = null;

	private SaveAlertDeviceWSControl mSaveAlertDeviceWSControl;
	private GetAlertDeviceWSControl mWsGetAlertDevice;
	/**
	 * A null or empty device id stops the remote fetch of alert settings.
	 */
	private String mDeviceId;

	private List<AlertSetting> mAlertSettings;
	/**
	 * Index into mAlertSettings of the alert whose save request is outstanding; -1 means no save
	 * is in progress.
	 */
	private int mSavingAlert = -1;
	/**
	 * Set to true when a save run starts and cleared when any save response is not ok.
	 */
	private boolean isSavingOk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData reads mBtnSave and mDeviceId, which initComponents assigns, so it must run after
		// those fields are set.
		getData();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_alert;
	}

	@Override
	protected void initComponents() {
		mDeviceId = mSessionManager.getDeviceID();
		mDialog = new LoadingDialog(this);

		mLnProgressbar = (LinearLayout) findViewById(R.id.ln_progressbar);
		mListview = (ListView) findViewById(R.id.lstv);
		mBtnSave = (Button) findViewById(R.id.SAVEALERT);

		mLnProgressbar.setVisibility(View.GONE);
		// Semi-transparent white divider: alpha 0x99 is 153 of 255, about 60% opacity.
		mListview.setDivider(new ColorDrawable(0x99FFFFFF));
		mListview.setDividerHeight(3);

		mBtnSave.setBackgroundDrawable(Utils.generateStalistButton(getColorNav()));

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each translation lookup passes a default text, here the string resource and below the
		// button's layout text.
		Translation t = mTATranslations.getTranslation("manage_alert", getString(R.string.alert_setting));
		setNavTitle(t.getValue());
		t = mTATranslations.getTranslation("save", mBtnSave.getText().toString());
		mBtnSave.setText(t.getValue());
		mBtnSave.setTextColor(getColorNavText());
	}

	@Override
	protected void addListener() {
		mBtnSave.setOnClickListener(this);
		mListview.setOnItemClickListener(this);
	}

	private void getData() {
		mTableAdapter = new AlertsTableAdapter(this);
		List<AlertSetting> allAlertSettings = mTableAdapter.getAlerts();
		mAlertSettings  = new ArrayList<AlertSetting>();
		// With nothing stored locally, the save button stays hidden until a fetched list with at
		// least one optional alert arrives.
		if (allAlertSettings.size() == 0) {
			mBtnSave.setVisibility(View.GONE);
			if (mDeviceId != null && mDeviceId.length() > 0
					&& Utils.isNetworkConnected(this)) {
				mWsGetAlertDevice = new GetAlertDeviceWSControl(this, this);
				mWsGetAlertDevice.getAlertDevice(mSessionManager.getAppCode(),
						mDeviceId, "fr", mSessionManager.getLanguage("fr"));
			}
		} else {
			// Mandatory alerts stay in the table but are not shown, so the user cannot change
			// them.
			for(AlertSetting as : allAlertSettings) {
				if(!as.isObligatoire())
					mAlertSettings.add(as);
			}
			mListview.setAdapter(new AlertSettingsAdapter(this, mAlertSettings, mBtnSave));
			if(mAlertSettings.size() > 0)
				mBtnSave.setVisibility(View.VISIBLE);
			else
				mBtnSave.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_menu:
			finish();
			break;
		case R.id.SAVEALERT:
			saveAlerts();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl cnn, WebServiceCommunicator.WebServiceFlag flag) {
		// The progress view appears only while the list is empty, so existing entries are not
		// covered.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_ALERT_SETTINGS) {
			if(mAlertSettings.size() == 0)
				mLnProgressbar.setVisibility(View.VISIBLE);
			else
				mLnProgressbar.setVisibility(View.GONE);
		} else if (flag == WebServiceCommunicator.WebServiceFlag.SAVE_ALERT_SETTINGS) {
			mDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl cnn, WebServiceCommunicator.WebServiceFlag flag,
			String error) {
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_ALERT_SETTINGS) {
			mLnProgressbar.setVisibility(View.GONE);
		} else {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// A failed save ends the sequence; the remaining changed alerts are not sent.
			mSavingAlert = -1;
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl cnn, WebServiceCommunicator.WebServiceFlag flag,
			String response) {
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_ALERT_SETTINGS) {
			mLnProgressbar.setVisibility(View.GONE);
			if (response != null) {
				try {
					ArrayList<AlertSetting> listAlertSettings = GetAlertDeviceWSControl
							.parseAlertSettings(response);
					mAlertSettings = new ArrayList<AlertSetting>();
					if (listAlertSettings != null) {
						// The table is cleared first so it ends up matching the server's list
						// exactly, with each alert's position passed in.
						mTableAdapter.clearAlerts();
						for (int i = 0; i < listAlertSettings.size(); i++) {
							AlertSetting item = listAlertSettings.get(i);
							mTableAdapter.addAlert(item, i);
							if(!item.isObligatoire())
								mAlertSettings.add(item);
								
						}
					}
					mListview.setAdapter(new AlertSettingsAdapter(this, mAlertSettings, mBtnSave));
					if (mAlertSettings.size() == 0) {
						mBtnSave.setVisibility(View.GONE);
					} else {
						mBtnSave.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {

				}
			}
		} else if (flag == WebServiceCommunicator.WebServiceFlag.SAVE_ALERT_SETTINGS) {
			// Trace with three listed alerts where only 0 and 2 changed: saveAlerts sends alert 0
			// and stops. On success, alert 0 is stored, the index moves to 1, and the loop skips
			// to alert 2 and sends it. The next success stores alert 2 and moves the index to 3,
			// which equals the list size, so the run ends with the success toast and finish.
			if(mSaveAlertDeviceWSControl.isSaveOk(response)) {
				AlertSetting item = mAlertSettings.get(mSavingAlert);
				mTableAdapter.save(item.getId(), item.isSelected());
				mSavingAlert++;
				// Continue with the next changed alert, if any
				for (; mSavingAlert < mAlertSettings.size(); mSavingAlert++) {
					item = mAlertSettings.get(mSavingAlert);
					if (item.isChanged()) {
						mSaveAlertDeviceWSControl = new SaveAlertDeviceWSControl(
								this, this);
						mSaveAlertDeviceWSControl.saveAlert(
								mSessionManager.getAppCode(), mDeviceId,
								item.getId(), item.isSelected(), "fr");
						break;
					}
				}
				if (mSavingAlert >= mAlertSettings.size()) {
					if (mDialog.isShowing())
						mDialog.dismiss();
					mSavingAlert = -1;
					if(isSavingOk) {
						Translation t = mTATranslations.getTranslation("save_good", "Savde successfully!");
						Toast.makeText(this, t.getValue(), Toast.LENGTH_LONG).show();
						finish();
					} else {
						Translation t = mTATranslations.getTranslation("save_no_good", "Saved fail!");
						Toast.makeText(this, t.getValue(), Toast.LENGTH_LONG).show();
					}

				}
			} else {
				// No further request is sent after a rejected save, and mSavingAlert keeps the
				// failed index until the next saveAlerts resets it.
				isSavingOk = false;
				Translation t = mTATranslations.getTranslation("save_no_good", "Saved fail!");
				Toast.makeText(this, t.getValue(), Toast.LENGTH_LONG).show();
			}
			// onConnectionOpen shows the dialog for every save request, so it is dismissed after
			// every response.
			if (mDialog.isShowing())
				mDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels an outstanding alert fetch before the activity is destroyed.
		if (mWsGetAlertDevice != null) {
			mWsGetAlertDevice.cancel();
		}
		super.onDestroy();
	}

	// Sends the changed alerts one at a time; each response triggers the next
	public void saveAlerts() {
		isSavingOk = true;
		// Scanning starts at index 0 and stops at the first changed alert, which is sent alone;
		// the rest follow from onConnectionDone.
		mSavingAlert = 0;
		for (; mSavingAlert < mAlertSettings.size(); mSavingAlert++) {
			AlertSetting item = mAlertSettings.get(mSavingAlert);
			if (item.isChanged()) {
				mSaveAlertDeviceWSControl = new SaveAlertDeviceWSControl(this,
						this);
				mSaveAlertDeviceWSControl.saveAlert(
						mSessionManager.getAppCode(), mDeviceId, item.getId(),
						item.isSelected(), "fr");
				break;
			}
		}
		// When no alert changed, the loop reaches the end without sending anything and the screen
		// simply closes.
		if (mSavingAlert >= mAlertSettings.size()) {
			finish();
		}
	}
}
