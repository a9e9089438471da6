/*
 * Shows the inventory sign-in screen. At start it asks for the "maximo" translation file in the
 * session language and applies the stored translations straight away. The
 * WebServiceCommunicatorListener callbacks handle that download, and when it arrives the labels
 * are translated again. The ApiListener callbacks handle the LoginTask started from the button. On
 * success, the returned authentication and the trimmed username go into SharedPreferenceHelper and
 * the page changes to MainFragment. On failure an alert is shown, with a separate message for HTTP
 * 401.
 */
package com.pribedor.placeapp.fragments.inventory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.ApiException;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetAdditionnalTraductionFileWSControl;
import com.pribedor.placeapp.controls.ws.inventory.LoginTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class LoginFragment extends BaseFragment implements View.OnClickListener, ApiListener, WebServiceCommunicatorListener {

    private Button mBtnLogin;
    private EditText mEdtUserName, mEdtPassword;
    private TextView mTvMessage;

    private TranslationsDataHelper mTATranslations;
    private ConfigsDataHelper mTAConfigs;
    private SessionManager mSessionManager;
    private LoadingDialog mDialog;

    private boolean isLoggingIn;

    @SuppressLint("NewApi")
    @Override
    protected void initComponents() {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mBtnLogin = (Button) getView().findViewById(R.id.btn_connect);
        mEdtUserName = (EditText) getView().findViewById(R.id.edt_username);
        mEdtPassword = (EditText) getView().findViewById(R.id.edt_password);
        mTvMessage= (TextView) getView().findViewById(R.id.tv_message);

        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);
        // The request is asynchronous, so updateTranslation runs now with what is already stored
        // and again in onConnectionDone once the new file is saved.
        new GetAdditionnalTraductionFileWSControl(getActivity(), this).getTranslation("maximo", mSessionManager.getLanguage());
        updateTranslation();

    }

    /**
     * Each label uses its current text or hint as the fallback, so a key that is missing even
     * after the download leaves the text from the layout.
     */
    public void updateTranslation() {
        mBtnLogin.setText(mTATranslations.getTranslation("connect", mBtnLogin.getText().toString()).getValue());
        mTvMessage.setText(mTATranslations.getTranslation("max_error_connect", "Ce identifiant est inconnu").getValue());

        mEdtUserName.setHint(mTATranslations.getTranslation("max_login", mEdtUserName.getHint().toString()).getValue());
        mEdtPassword.setHint(mTATranslations.getTranslation("max_password", mEdtPassword.getHint().toString()).getValue());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_inventory_login, container, false);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                // Each check stops at the first empty field with an alert, so LoginTask only
                // starts once both fields have text. The username is trimmed when sent, but the
                // password is sent exactly as typed.
                if(mEdtUserName.getText().toString().length() == 0){
                    ((BaseActivity) getActivity()).showAlert(mTATranslations.getTranslation("max_login_compulsory", "Please enter your username").getValue());
                    break;
                }
                if(mEdtPassword.getText().toString().length() == 0){
                    ((BaseActivity) getActivity()).showAlert(mTATranslations.getTranslation("max_password_compulsory", "Please enter your password!").getValue());
                    break;
                }
                if (mEdtUserName.getText().toString().length() == 0) {
                    ((BaseActivity) getActivity())
                            .showAlert(mTATranslations.getTranslation("max_login_compulsory", "Please enter your username").getValue());
                    break;
                }
                if (mEdtPassword.getText().toString().length() == 0) {
                    ((BaseActivity) getActivity())
                            .showAlert(mTATranslations.getTranslation("max_password_compulsory", "Please enter your password!")
                                    .getValue());
                    break;
                }

               new LoginTask(getActivity(), this,mEdtUserName.getText().toString().trim(),mEdtPassword.getText().toString()).execute();

                break;
            default:
                break;
        }
    }

    @Override
    protected void addListener() {
        mBtnLogin.setOnClickListener(this);
        mTvMessage.setOnClickListener(this);
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        isLoggingIn = true;
        mDialog.show();
    }


    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        // The dialog is dismissed before the activity check, so it is closed even when the
        // fragment has been detached.
        mDialog.dismiss();
        isLoggingIn = false;
        if (getActivity() == null) {
            return;
        }
        // The cast holds because LoginTask is the only task this fragment starts with itself as
        // listener. The username is read from the field again and trimmed, to match the value that
        // was sent.
        SharedPreferenceHelper.getInstance(getActivity()).setInventoryAuthentication(((LoginTask) task).getAuthentication());
        SharedPreferenceHelper.getInstance(getActivity()).setInventoryUsername(mEdtUserName.getText().toString().trim());

        ((BaseFragmentActivity)getActivity()).hideKeyboard();
        ((BaseFragmentActivity) getActivity()).hideKeyboard();

        ((BaseFragmentActivity) getActivity()).setNewPage(new MainFragment());
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        mDialog.dismiss();
        if (exception instanceof ApiException) {
            // HTTP 401 means the server refused the credentials and gets the password message,
            // whose fallback is the key itself. Any other API error code, and any exception that
            // is not an ApiException, gets the network error message.
            if (((ApiException) exception).getErrorCode() == 401)
                ((BaseActivity) getActivity())
                        .showAlert(TranslationsDataHelper.getInstance(getActivity())
                                .getTranslation("maximo_error_password", "maximo_error_password")
                                .getValue());
            else
                ((BaseActivity) getActivity())
                        .showAlert(TranslationsDataHelper.getInstance(getActivity())
                                .getTranslation("error_network", "Network error").getValue());
        }else{
            ((BaseActivity) getActivity())
                    .showAlert(TranslationsDataHelper.getInstance(getActivity())
                            .getTranslation("error_network", "Network error").getValue());
        }
        isLoggingIn = false;
    }

    /**
     * The translation download shows no dialog and reports no failure, so on error the labels keep
     * the translations that were applied at start.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {

    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {

    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // No flag is checked, because the translation request is the only web-service call this
        // fragment starts with itself as listener. Its parsed entries are saved into the shared
        // helper before the labels are refreshed from it.
        ArrayList<Translation> translations = GetAdditionnalTraductionFileWSControl.parseTranslations(response);
        mTATranslations.saveAll(translations);
        updateTranslation();
    }

}
