/*
 * Lets a CRM client ask for a lost password by entering an email address and tapping send. On tap
 * the text as typed is checked against the platform email pattern, then the client
 * ForgotPasswordTask runs with the trimmed email and the session language. The task reports back
 * through this activity's ApiListener callbacks, which open a blocking loading dialog, then close
 * it and show a translated alert for a Boolean result or a network error. addListener relies on
 * initComponents having already found the send button.
 */
package com.pribedor.placeapp.activities.crmclient;

import android.annotation.SuppressLint;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.ws.crm.client.ForgotPasswordTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, ApiListener {

    private Button mBtnSend;

    private EditText mEdtEmail;

    private Toast toast;

    private LoadingDialog mDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_crm_forgot_password;
    }

    @Override
    protected void initComponents() {
        // set nav button left
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        // The back button may use an image from the PlaceBackLogo config value, with ic_back
        // passed alongside it, and tapping it behaves like the system back key.
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setNavTitle(mTAConfigs.getConfig("TabCRM", mTATranslations.getTranslation("menu_crm", "CRM").getValue()));
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mEdtEmail = (EditText) findViewById(R.id.edt_email);
        mBtnSend.setText(mTATranslations.getTranslation("send", "Send").getValue());
        // The fallback is the hint set in the layout, so the layout's EditText must define one for
        // getHint().toString() to succeed.
        mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
        mDialog = new LoadingDialog(this);
        // It is not cancelable, so the user cannot dismiss it while a request runs, and only the
        // connection callbacks below close it.
        mDialog.setCancelable(false);
        ((TextView) findViewById(R.id.tv_title))
                .setText(mTATranslations.getTranslation("password_lost", "Forgot Password").getValue());
    }

    @Override
    protected void addListener() {
        mBtnSend.setOnClickListener(this);
    }

    /**
     * When toast is still null, the first line throws and the catch builds a new centered short
     * toast. Otherwise the existing toast only gets the new text, so quick repeated messages reuse
     * one toast instead of queuing several.
     */
    public void showToast(String st) {

        try {
            toast.getView().isShown();
            toast.setText(st);
        } catch (Exception e) {
            toast = Toast.makeText(this, st, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public boolean validateEmail(EditText edt) {
        return Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Length is checked on the untrimmed text, so input of only spaces passes this
                // test and is then rejected by validateEmail as a bad format rather than as empty.
                if (mEdtEmail.getText().toString().length() > 0) {
                    if (!validateEmail(mEdtEmail)) {
                        showToast(mTATranslations.getTranslation("alert_format_email", "Invalid email format!")
                                .getValue());
                        return;
                    }
                    // The email is trimmed before sending.
                    new ForgotPasswordTask(this, this, mEdtEmail.getText().toString().trim(),
                            mSessionManager.getLanguage()).execute();
                } else {
                    showToast(mTATranslations.getTranslation("alert_email", "Please input email!").getValue());
                    return;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        mDialog.show();
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        mDialog.dismiss();

        // For this task data is unboxed as a boolean, so the result must be a Boolean. True clears
        // the field after the sent alert, and false keeps the typed address so it can be
        // corrected.
        if (task instanceof ForgotPasswordTask) {
            // show result
            if (((boolean) data)){
                showAlert(TranslationsDataHelper.getInstance(this).getTranslation("password_sent", "Password sent").getValue());
                mEdtEmail.setText("");
            } else {
                showAlert(TranslationsDataHelper.getInstance(this).getTranslation("email_unknown", "Wrong email").getValue());
            }
        }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        mDialog.dismiss();
        showNetworkError();
    }
}
