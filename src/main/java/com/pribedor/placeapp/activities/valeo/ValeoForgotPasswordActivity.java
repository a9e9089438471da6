/*
 * Asks for an email, checks that it is filled in and well formed, and sends it through
 * ValeoForgotPasswordWSControl. The listener callbacks close the non-cancelable loading dialog
 * that onConnectionOpen shows. A "success" status shows a toast saying an email was sent and
 * closes the screen. Any other status reports an unknown user, and an unreadable reply or a
 * connection error shows a connection alert while the screen stays open.
 */
package com.pribedor.placeapp.activities.valeo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.valeo.ValeoForgotPasswordWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link android.app.Activity} that display forgot password screen.
 * 
 *
 */
public class ValeoForgotPasswordActivity extends BaseActivity implements WebServiceCommunicatorListener {

    private LoadingDialog mLoadingDialog;

    private EditText mEdtEmail;
    private Button mBtnSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_valeo_forgot_password;
    }

    @Override
    protected void initComponents() {
        // Uses the same title source as the login screen that opens this one.
        setNavTitle(mTAConfigs.getConfig("TabSpecific",mTATranslations.getTranslation("menu_specific", "menu_specific").getValue()));

        String ic_back = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(ic_back, R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSend = (Button) findViewById(R.id.btn_send);
        mEdtEmail = (EditText) findViewById(R.id.edt_email);

        mBtnSend.setText(mTATranslations.getTranslation("Valeo_send", "Send").getValue());
        // Uses the Valeo_email2 key rather than the login screen's valeo_email, so the two hints
        // can be worded differently.
        mEdtEmail.setHint(mTATranslations.getTranslation("Valeo_email2", "Email").getValue());
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
    }

    @Override
    protected void addListener() {
    }


    /**
     * Checks run in order, empty first and then format. The empty alert fills [FIELD] with the
     * field's hint, giving "Please input Email" with the default texts.
     */
    public void onSend(View view){
        if(mEdtEmail.getText().toString().length() == 0) {
            showAlert(TranslationsDataHelper.getInstance(this).getTranslation("compulsory_field", "Please input [FIELD]").getValue().replace("[FIELD]", mEdtEmail.getHint().toString()));
        }
        else if(!Utils.isEmailValid(mEdtEmail.getText().toString())){
            showAlert(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
        }
        else{
            // The email is sent as typed; the loading dialog appears once onConnectionOpen is
            // called.
            new ValeoForgotPasswordWSControl(this,this,mEdtEmail.getText().toString()).connect();
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String errorMessage) {
        mLoadingDialog.dismiss();
        // A null message closes the dialog without an alert.
        if(errorMessage != null){
            showAlert(mTATranslations.getTranslation("web_connexion_problem", "Connection error").getValue());
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String message) {
        mLoadingDialog.dismiss();
        try {
            // Expects a JSON object with a string status. A missing status or a reply that is not
            // JSON throws JSONException, which is shown as a connection error.
            JSONObject jsonObject = new JSONObject(message);
            // Only the exact status "success" counts, and nothing else in the reply is read.
            if(!jsonObject.getString("status").equals("success")){
                showAlert(mTATranslations.getTranslation("valeo_user_unknow", "User unknow").getValue());
            }
            else{
                // A toast is used because it stays visible after finish closes this screen, while
                // an alert would close with it.
                Toast.makeText(this,mTATranslations.getTranslation("valeo_email_send", "An email has been sent to the specified email address.").getValue(),Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (JSONException e) {
            showAlert(mTATranslations.getTranslation("web_connexion_problem", "Connection error").getValue());
        }
    }
}
