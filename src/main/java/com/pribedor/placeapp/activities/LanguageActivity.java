/*
 * Lists the languages stored in the local languages table and lets the user switch the app
 * language. If the table is empty and the device is online with a device id,
 * GetLanguageDeviceWSControl fetches the list. This activity is its listener, and in the callbacks
 * it toggles a progress bar, rewrites the table and rebinds the list. Choosing a language other
 * than the current one asks for confirmation. It then saves the choice in the session, marks
 * content as not loaded, clears all stored data and restarts from SplashActivity.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.LanguageAdapter;
import com.pribedor.placeapp.controls.db.ContentProviderDB;
import com.pribedor.placeapp.controls.db.LanguagesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetLanguageDeviceWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description  : This is the language select.
 * 
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, WebServiceCommunicatorListener {

    private ListView mListview;
    private List<Language> mLanguages;
    private LinearLayout mLnProgressbar;
    private LanguagesTableAdapter mTableAdapter;
    /**
     * Held so onDestroy can cancel it; null when no request was started.
     */
    private GetLanguageDeviceWSControl mWSGetLanguage;
    private String mDeviceId;

    public static String rslt = "";

    /**
     * getData runs after super.onCreate because it uses mListview, which only initComponents
     * assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_alert;
    }


    /**
     * Hides the progress bar and the SAVEALERT view, so at first the screen shows only the list.
     */
    @Override
    protected void initComponents() {

        mLnProgressbar = (LinearLayout)findViewById(R.id.ln_progressbar);
        mListview = (ListView)findViewById(R.id.lstv);

        mLnProgressbar.setVisibility(View.GONE);
        findViewById(R.id.SAVEALERT).setVisibility(View.GONE);
        mListview.setOnItemClickListener(this);

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setNavTitle(mTATranslations.getTranslation("select_language", "Select a language").getValue());
    }

    @Override
    protected void addListener() {

    }

    /**
     * Get data
     */
    private void getData() {

        mTableAdapter = new LanguagesTableAdapter(this);
        mLanguages = mTableAdapter.getLanguages();
        mListview.setAdapter(new LanguageAdapter(this, mLanguages));

        if (Utils.isNetworkConnected(this)) {
            mDeviceId = mSessionManager.getDeviceID();
            if (mLanguages.size() == 0) {
                if (mDeviceId != null && mDeviceId.length() > 0) {
                    mWSGetLanguage = new GetLanguageDeviceWSControl(this, this);
                    mWSGetLanguage.getLanguage(mSessionManager.getAppCode(), "fr");
                }
            }
        }
    }
    
    /**
     * Tapping the language already in use does nothing. The comparison ignores case and passes
     * "fr" to getLanguage as its fallback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        
        // Check before start change language
        if ((mLanguages.get(position).getID()).equalsIgnoreCase(mSessionManager.getLanguage("fr")))
            return;
        
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        String confirm_choose_translation = mTATranslations.getTranslation("confirm_choose", "Are you sure to validate this choice").getValue();
        dialog.setMessage(confirm_choose_translation);
        // Non-cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);

        String ok_translation = mTATranslations.getTranslation("continue", "Continue").getValue();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok_translation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The session flags are updated and local data cleared before SplashActivity
                // starts. RESULT_OK reports the change to a caller that started this activity for
                // a result.
                Language language = mLanguages.get(position);
                mSessionManager.setLanguage(language.getID());
                mSessionManager.setLoaded(false);

                ContentProviderDB.clearAllData(LanguageActivity.this);

                Intent intent = new Intent(LanguageActivity.this,
                        SplashActivity.class);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        });

        String cancel_translation = mTATranslations.getTranslation("cancel", "Cancel").getValue();
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel_translation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.imv_menu:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Shows the progress bar only when nothing is listed yet, so a request made while a list is
     * showing would not hide it behind a spinner.
     */
    @Override
    public void onConnectionOpen(BaseWSControl controller,
                                 WebServiceCommunicator.WebServiceFlag flag) {
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_LANGUAGE) {
            if (mLanguages.size() == 0) {
                mLnProgressbar.setVisibility(View.VISIBLE);
            } else {
                mLnProgressbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConnectionError(BaseWSControl controller, WebServiceCommunicator.WebServiceFlag flag,
                                  String error) {
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_LANGUAGE) {
            mLnProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the progress bar for any flag. A parsed list replaces the table rows in received
     * order, each stored with its index i, and then becomes the list's data. Exceptions during
     * this step are swallowed.
     */
    @Override
    public void onConnectionDone(BaseWSControl controller, WebServiceCommunicator.WebServiceFlag flag,
                                 String result) {

        mLnProgressbar.setVisibility(View.GONE);
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_LANGUAGE) {
            if (result != null) {
                try {
                    ArrayList<Language> languages = mWSGetLanguage
                            .parseAlertSettings(result);
                    if (languages != null) {
                        mTableAdapter.clearLanguages();
                        for (int i = 0; i < languages.size(); i++) {
                            Language lan = languages.get(i);
                            mTableAdapter.addLanguage(lan, i);
                        }
                    }
                    mLanguages = null;
                    mLanguages = languages;
                    mListview.setAdapter(new LanguageAdapter(this, mLanguages));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Cancels the language request, if one was started, before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (mWSGetLanguage != null) {
            mWSGetLanguage.cancel();
        }
        super.onDestroy();
    }
}
