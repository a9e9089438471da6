/*
 * Shows the settings menu as a list: reboot, alert configuration, an optional languages entry and
 * a full data download, each handled by position in onItemClick. The languages entry exists only
 * when config PlaceIsLangue is "true", so positions after it shift by one and onItemClick uses the
 * same check to map position 2. Reboot clears session and stored data and restarts at the splash
 * screen. A language choice that returns RESULT_OK finishes the host activity, and dialogs are
 * dismissed when the view is destroyed.
 */
package com.pribedor.placeapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.AlertActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ContentProviderDB;
import com.pribedor.placeapp.controls.ws.DownloadDataTask;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private ProgressDialog mDownloadDialog;

	private AlertDialog mDialog;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		return v;
	}

	@Override
	protected void initComponents() {

		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mListView = (ListView) getView().findViewById(R.id.lstv);
		mDownloadDialog = new ProgressDialog(getActivity());
		mDownloadDialog.setCancelable(false);
		// One non-cancelable progress dialog is reused for every download started from the menu.
		mDownloadDialog.setMessage(mTATranslations.getTranslation(
				"waiting_during_download", "Downloading...").getValue());
	}

	@Override
	protected void addListener() {
		mListView.setOnItemClickListener(this);
		// Item order matters: onItemClick dispatches on position, so adding or reordering entries
		// must be mirrored there.
		final ArrayList<String> lstItem = new ArrayList<>();
		lstItem.add(mTATranslations.getTranslation("reboot", "Reboot")
				.getValue());
		lstItem.add(mTATranslations.getTranslation("manage_alert",
				"Alert Config").getValue());
		if ("true".equals(mTAConfigs.getConfig("PlaceIsLangue"))) {
			lstItem.add(mTATranslations.getTranslation("language_tab",
					"Languages").getValue());
		}
		lstItem.add(mTATranslations.getTranslation("download_all",
				"Download all datas").getValue());
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, lstItem) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				String color = mTAConfigs.getConfig("color_text");
				if (color != null) {
					TextView mTv = (TextView) v;
					mTv.setTextColor(Color.parseColor("#" + color));
				}
				return v;
			}
		};
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg2) {
		case 0:
			// Any earlier reboot dialog is dismissed first so at most one is open.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

			mDialog = new AlertDialog.Builder(getActivity()).create();
			String text = mTATranslations.getTranslation("reboot", "Reboot")
					.getValue();
			mDialog.setMessage(text);
			mDialog.setCancelable(false);

			text = mTATranslations.getTranslation("continue", "Continue")
					.getValue();
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, text,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDialog.dismiss();
							// Marks the session as not loaded and wipes stored data before
							// relaunching the splash screen, then finishes this activity so the
							// user cannot go back to the cleared state.
							new SessionManager(getActivity()).setLoaded(false);
							ContentProviderDB.clearAllData(getActivity());
							Intent intent = new Intent(getActivity(),
									SplashActivity.class);
							getActivity().startActivity(intent);
							getActivity().finish();
						}
					});

			text = mTATranslations.getTranslation("cancel", "Cancel")
					.getValue();
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			mDialog.show();
			break;
		case 1:

			Intent AlertPage = new Intent(getActivity(), AlertActivity.class);
			getActivity().startActivity(AlertPage);

			break;
		case 2:
			if ("true".equals(mTAConfigs.getConfig("PlaceIsLangue"))) {
				Intent i = new Intent(getActivity(), LanguageActivity.class);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(i, 1);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			}
			// without the language entry, position 2 is the download entry
		case 3:
			// download all
			mDownloadDialog.show();
			new DownloadDataTask(getActivity(),
					new DownloadDataTask.DowloadDataListener() {
						@Override
						public void onFinish() {
							mDownloadDialog.dismiss();
						}

						@Override
						public void onError(String msg) {
							mDownloadDialog.dismiss();
						}
					}).execute();

		// Reached after the download starts as well, where it only breaks.
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the language screen closes the host activity; other results keep it
		// open.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			getActivity().finish();
		}
	}

	@Override
	public void onDestroyView() {
		// Open dialogs are dismissed while the view still exists so they do not outlive its
		// window.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}

		super.onDestroyView();
	}
}
