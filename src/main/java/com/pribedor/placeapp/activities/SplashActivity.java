/*
 * Runs the splash screen: it makes sure translations and configs are stored locally, applies an
 * optional unlock gate, then opens either the advertisement screen or the dashboard. loadData
 * either reuses cached data after a short delay or starts a chain in which the translation
 * response is saved by AddTranslationsTask, which then requests configs, and the config response
 * is saved by AddConfigsTask, which calls stop. stop decides whether an unlock dialog is needed or
 * calls startApp. Web service results come back through the three listener callbacks and are
 * dispatched by flag. Network errors fall back to cached data when some exists, and otherwise show
 * a Try Again or Exit dialog.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.db.ContentProviderDB;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.controls.ws.TranslationsWSControl;
import com.pribedor.placeapp.controls.ws.UnlockAppWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.dialogs.UnlockCodeDialog;
import com.pribedor.placeapp.dialogs.UnlockCodeDialog2;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.services.UpdateLocationService;
import com.pribedor.placeapp.services.UpdateService.UpdateType;
import com.pribedor.placeapp.utils.Base64;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public class SplashActivity extends BaseActivity implements WebServiceCommunicatorListener {

	/**
	 * Running parse tasks are kept so that a newer response can cancel an older one and onDestroy
	 * can cancel both.
	 */
	private AddTranslationsTask mASAddTranslations;
	private AddConfigsTask mASAddConfigs;

	private boolean finishedDownload = false;
	private boolean finishedCount = true;
	private boolean isStopCall = false;
	
	private LoadingDialog mLoadingDialog;
	private SharedPreferences mPrefs;
	
	/**
	 * Built once, on the first call to showDialogUnlockApp; startApp dismisses it if it is still
	 * showing.
	 */
	private Dialog mUnlockDialog;
	/**
	 * A single alert slot: every path that shows an alert dismisses the previous one first, so at
	 * most one of these dialogs is open.
	 */
	private AlertDialog mAlertDialog;
	
	private ConfigsWSControl mWSConfig;
	private TranslationsWSControl mWSTranslation;

	@Override
	protected int initLayout() {
		return R.layout.activity_splash;
	}

	@Override
	protected void initComponents() {
		// Both controls report back to this activity through onConnectionOpen, onConnectionError
		// and onConnectionDone.
		mWSConfig = new ConfigsWSControl(SplashActivity.this, this);
		mWSTranslation = new TranslationsWSControl(SplashActivity.this, this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mLoadingDialog = new LoadingDialog(SplashActivity.this);
		try {
			// Takes a SHA digest of each signing certificate, Base64-encodes it and logs it under
			// the tag "PXR"; lookup failures are ignored so the splash screen continues.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String sign = Base64.encodeBytes(md.digest());
				Log.i("PXR", sign);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

	}

	@Override
	protected void addListener() {
		// Loading starts from the addListener hook.
		this.loadData();
	}

	private Thread thread;

	/**
	 * Holds the delayed stop call so that onDestroy can remove it before it fires.
	 */
	private final Handler mHandler = new Handler();

	private void loadData() {
		// An unfinished tour restarts the location service, whatever the network state.
		if (TourTableAdapter.getInstance(getApplicationContext())
				.getNotEndedTour().size() > 0) {
			startService(new Intent(SplashActivity.this,
					UpdateLocationService.class));
		}
		if (Utils.isNetworkConnected(this)) {
			// All three caches must be present to skip downloading: the session is marked loaded,
			// and there is at least one translation and at least one config.
			if (mSessionManager.isLoaded()
					&& mTATranslations.getTranslationCount() != 0
					&& ConfigsDataHelper.getInstance(SplashActivity.this)
							.getCount() != 0) {
				// Keeps the splash visible for 2000 ms before going on.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stop();
					}
				}, 2000);
			} else {
				// Starts the download chain; the response comes back with the GET_TRANSLATION
				// flag.
				mWSTranslation.getTranslation(mSessionManager.getLanguage("fr"), "fr");
			}
		} else {
			if (mSessionManager.isLoaded()) {
				try {
					// Offline with earlier data: go on with what is stored. Any exception from
					// stop becomes a retry dialog.
					finishedDownload = true;
					stop();
				} catch (Exception e) {
					showWarning("Network DisConnected");
				}
			} else {
				showWarning("Network DisConnected");
			}
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled. Try Again runs the whole loadData check again, and
	 * Exit finishes the activity.
	 */
	private void showWarning(String message) {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setMessage(message);
		mAlertDialog.setCancelable(false);
		mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Try Again",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.dismiss();
						loadData();
					}
				});
		mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.dismiss();
						finish();
					}
				});
		mAlertDialog.show();
	}

	private void stop() {
		isStopCall = true;
		// The lock applies only when the PlaceIslock config is exactly "true" and the
		// PlaceIsUnlocked preference has not been set by a successful unlock.
		if ("true".equals(ConfigsDataHelper.getInstance(this).getConfig("PlaceIslock"))
				&& !mPrefs.getBoolean("PlaceIsUnlocked", false)) {
			// Even when locked, this fixed app code goes straight in once the main app has been
			// unlocked.
			if ("YOUR_APP_CODE"
					.equals(mSessionManager.getAppCode())
					&& mSessionManager.isUnlockedMainApp()) {
				startApp();
			} else {
				// Lock types FO, DO and JS (any case) use UnlockCodeDialog2. Any other value,
				// including null, uses UnlockCodeDialog, because equalsIgnoreCase(null) is false.
				if(!"FO".equalsIgnoreCase(mTAConfigs.getConfig("PlaceLockType")) && !"DO".equalsIgnoreCase(mTAConfigs.getConfig("PlaceLockType")) && !"JS".equalsIgnoreCase(mTAConfigs.getConfig("PlaceLockType"))) {
//					type of unlock
					UnlockCodeDialog dialog = new UnlockCodeDialog(SplashActivity.this);
					dialog.setCancelable(false);
					dialog.show();
				} else {
//					other type of unlock
					UnlockCodeDialog2 twoDialog = new UnlockCodeDialog2(SplashActivity.this);
					twoDialog.setCancelable(false);
					twoDialog.show();
				}
			}
		} else {
			startApp();
		}
	}
	
	/**
	 * Chooses the next screen, always starts it and finishes the splash; any exception while
	 * reading the ad configs leads to the dashboard.
	 */
	private void startApp(){
		if(mUnlockDialog != null && mUnlockDialog.isShowing()){
			mUnlockDialog.dismiss();
		}
		Intent intent = new Intent();
		
		try {
			
			// Current time
			long now = new Date().getTime();
			
			// Get and convert getting Date start
			String getDateStart = mTAConfigs.getConfig("PlacePubDateBegin");
			long dateStart = BaseWSControlImpl.getSOAPDateLong(getDateStart);
			
			// Get and convert getting Date end
			String getDateEnd = mTAConfigs.getConfig("PlacePubDateEnd");
			long dateEnd = BaseWSControlImpl.getSOAPDateLong(getDateEnd);
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			// -1 means no ad version has been shown yet.
			int placePubLastVersion = pref.getInt("PlacePubVersion", -1);
			int placePubCurrentVersion = Integer.parseInt(mTAConfigs.getConfig("PlacePubVersion"));

			// The ad shows only when PlaceIsPub is "true", the current time is within start and
			// end inclusive, and the stored version differs. For example, stored -1 and config 3
			// shows the ad; the next launch with 3 stored goes to the dashboard. A missing
			// PlaceIsPub or a non-numeric version throws and goes to the dashboard.
			if (mTAConfigs.getConfig("PlaceIsPub").equals("true") && now >= dateStart && now <= dateEnd && placePubLastVersion != placePubCurrentVersion) {
				
				intent.setClass(this, AdvertisementActivity.class);
				
				// Saved before launching, so each ad version is shown only once.
				pref.edit().putInt("PlacePubVersion", placePubCurrentVersion).commit();
				
			} else {
				try {
					// Outside the ad case, the cached ad image is removed from the image loader's
					// disc cache; any failure is ignored.
					ImageLoader.getInstance().getDiscCache().get(ConfigsDataHelper.getInstance( getApplicationContext()).getConfig("PlacePubScreen")).delete();
				} catch (Exception ignored) {

				}
				intent.setClass(this, DashboardFragmentActivity.class);
			}
			
		} catch (Exception e) {
			intent.setClass(this, DashboardFragmentActivity.class);
		}
		
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the passcode dialog once and shows it again on later calls. The code is submitted
	 * through the keyboard action or the OK button, and both go to verify.
	 */
	private void showDialogUnlockApp(){
		if (mUnlockDialog == null) {
			mUnlockDialog = new Dialog(SplashActivity.this, R.style.UnlockAppDialog);
			mUnlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mUnlockDialog.setContentView(R.layout.dialog_unlock_app);
			mUnlockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			TextView tvTitle = (TextView) mUnlockDialog
					.findViewById(R.id.tv_title);
			tvTitle.setText(mTATranslations.getTranslation("enter_code", getString(R.string.passcode_enter_password)).getValue());

			final EditText edtCode = (EditText) mUnlockDialog
					.findViewById(R.id.edt_passcode);
			edtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// IME_NULL covers the Enter key, and IME_ACTION_DONE covers the soft
					// keyboard's done action.
					if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
						verify(v.getText().toString());
						return true;
					}
					return false;
				}
			});

			Button btnOk = (Button) mUnlockDialog.findViewById(R.id.btn_ok);
			// set Text
			btnOk.setText(TranslationsDataHelper.getInstance(this).getTranslation("ok", "OK").getValue());

			// Color configs are stored without the leading '#'; a missing color falls back to
			// black.
			String color = mTAConfigs.getConfig("color_nav_text");

			if(color != null) {
				btnOk.setTextColor(Color.parseColor("#"+ color));
			} else {
				btnOk.setTextColor(Color.BLACK);
			}

			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					verify(edtCode.getText().toString());

				}
			});

			final TextView tvMainCode = (TextView) mUnlockDialog
					.findViewById(R.id.tv_resettomain);
			// The link for switching to the main app is shown only when the current app code is
			// not the fixed main code, compared without regard to case.
			if (!"b640a699-5070-4118-b15b-4c286b513c58"
					.equalsIgnoreCase(mSessionManager.getAppCode())) {

				color = mTAConfigs.getConfig("color_text");

				if(color != null) {
					tvMainCode.setTextColor(Color.parseColor("#"+ color));
				} else {
					tvMainCode.setTextColor(Color.BLACK);
				}

				tvMainCode.setText(Html.fromHtml("<u>"
						+ mTATranslations.getTranslation("main_app", "Main App")
								.getValue() + "</u>"));

				color = mTAConfigs.getConfig("color_nav");
				if(color != null){
					btnOk.setBackgroundDrawable(Utils.generateStalistButton(Color.parseColor("#"+ color)));
				}

				tvMainCode.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this)
								.create();
						dialog.setMessage(mTATranslations.getTranslation(
								"confirm_choose", "Confirm your choice?")
								.getValue());
						dialog.setCancelable(false);
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, mTATranslations.getTranslation("continue", "Continue").getValue(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Confirming resets store versions 1 to 10 and every
										// content version to 0. It then switches to the main app
										// code, marks the session unloaded, clears the database
										// and restarts this activity, so the next run downloads
										// everything again.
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

										mSessionManager.setAppCode("b640a699-5070-4118-b15b-4c286b513c58");
										mSessionManager.setLoaded(false);
										ContentProviderDB.clearAllData(getApplicationContext());
										Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();

									}
								});
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE, mTATranslations.getTranslation("cancel", "Cancel").getValue(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dialog.show();
					}
				});
			} else {
				tvMainCode.setVisibility(View.GONE);
			}

			// Cancelling the unlock dialog sends the user to the home screen.
			mUnlockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN)
							.addCategory(Intent.CATEGORY_HOME)
							
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}

		mUnlockDialog.show();
		final EditText text = (EditText) mUnlockDialog
				.findViewById(R.id.edt_passcode);
		// Posted so that the keyboard request runs after the dialog's field is attached and laid
		// out.
		text.post(new Runnable() {
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(text,
						InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
	
	private void verify(String code) {
		// The result arrives with the UNLOCK_APP flag; onConnectionOpen shows the loading dialog
		// for it.
		new UnlockAppWSControl(this, this).unlock(mSessionManager.getAppCode(), code, "fr");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels the parse tasks and removes the pending delayed stop, so neither reaches stop
		// after the activity is gone.
		if (mASAddTranslations != null) {
			mASAddTranslations.cancel(true);
			mASAddTranslations = null;
		}
		if (mASAddConfigs != null) {
			mASAddConfigs.cancel(true);
			mASAddConfigs = null;
		}
		if (thread != null) {
			thread.interrupt();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Parses the translation response off the main thread and replaces all stored translations,
	 * then requests configs back on the UI thread.
	 */
	public class AddTranslationsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			ArrayList<Translation> lstTranslation = mWSTranslation.parseTranslations(params[0]);
			mTATranslations.clear();
			mTATranslations.saveAll(lstTranslation);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getConfigs();
		}
	}

	/**
	 * Replaces all stored configs. It also copies PlaceMainVersion into the session's app version
	 * when that value parses as an integer; a non-numeric value is skipped.
	 */
	public class AddConfigsTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			ArrayList<IPair> lstMainDatas = mWSConfig
					.parseConfigs(params[0]);
			mTAConfigs.clear();
			mTAConfigs.saveAll(lstMainDatas);
			for (IPair item : lstMainDatas) {
				String key = item.getFirstItem().toString();
				String value = item.getSecondItem().toString();
				if (key.equals("PlaceMainVersion")) {
					try {
						
						mSessionManager.setAppVersion(Integer
								.parseInt(value));
					} catch (Exception e) {
						
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The session is marked loaded before stop, so a later launch with data present takes
			// the cached path in loadData.
			mSessionManager.setLoaded(true);
			initConfigs();
			finishedDownload = true;
			Intent reloadUpdateServiceIntent = new Intent(
					"com.sollatra.cemacsf.sevices.UpdateService");
			// The RELOAD type extra is sent to the update receiver along with the reload broadcast.
			reloadUpdateServiceIntent.putExtra("type", UpdateType.RELOAD);
			sendBroadcast(reloadUpdateServiceIntent);
			stop();
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		// Only unlock requests show the loading dialog; downloads run behind the splash layout.
		if(flag == WebServiceCommunicator.WebServiceFlag.UNLOCK_APP) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String message) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// A failed translation download still moves on to configs when earlier translations exist.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_TRANSLATION) {
			if (mTATranslations.getTranslationCount() > 0) {
				getConfigs();
			} else {
				showWarning(message);
			}
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_CONFIG
				|| flag == WebServiceCommunicator.WebServiceFlag.GET_CONFIG_LANGUAGE) {
			// A failed config download with stored configs goes on to stop. Without stored
			// configs, the retry dialog below repeats only the config request, not the translation
			// step.
			if (mTAConfigs.getCount() > 0) {
				finishedDownload = true;
				stop();
			} else {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				mAlertDialog = new AlertDialog.Builder(this).create();
				mAlertDialog.setMessage(message);
				mAlertDialog.setCancelable(false);
				mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						"Try Again",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mAlertDialog.dismiss();
								getConfigs();
							}
						});
				mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						"Exit",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mAlertDialog.dismiss();
								finish();
							}
						});
				mAlertDialog.show();
			}
		}
		if(flag == WebServiceCommunicator.WebServiceFlag.UNLOCK_APP) {
			MessageManager.showToast(getApplicationContext(), message);
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, 
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		// Logs the full response at error level under the tag "RES".
		Log.e("RES", response);
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_TRANSLATION) {
			// Any task still parsing an earlier response is cancelled, so only the latest response
			// is saved.
			if (mASAddTranslations != null) {
				mASAddTranslations.cancel(true);
				mASAddTranslations = null;
			}
			mASAddTranslations = new AddTranslationsTask();
			mASAddTranslations.execute(response);
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_CONFIG
				|| flag == WebServiceCommunicator.WebServiceFlag.GET_CONFIG_LANGUAGE) {
			if (mASAddConfigs != null) {
				mASAddConfigs.cancel(true);
				mASAddConfigs = null;
			}
			mASAddConfigs = new AddConfigsTask();
			mASAddConfigs.execute(response);
		} else if(flag == WebServiceCommunicator.WebServiceFlag.UNLOCK_APP) {
			if (UnlockAppWSControl.isOk(response)) {
				// Persisting PlaceIsUnlocked makes stop skip the lock on later launches. For the
				// fixed main code, the session also records that the main app is unlocked.
				mPrefs.edit().putBoolean("PlaceIsUnlocked", true).commit();
				if ("b640a699-5070-4118-b15b-4c286b513c58"
						.equals(mSessionManager.getAppCode())) {
					mSessionManager.setUnlockedMainApp(true);
				}
				startApp();
			} else {
				// A wrong code shows a toast only when a "wrong_code" translation exists.
				Translation translation = mTATranslations.getTranslation("wrong_code");
				if(translation != null) {
					Toast.makeText(SplashActivity.this, translation.getValue(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	private void getConfigs() {
		// The response returns with a config flag and is handled by AddConfigsTask.
		mWSConfig.getConfigs(mSessionManager.getAppCode(), mSessionManager.getLanguage("fr"), "fr");
	}
}
