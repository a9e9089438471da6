/*
 * Shows a dialog where the user enters an unlock code, themed from stored config values and
 * translated labels, and sends that code to the unlock web service. The service reports back
 * through the WebServiceCommunicatorListener callbacks: a loading dialog covers the request, and
 * on success the dialog records the unlock in shared preferences and opens either the
 * advertisement screen or the dashboard, finishing the host activity. A "Main App" link, shown
 * only when the session app code differs from the literal YOUR_APP_CODE, resets the stored version
 * counters and local data, then restarts from the splash screen. initAction must run after
 * setContentView, because it looks up the views and wires their listeners.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.AdvertisementActivity;
import com.pribedor.placeapp.activities.AskCodeActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ContentProviderDB;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.controls.ws.UnlockAppWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.codesgood.views.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Date;

public class UnlockCodeDialog extends Dialog implements android.view.View.OnClickListener, WebServiceCommunicatorListener {
    private SessionManager mSessionManager;
    private LoadingDialog mLoadingDialog;
    private SharedPreferences mPrefs;
    private EditText edtCode;
    private TextView mTvAskcode, tvTitle;
    private Button btnOk;
    private ImageView mImgLogo;
    private LinearLayout rootDialog;

    private TranslationsDataHelper mTATranslation;
    private ConfigsDataHelper mTAConfigs;

    /**
     * Image options for the logo: the image is cached on disc and in memory and downsampled by
     * powers of two. The launcher icon is shown while loading, on failure, and for an empty URI.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
            .showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).displayer(new SimpleBitmapDisplayer()).build();

    /**
     * Kept as an Activity rather than a plain Context because the dialog starts activities with
     * it, finishes it after a successful unlock, and casts it to BaseActivity.
     */
    private Activity mActivity;

    public UnlockCodeDialog(Activity context) {
        super(context);
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(com.sollatra.cemacsf.R.layout.dialog_unlock_app);
        // Runs only after the layout is inflated, since every findViewById call in initAction
        // depends on it.
        initAction();
    }

    /**
     * Sends the code unchanged, even when empty, together with the session's app code and a fixed
     * "fr" argument. Results arrive through the callbacks below because this dialog is passed as
     * the listener.
     */
    private void verify(String code) {
        new UnlockAppWSControl(mActivity, this).unlock(mSessionManager.getAppCode(), code, "fr");
    }

    /**
     * Creates the helpers, then styles each view. Every colour config value is treated as hex
     * digits without the leading hash, so "FF0000" becomes "#FF0000"; Color.parseColor throws if
     * the value is not a valid colour. A missing value falls back to black.
     */
    private void initAction() {
        mLoadingDialog = new LoadingDialog(mActivity);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mTATranslation = TranslationsDataHelper.getInstance(mActivity);
        mTAConfigs = ConfigsDataHelper.getInstance(mActivity);
        mSessionManager = new SessionManager(mActivity);

        rootDialog = (LinearLayout) findViewById(com.sollatra.cemacsf.R.id.root_dialog);
        mImgLogo = (ImageView) findViewById(com.sollatra.cemacsf.R.id.image_logo);
        mTvAskcode = (TextView) findViewById(com.sollatra.cemacsf.R.id.tv_ask_code);
        tvTitle = (TextView) findViewById(com.sollatra.cemacsf.R.id.tv_title);
        String colorBgRoot = mTAConfigs.getConfig("color_bg");
        if (colorBgRoot!= null) {
            rootDialog.setBackgroundColor(Color.parseColor("#" + colorBgRoot));
        } else {
            rootDialog.setBackgroundColor(Color.BLACK);
        }

        mTvAskcode.setText(mTATranslation.getTranslation("ask_code", "Ask access").getValue());
        String colorText = mTAConfigs.getConfig("color_text");
        if (colorText != null) {
            mTvAskcode.setTextColor(Color.parseColor("#" + colorText));
        } else {
            mTvAskcode.setTextColor(Color.BLACK);
        }

        tvTitle.setText(mTATranslation.getTranslation("enter_code", mActivity.getString(com.sollatra.cemacsf.R.string.passcode_enter_password)).getValue());
        String colorTextForgotPass = mTAConfigs.getConfig("color_text");
        if (colorTextForgotPass!= null) {
            tvTitle.setTextColor(Color.parseColor("#" + colorTextForgotPass));
        } else {
            tvTitle.setTextColor(Color.BLACK);
        }


        // With no logo URL the image view is hidden entirely rather than left showing the
        // placeholder.
        String urlLogo = mTAConfigs.getConfig("ArticleLogo");
        if(urlLogo!=null) {
            ImageLoader.getInstance().displayImage(urlLogo, mImgLogo, options);
        } else {
            mImgLogo.setVisibility(View.GONE);
        }

        edtCode = (EditText) findViewById(com.sollatra.cemacsf.R.id.edt_passcode);
        edtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_ACTION_UNSPECIFIED is accepted as well as DONE, so the code is still
                // submitted when the keyboard reports no specific action. Returning true consumes
                // the event.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    verify(v.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        btnOk = (Button) findViewById(com.sollatra.cemacsf.R.id.btn_ok);
        btnOk.setText(TranslationsDataHelper.getInstance(mActivity).getTranslation("connect", "Connect").getValue());
        String color = mTAConfigs.getConfig("color_nav_text");
        String colorBg = mTAConfigs.getConfig("color_nav");

        if (color != null) {
            btnOk.setTextColor(Color.parseColor("#" + color));
        } else {
            btnOk.setTextColor(Color.BLACK);
        }
        // Unlike the text colour, a missing nav colour leaves the button's default background in
        // place.
        if (colorBg != null) {
            btnOk.setBackgroundColor(Color.parseColor("#" + colorBg));
        }

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verify(edtCode.getText().toString());
            }
        });

        TextView tvMainCode = (TextView) findViewById(com.sollatra.cemacsf.R.id.tv_resettomain);
        // The comparison ignores case here, whereas the success handler compares the same literal
        // case-sensitively.
        if (!"YOUR_APP_CODE".equalsIgnoreCase(mSessionManager.getAppCode())) {
            color = mTAConfigs.getConfig("color_text");
            if (color != null) {
                tvMainCode.setTextColor(Color.parseColor("#" + color));
            } else {
                tvMainCode.setTextColor(Color.BLACK);
            }
            tvMainCode.setText(Html.fromHtml("<u>" + mTATranslation.getTranslation("main_app", "Main App").getValue() + "</u>"));
            mTAConfigs.getConfig("color_nav");
            ((BaseActivity) mActivity).setBtnBackground(btnOk);
            tvMainCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation cannot be cancelled by tapping outside or pressing back, so
                    // the user must pick Continue or Cancel.
                    AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                    dialog.setMessage(mTATranslation.getTranslation("confirm_choose", "Confirm your choice?").getValue());
                    dialog.setCancelable(false);
                    dialog.setButton(Dialog.BUTTON_POSITIVE, mTATranslation.getTranslation("continue", "Continue").getValue(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Reset all stored versions and switch back to the main app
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
                            // Clears the local content database after the counters are zeroed and
                            // setLoaded(false) is set, so the splash screen starts from an empty
                            // state.
                            ContentProviderDB.clearAllData(mActivity);
                            Intent intent = new Intent(mActivity, SplashActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // current task, including the host activity, before the splash screen
                            // opens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                            mActivity.startActivity(intent);
                            dismiss();
                        }
                    });
                    // The negative button has an empty handler; the AlertDialog dismisses itself
                    // when the button is pressed.
                    dialog.setButton(Dialog.BUTTON_NEGATIVE, mTATranslation.getTranslation("cancel", "Cancel").getValue(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                }
            });
        } else {
            tvMainCode.setVisibility(View.GONE);
        }


        // Passes the translated label as the "title" extra so the ask-code screen shows the same
        // text as the link.
        mTvAskcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mActivity, AskCodeActivity.class);
                it.putExtra("title", mTATranslation.getTranslation("ask_code", "Ask access").getValue());
                mActivity.startActivity(it);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The loading dialog is shown only for UNLOCK_APP requests, and it is the only request this
     * dialog starts.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        if (flag == WebServiceCommunicator.WebServiceFlag.UNLOCK_APP) {
            mLoadingDialog.show();
        }
    }

    /**
     * Only hides the loading dialog; no error message is shown, and the dialog stays open so the
     * user can retry.
     */
    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (flag == WebServiceCommunicator.WebServiceFlag.UNLOCK_APP) {
            if (UnlockAppWSControl.isOk(response)) {
                // commit writes the flag synchronously, so it is saved before startApp opens the
                // next activity and finishes the host.
                mPrefs.edit().putBoolean("PlaceIsUnlocked", true).commit();
                if ("YOUR_APP_CODE".equals(mSessionManager.getAppCode())) {
                    mSessionManager.setUnlockedMainApp(true);
                }
                startApp();
            } else {
                // This lookup has no default text, so when the translation is missing a wrong code
                // produces no feedback at all.
                Translation translation = mTATranslation.getTranslation("wrong_code");
                if (translation != null) {
                    Toast.makeText(mActivity, translation.getValue(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Chooses the next screen. The advertisement is shown only when PlaceIsPub is "true", the
     * current time lies between the begin and end dates, and the stored PlacePubVersion differs
     * from the configured one. For example, the stored value defaults to -1, so with a configured
     * version of "3" the advertisement opens once and 3 is saved; on later unlocks the versions
     * match and the dashboard opens instead.
     */
    private void startApp() {
        Intent intent = new Intent();
        try {
            long now = new Date().getTime();
            long begin = BaseWSControlImpl.getSOAPDateLong(mTAConfigs.getConfig("PlacePubDateBegin"));
            long end = BaseWSControlImpl.getSOAPDateLong(mTAConfigs.getConfig("PlacePubDateEnd"));
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
            int placePubVersion = pref.getInt("PlacePubVersion", -1);
            // Integer.parseInt throws on a missing or non-numeric value, which sends control to
            // the outer catch and so to the dashboard.
            int currentPlacePubVersion = Integer.parseInt(mTAConfigs.getConfig("PlacePubVersion"));
            // equals is called on the config value, so a missing PlaceIsPub throws a
            // NullPointerException and also falls back to the dashboard.
            if (mTAConfigs.getConfig("PlaceIsPub").equals("true") && now >= begin && now <= end && placePubVersion != currentPlacePubVersion) {
                intent.setClass(mActivity, AdvertisementActivity.class);
                pref.edit().putInt("PlacePubVersion", currentPlacePubVersion).commit();
            } else {
                try {
                    // When the advertisement is not shown, the cached advertisement image is
                    // deleted from the disc cache. Any exception here, for example from a missing
                    // cache entry, is swallowed so that it cannot block opening the dashboard.
                    ImageLoader.getInstance().getDiscCache().get(ConfigsDataHelper.getInstance(mActivity).getConfig("PlacePubScreen")).delete();
                } catch (Exception ex) {

                }
                intent.setClass(mActivity, DashboardFragmentActivity.class);
            }
        } catch (Exception ex) {
            // Any exception while reading or parsing the advertisement settings falls back to the
            // dashboard rather than aborting the unlock.
            intent.setClass(mActivity, DashboardFragmentActivity.class);
        }
        // The activity is started before the dialog is dismissed and the host finished, so the new
        // screen replaces the one that owned this dialog.
        mActivity.startActivity(intent);
        dismiss();
        mActivity.finish();
    }
}
