/*
 * Shows a username and password form for the tour module, checks that neither field is empty, and
 * then runs a LoginTask whose callbacks drive a loading dialog that cannot be cancelled. On
 * success the returned authentication and the trimmed username go to SharedPreferenceHelper, and
 * the page is replaced by MainFragment. On error an alert is shown, with one message for an
 * ApiException carrying code 401 and another for every other failure. Labels and hints come from
 * TranslationsDataHelper, with the layout's current text as the fallback, and initComponents uses
 * getView(), so it needs the inflated view. The web-service callback saves parsed translations and
 * reapplies them to the form.
 */
package com.pribedor.placeapp.fragments.tournees;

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
import com.pribedor.placeapp.controls.ws.tournee.LoginTask;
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

public class LoginFragment extends BaseFragment implements View.OnClickListener, ApiListener, WebServiceCommunicatorListener
{
    private EditText mEdtUserName;
    private EditText mEdtPassword;
    private Button mBtnLogin;
    private TextView mTvMessage;
    private SessionManager mSessionManager;
    private LoadingDialog mDialog;

    /**
     * Set to true when the LoginTask connection opens and back to false on success or error.
     */
    private boolean isLoggingIn;
    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslations;

    @Override
    @SuppressLint("NewApi")
    protected void initComponents()
    {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mBtnLogin = (Button) getView().findViewById(R.id.btn_connect);

        mEdtUserName = (EditText) getView().findViewById(R.id.edt_username);
        // Prefills the username stored by the last successful login in onConnectionSuccess.
        mEdtUserName.setText(SharedPreferenceHelper.getInstance(getActivity()).getTourneeUsername());
        mEdtPassword = (EditText) getView().findViewById(R.id.edt_password);
        mTvMessage = (TextView) getView().findViewById(R.id.tv_message);

        mDialog = new LoadingDialog(getActivity());
        // The dialog cannot be dismissed by the user; only onConnectionSuccess or
        // onConnectionError closes it.
        mDialog.setCancelable(false);

        updateTranslation();
    }

    public void updateTranslation()
    {
        // The fallback is the widget's current text, so a missing key leaves the layout's own
        // label unchanged.
        mBtnLogin.setText(mTATranslations.getTranslation("max_connexion", mBtnLogin.getText().toString()).getValue());
        mTvMessage.setText(mTATranslations.getTranslation("max_error_connect",
                "Ce identifiant est inconnu").getValue());
        mEdtUserName.setHint(mTATranslations.getTranslation("max_login",
                mEdtUserName.getHint().toString()).getValue());
        mEdtPassword.setHint(mTATranslations.getTranslation("max_password",
                mEdtPassword.getHint().toString()).getValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_tournees_login, container, false);
        return v;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_connect:
                // Each empty field shows its own alert and breaks out of the switch before any
                // task is created.
                if (mEdtUserName.getText().toString().length() == 0)
                {
                    ((BaseActivity) getActivity()).showAlert(
                            mTATranslations.getTranslation("max_login_compulsory",
                                    "Please enter your username")
                                    .getValue());
                    break;
                }

                if (mEdtPassword.getText().toString().length() == 0)
                {
                    ((BaseActivity) getActivity()).showAlert(
                            mTATranslations.getTranslation("max_password_compulsory","Please enter your password!").getValue());
                    break;
                }
                // The username is trimmed before sending, but the password is sent exactly as
                // typed.
                new LoginTask(getActivity(), this, mEdtUserName.getText().toString().trim(),
                        mEdtPassword.getText().toString())
                        .execute();
                break;

            default:
                break;
        }
    }

    @Override
    protected void addListener()
    {
        mBtnLogin.setOnClickListener(this);
        mTvMessage.setOnClickListener(LoginFragment.this);
    }

    @Override
    public void onConnectionOpen(BaseTask task)
    {
        isLoggingIn = true;
        mDialog.show();
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data)
    {
        // Dismissing the dialog and resetting the flag come before the activity check, so both
        // happen even when the fragment is detached.
        mDialog.dismiss();
        isLoggingIn = false;
        if (getActivity() == null) {
            return;
        }
        SharedPreferenceHelper.getInstance(getActivity()).setTourneeAuthentication(((LoginTask) task).getAuthentication());
        // The same trimmed username is read back by initComponents to prefill the field next time.
        SharedPreferenceHelper.getInstance(getActivity()).setTourneeUsername(mEdtUserName.getText().toString().trim());
        ((BaseFragmentActivity) getActivity()).hideKeyboard();
        ((BaseFragmentActivity) getActivity()).setNewPage(new MainFragment());
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception)
    {
        mDialog.dismiss();
        // A 401 from the API is shown as a password error; any other exception, including a
        // non-API one, is shown as a network error.
        if (exception instanceof ApiException && ((ApiException) exception).getErrorCode() == 401)
        {
            ((BaseActivity) getActivity()).showAlert(TranslationsDataHelper.getInstance(getActivity()).getTranslation("maximo_error_password","maximo_error_password").getValue());
        }
        else
        {
            ((BaseActivity) getActivity()).showAlert(TranslationsDataHelper.getInstance(getActivity()).getTranslation("error_network","Network error").getValue());
        }

        isLoggingIn = false;
    }

    /**
     * Opening and failure of a translation request need no UI here; only onConnectionDone acts on
     * the result.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {

    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {

    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // The response is parsed, the translations are stored, and the visible labels are
        // refreshed with the new values.
        ArrayList<Translation> translations = GetAdditionnalTraductionFileWSControl.parseTranslations(response);
        mTATranslations.saveAll(translations);
        updateTranslation();
    }
}
