/*
 * Shows a login dialog that unlocks the app with an email and password, styled from configuration
 * values and labelled from translations. onCreate loads the layout, then initAction binds the
 * views, colours, logo and click handlers. The Connect button runs validate and then sends a
 * connect request, whose replies come back through the three WebServiceCommunicatorListener
 * callbacks. A successful reply records the unlock in the default shared preferences and calls
 * startApp, which opens either the advertisement screen or the dashboard and finishes the host
 * activity. A separate link, shown only when the app code is not "YOUR_APP_CODE", wipes stored
 * versions and data and restarts at the splash screen.
 */
package com.pribedor.placeapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.AdvertisementActivity;
import com.pribedor.placeapp.activities.AskCodeActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.ForgotPasswordActivity;
import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ContentProviderDB;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.controls.ws.GetRegistrationWSControl;
import com.pribedor.placeapp.controls.ws.UnlockAppWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.codesgood.views.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnlockCodeDialog2 extends Dialog implements WebServiceCommunicatorListener {
	
	/**
	 * Default shared preferences; the "PlaceIsUnlocked" flag is written here after a successful
	 * reply.
	 */
	private SharedPreferences mPrefs;
	
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslation;
	private EditText mEdtEmail;
	private EditText mEdtPassword;
	private TextView mTvForgotPass;
	private TextView mTvAskCode;
	private LinearLayout rootLayout;
	private Button btnOk;
	private ImageView mImgLogo;

	/**
	 * Host activity, used as context for every view, toast and intent; initAction casts it to
	 * BaseActivity, so any other host type fails with ClassCastException.
	 */
	private Activity mActivity;
	private SessionManager mSessionManager;
	/**
	 * Shown by onConnectionOpen for the two handled flags and hidden by either completion
	 * callback.
	 */
	private LoadingDialog mLoadingDialog;





	public UnlockCodeDialog2(Activity context) {
		super(context);
		this.mActivity = context;
	}

	
	public static boolean isEmailValid(String email){
	    boolean isValid = false;
	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;
	    Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if(matcher.matches()){
	        isValid = true;
	    }
	    return isValid;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// The title feature has to be requested before setContentView adds content, and initAction
		// must come after it because every findViewById call needs the inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.sollatra.cemacsf.R.layout.dialog_unlock_two_app);          
        
        initAction();
	}
	
	/**
	 * Built in a field initializer, so it already exists when initAction passes it to
	 * displayImage; the launcher icon shows while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.displayer(new SimpleBitmapDisplayer()).build();

	private void initAction() {
        mLoadingDialog = new LoadingDialog(mActivity);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        
		mTATranslation = TranslationsDataHelper.getInstance(mActivity);
        mTAConfigs = ConfigsDataHelper.getInstance(mActivity);
       
		mSessionManager = new SessionManager(mActivity);
		mEdtEmail = (EditText) findViewById(com.sollatra.cemacsf.R.id.edt_email);
		mEdtPassword = (EditText) findViewById(com.sollatra.cemacsf.R.id.edt_password);
		mTvForgotPass = (TextView) findViewById(com.sollatra.cemacsf.R.id.tv_forgot_pass);
		mTvAskCode = (TextView) findViewById(com.sollatra.cemacsf.R.id.tv_ask_code);
		rootLayout = (LinearLayout) findViewById(com.sollatra.cemacsf.R.id.root_dialog);
		
		// The second argument is the fallback text used when no translation exists under the key.
		mEdtEmail.setHint(mTATranslation.getTranslation("your_email","email").getValue());
		mEdtPassword.setHint(mTATranslation.getTranslation("your_pwd","password").getValue());
		mTvForgotPass.setText(mTATranslation.getTranslation("password_lost","Forgotten password").getValue());
		mTvAskCode.setText(mTATranslation.getTranslation("ask_code","Ask access").getValue());
		mImgLogo = (ImageView) findViewById(com.sollatra.cemacsf.R.id.image_logo);
		
		// Config colours are hex without the "#", so "FF0000" becomes "#FF0000"; a value
		// parseColor cannot read throws IllegalArgumentException.
		String colorTextForgotPass = mTAConfigs.getConfig("color_text");
		if(colorTextForgotPass!=null){
			mTvForgotPass.setTextColor(Color.parseColor("#"+colorTextForgotPass));
            mTvAskCode.setTextColor(Color.parseColor("#"+colorTextForgotPass));
		}else{
			mTvForgotPass.setTextColor(Color.BLACK);
            mTvAskCode.setTextColor(Color.BLACK);
		}
		String colorBgRoot = mTAConfigs.getConfig("color_bg");
		if(colorBgRoot!=null){
			rootLayout.setBackgroundColor(Color.parseColor("#"+colorBgRoot));
		}else{
			rootLayout.setBackgroundColor(Color.BLACK);
		}
		
		// With no logo URL the image view is removed from the layout instead of showing the
		// placeholder.
		String urlLogo = mTAConfigs.getConfig("ArticleLogo");
		if(urlLogo!=null){
			ImageLoader.getInstance().displayImage(urlLogo, mImgLogo, options);
		}else{
			mImgLogo.setVisibility(View.GONE);
		}
        btnOk = (Button) findViewById(com.sollatra.cemacsf.R.id.btn_ok);
        
        btnOk.setText(TranslationsDataHelper.getInstance(mActivity).getTranslation("connect", "Connect").getValue());
        
        
        String colorText = mTAConfigs.getConfig("color_nav_text");
		String colorBg = mTAConfigs.getConfig("color_nav");
		
		if(colorText!=null){
			btnOk.setTextColor(Color.parseColor("#"+colorText));
		}else{
			btnOk.setTextColor(Color.BLACK);
		}
		if(colorBg!=null){
			btnOk.setBackgroundColor(Color.parseColor("#"+colorBg));
		}
		
		// The email is trimmed but the password is sent exactly as typed; the reply arrives in
		// onConnectionDone with the PLACEAPP_CONNECT flag.
		btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validate()) {
                    new GetRegistrationWSControl(mActivity, UnlockCodeDialog2.this).placeAppConnect(mSessionManager.getAppCode(),
                    		mEdtEmail.getText().toString().trim(),
                    		mEdtPassword.getText().toString(),
                    		mSessionManager.getDeviceID());
                    
                }
            }
        });
		
		mTvAskCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mActivity,AskCodeActivity.class);
				it.putExtra("title",mTATranslation.getTranslation("ask_code", "Ask access").getValue());
				mActivity.startActivity(it);
			}
		});
		
		mTvForgotPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mActivity,ForgotPasswordActivity.class);
				it.putExtra("title",mTATranslation.getTranslation("password_lost","Forgotten password").getValue());
				mActivity.startActivity(it);
				
			}
		});
		
		TextView tvMainCode = (TextView) findViewById(com.sollatra.cemacsf.R.id.tv_resettomain);
		// The "Main App" link appears only when the stored app code differs, ignoring case, from
		// "YOUR_APP_CODE", the value the reset below writes back.
		if(!"YOUR_APP_CODE".equalsIgnoreCase(mSessionManager.getAppCode())){
			colorText = mTAConfigs.getConfig("color_text");
			if(colorText!=null){
				tvMainCode.setTextColor(Color.parseColor("#"+colorText));
			}else{
				tvMainCode.setTextColor(Color.BLACK);
			}
			tvMainCode.setText(Html.fromHtml("<u>"+mTATranslation.getTranslation("main_app","Main App").getValue()+"</u>"));
			colorBg=mTAConfigs.getConfig("color_nav");
			((BaseActivity) mActivity).setBtnBackground(btnOk);
			tvMainCode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
					dialog.setMessage(mTATranslation.getTranslation("confirm_choose","Confirm your choice?").getValue());
					dialog.setCancelable(false);
					// OnClickListener here resolves to DialogInterface.OnClickListener, which
					// Dialog inherits.
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, mTATranslation.getTranslation("continue","Continue").getValue(), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Switch back to the main app: reset all versions and cached data
							dialog.dismiss();

							// Zeroing every stored version, then clearing the local database and
							// marking nothing loaded, leaves the next start to fetch all content
							// again for the main app code.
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
							mSessionManager.setAppCode("YOUR_APP_CODE");
							mSessionManager.setLoaded(false);
							
							ContentProviderDB.clearAllData(mActivity);
							
							Intent intent = new Intent(mActivity, SplashActivity.class);
							// CLEAR_TASK with NEW_TASK drops every activity of the task, so
							// the back button cannot return to the sub-app screens.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(intent);
							// The listener has no dismiss method, so this closes the unlock dialog
							// itself; the confirmation was already closed above.
							dismiss();
						}

						
					});
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, mTATranslation.getTranslation("cancel","Cancel").getValue(), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					});
					dialog.show();
				}
			});
		}else{
			tvMainCode.setVisibility(View.GONE);
		}
		
		// When the PlaceLockType config equals "JS", ignoring case, both the ask-access and
		// forgotten-password links are hidden.
		if ("JS".equalsIgnoreCase(mTAConfigs.getConfig("PlaceLockType"))){
			mTvAskCode.setVisibility(View.GONE);
			mTvForgotPass.setVisibility(View.GONE);
		
		}
	}
	/**
	 * Checks the email first, so with both fields empty only the email message shows; the
	 * "[FIELD]" token is replaced by the field's label, giving "Please enter Email" when fallbacks
	 * are used. A password of only spaces passes, since it is not trimmed.
	 */
	private boolean validate() {
		String email = mEdtEmail.getText().toString().trim();
		String password = mEdtPassword.getText().toString();
		
		if (email.length() == 0) {
			Toast.makeText(mActivity,mTATranslation.getTranslation("compulsory_field","Please enter [FIELD]").getValue().replace("[FIELD]", mTATranslation.getTranslation("your_email","Email").getValue()), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (password.length() == 0) {
			Toast.makeText(mActivity,mTATranslation.getTranslation("compulsory_field","Please enter [FIELD]").getValue().replace("[FIELD]", mTATranslation.getTranslation("your_pwd","Password").getValue()), Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag flag) {
		
		// Only the two request types this dialog handles show the loading dialog; other flags are
		// ignored.
		if (flag == WebServiceFlag.UNLOCK_APP ||flag==WebServiceFlag.PLACEAPP_CONNECT) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,WebServiceFlag flag, String errorMsg) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,WebServiceFlag flag, String result) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		
		if (flag == WebServiceFlag.UNLOCK_APP) {
			// The translation is null-checked here before its text is shown.
			if (UnlockAppWSControl.isOk(result)) {			
				mPrefs.edit().putBoolean("PlaceIsUnlocked", true).commit();
				if("YOUR_APP_CODE".equals(mSessionManager.getAppCode())){
					mSessionManager.setUnlockedMainApp(true);
				}
				startApp();
			} else {
				Translation translation=mTATranslation.getTranslation("wrong_code","Wrong code");
				if (translation != null) {
					Toast.makeText(mActivity, translation.getValue(),Toast.LENGTH_LONG).show();
				}
			}
		} else if (flag == WebServiceFlag.PLACEAPP_CONNECT) {
			// A user id of zero or below means the email and password were refused.
			if(GetRegistrationWSControl.getUserId(result)==0||GetRegistrationWSControl.getUserId(result)<=0){
				Translation translation=mTATranslation.getTranslation("wrong_connect","Wrong email or password");
				Toast.makeText(mActivity, translation.getValue(),Toast.LENGTH_LONG).show();
			}else{
				// commit writes synchronously, so the flag is stored before startApp finishes the
				// host activity.
				mPrefs.edit().putBoolean("PlaceIsUnlocked", true).commit();
				if("YOUR_APP_CODE".equals(mSessionManager.getAppCode())){
					mSessionManager.setUnlockedMainApp(true);
				}
				startApp();
			}
		}
	}
	/**
	 * Chooses the advertisement screen only when PlaceIsPub is "true", the current time lies in
	 * the inclusive window from PlacePubDateBegin to PlacePubDateEnd, and the stored
	 * PlacePubVersion differs from the configured one. For example, stored 3 and configured 4
	 * inside the window opens the advertisement and stores 4, so the next call goes to the
	 * dashboard. A first run reads the default -1 and so shows the advertisement whenever the
	 * configured version is not -1.
	 */
	private void startApp() {
		Intent intent=new Intent();
		try {
			Date now = new Date();
			long nowTime = now.getTime();
			long PlacePubDateBegin = BaseWSControlImpl.getSOAPDateLong(mTAConfigs.getConfig("PlacePubDateBegin"));
			long PlacePubDateEnd = BaseWSControlImpl.getSOAPDateLong(mTAConfigs.getConfig("PlacePubDateEnd"));
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
			int placePubVersion = pref.getInt("PlacePubVersion", -1);
			// Parsed before the condition, so a missing or non-numeric version, like a missing
			// PlaceIsPub value, throws and lands in the outer catch, which opens the dashboard.
			int currentPlacePubVersion = Integer.parseInt(mTAConfigs.getConfig("PlacePubVersion")); 
			
			if (mTAConfigs.getConfig("PlaceIsPub").equals("true") && nowTime >= PlacePubDateBegin && nowTime <= PlacePubDateEnd && placePubVersion != currentPlacePubVersion) {
				
				// Go to pub screen
				intent.setClass(mActivity, AdvertisementActivity.class);
				pref.edit().putInt("PlacePubVersion", currentPlacePubVersion).commit();
						
			} else {
				
				// Delete pub screen image from cache
				try {
					// Removes the cached advertisement image from the disc cache; any failure is
					// ignored so navigation still proceeds.
					ImageLoader.getInstance().getDiscCache().get(ConfigsDataHelper.getInstance(mActivity).getConfig("PlacePubScreen")).delete();
				} catch (Exception e) {}
				
				// Go to main screen
				intent.setClass(mActivity, DashboardFragmentActivity.class);
			}
			
		} catch (Exception e) {
			intent.setClass(mActivity, DashboardFragmentActivity.class);
		}
		
		// Starting the next screen, dismissing the dialog and finishing the host leaves only the
		// chosen screen on the back stack.
		mActivity.startActivity(intent);
		dismiss();
		mActivity.finish();
	}

}
