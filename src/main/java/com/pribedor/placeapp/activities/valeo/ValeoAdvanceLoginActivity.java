/*
 * Collects an email and password, checks them locally, and sends them through
 * ValeoAdvanceLoginWSControl. The request reports back through the three
 * WebServiceCommunicatorListener callbacks. onConnectionOpen shows a loading dialog that the user
 * cannot cancel, and onConnectionError and onConnectionDone close it. When the reply's status is
 * "success", the returned user id and the typed email are stored in SessionManager and the screen
 * closes with RESULT_OK. Any other reply, an unreadable reply or a connection error shows an alert
 * and leaves the screen open.
 */
package com.pribedor.placeapp.activities.valeo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.valeo.ValeoAdvanceLoginWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent for the valeo connect. 
 *
 */
public class ValeoAdvanceLoginActivity extends BaseActivity implements WebServiceCommunicatorListener {

    /**
     * Created in initComponents as non-cancelable, so the user cannot close it while a request
     * runs; only the web-service callbacks dismiss it.
     */
    private LoadingDialog mLoadingDialog;

    private EditText mEdtEmail,mEdtPassword;
    private Button mBtnConnect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_valeo_advance_login;
    }

    @Override
    protected void initComponents() {
        setNavTitle(mTAConfigs.getConfig("TabSpecific",mTATranslations.getTranslation("menu_specific", "menu_specific").getValue()));
        String ic_back = mTAConfigs.getConfig("PlaceBackLogo");
        // The back button only closes the screen and sets no result, so the caller gets the
        // default canceled result.
        showNavBtnLeft(ic_back, R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnConnect = (Button) findViewById(R.id.btn_login);
        mEdtEmail = (EditText) findViewById(R.id.edt_email);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);

        mBtnConnect.setText(mTATranslations.getTranslation("valeo_connect", "Connect").getValue());
        mEdtEmail.setHint(mTATranslations.getTranslation("valeo_email", "Email").getValue());
        mEdtPassword.setHint(mTATranslations.getTranslation("valeo_password", "Password").getValue());
        TextView tv_lost_password = (TextView) findViewById(R.id.btn_forgot_password);
        // Html.fromHtml renders the u tags, so the translated text appears underlined like a link.
        tv_lost_password.setText(Html.fromHtml("<u>"+mTATranslations.getTranslation("valeo_password_lost", "Password lost?").getValue()+"</u>"));
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
    }

    @Override
    protected void addListener() {
    }


    /**
     * Trigged when connect
     * @param view
     */
    public void onLogin(View view){
        // Checks run in order and stop at the first failure: empty email, then empty password,
        // then email format. The alert fills [FIELD] with the field's hint, which initComponents
        // set to the translated label. With the default texts, an empty email gives "Please input
        // Email".
        if(mEdtEmail.getText().toString().length() == 0) {
            showAlert(TranslationsDataHelper.getInstance(this).getTranslation("compulsory_field", "Please input [FIELD]").getValue().replace("[FIELD]", mEdtEmail.getHint().toString()));
        }
        else if(mEdtPassword.getText().toString().length() == 0) {
            showAlert(TranslationsDataHelper.getInstance(this).getTranslation("compulsory_field", "Please input [FIELD]").getValue().replace("[FIELD]", mEdtPassword.getHint().toString()));
        }
        else if(!Utils.isEmailValid(mEdtEmail.getText().toString())){
            showAlert(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
        }
        else{
            // Email and password are sent as typed, without trimming; the outcome arrives in
            // onConnectionDone or onConnectionError.
            new ValeoAdvanceLoginWSControl(this,this,mEdtEmail.getText().toString(),mEdtPassword.getText().toString()).connect();
        }
    }


    /**
     * Trigged when forgotPass is clicked
     * @param view
     */
    public void onForgotPassword(View view){
        startActivity(new Intent(this,ValeoForgotPasswordActivity.class));
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String errorMessage) {
        mLoadingDialog.dismiss();
        // A null message closes the dialog without an alert and keeps the screen as it was.
        if(errorMessage != null){
            showAlert(mTATranslations.getTranslation("web_connexion_problem", "Connection error").getValue());
        }
    }


    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String message) {
        mLoadingDialog.dismiss();

        // Expects a JSON object with a string status. A missing status or msg, or a reply that is
        // not JSON, throws JSONException and is shown as a connection error.
        try {
            JSONObject jsonObject = new JSONObject(message);

            // Only the exact status "success" counts; any other value, such as "error", is
            // reported as an unknown user.
            if(!jsonObject.getString("status").equals("success")){
                showAlert(mTATranslations.getTranslation("valeo_user_unknow", "User is not valid").getValue());
            }
            else{
                JSONObject jsObject = jsonObject.getJSONObject("msg");
                String userId = jsObject.getString("user_id");
                // The id comes from msg.user_id, while the saved account is the email field's
                // current text rather than a value from the reply.
                new SessionManager(this).setValeoUserId(userId);
                new SessionManager(this).setValeoUserAccount(mEdtEmail.getText().toString());
                // RESULT_OK lets the caller tell a successful login apart from leaving through the
                // back button.
                setResult(RESULT_OK);
                finish();
            }
        } catch (JSONException e) {
            showAlert(mTATranslations.getTranslation("web_connexion_problem", "Connection error").getValue());
        }
    }

}
