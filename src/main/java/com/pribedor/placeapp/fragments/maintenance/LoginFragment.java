/*
 * Signs a user into the maintenance area through a web service and hands over to
 * MaintenanceFormFragment once the session checks out. initComponents translates and themes the
 * views, then, if a manager ID is already stored, starts a verification call at once; otherwise
 * the connect button sends email and password. Replies arrive in onConnectionDone: a login reply
 * stores the manager ID and triggers the same verification, and a verification reply either merges
 * its map into the shared Commons.sMaintenanceConfig and switches page, or clears the stored ID.
 * The loading dialog opens with each connection and closes on done or error.
 */
package com.pribedor.placeapp.fragments.maintenance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.maintenance.ForgotPasswordMaintenanceActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MaintenanceLoginWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MaintenanceObject;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.util.List;
import java.util.Map;

public class LoginFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
    private Button mBtnLogin;
    private EditText mEdtPassword, mEdtEmail;
    private TextView mTvForgotPassword;
    /**
     * Kept between calls so showToast can update the text of an existing toast rather than build a
     * new one each time.
     */
    private Toast toast;
    private TranslationsDataHelper mTATranslations;
    private ConfigsDataHelper mTAConfigs;
    private SessionManager mSessionManager;
    private LoadingDialog mDialog;

    @Override
    @SuppressLint("NewApi")
    protected void initComponents() {
        // Intranet icons
        IntranetIconsHelper.clear();
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mSessionManager = new SessionManager(getActivity());

        mBtnLogin = (Button) getView().findViewById(R.id.btn_connect);
        mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
        mEdtPassword = (EditText) getView().findViewById(R.id.edt_pass);
        mTvForgotPassword = (TextView) getView().findViewById(R.id.tv_forgot_password);

        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        mTvForgotPassword.setTextColor(((BaseActivity) getActivity()).getTextColor());
        //Set translation
        mBtnLogin.setText(mTATranslations.getTranslation("connect", mBtnLogin.getText().toString()).getValue());
        mTvForgotPassword.setText(mTATranslations.getTranslation("password_lost", "Password lost").getValue());
        // getHint() must be non-null here, so both EditTexts need a hint in the layout or
        // toString() throws.
        mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
        mEdtPassword.setHint(mTATranslations.getTranslation("your_pwd", mEdtPassword.getHint().toString()).getValue());

        // Both colors must be present to theme the button; with either missing the button keeps
        // its layout background.
        String colorNormal = mTAConfigs.getConfig("color_nav", null);
        String colorPressed = mTAConfigs.getConfig("color_active", null);
        if (colorNormal != null && colorPressed != null) {
            // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable, which is why the method suppresses the NewApi lint check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                mBtnLogin.setBackground(new IStateListDrawable(colorNormal, colorPressed));
            else
                mBtnLogin.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
        }
        String value = mTAConfigs.getConfig("color_nav_text", null);
        if (value != null) {
            // The value is expected as hex digits without '#', e.g. "FFFFFF" becomes "#FFFFFF" and
            // parses to white; a value parseColor cannot read throws IllegalArgumentException
            // here.
            int color = Color.parseColor("#" + value);
            mBtnLogin.setTextColor(color);
        }
        mDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user cannot close it while a request runs; only the connection
        // callbacks dismiss it.
        mDialog.setCancelable(false);

        // A stored ID above zero comes from an earlier login, so the session is re-verified
        // instead of asking for credentials again.
        if (mSessionManager.getMaintenanceManagerID() > 0)
            new MaintenanceLoginWSControl(getActivity(), this).maintenanceVerif(mSessionManager.getAppCode(), mSessionManager.getMaintenanceManagerID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_intranet_login, container, false);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                // If the email or the password is empty, the "input email" message is shown; only
                // when both are filled is the email format checked, and only a valid format sends
                // the login request.
                if (mEdtEmail.getText().toString().length() > 0 && mEdtPassword.getText().toString().length() > 0) {
                    if (!validateEmail(mEdtEmail))
                        showToast(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
                    else {
                       new MaintenanceLoginWSControl(getActivity(), this).login(mSessionManager.getAppCode(), mEdtEmail.getText().toString(), mEdtPassword.getText().toString());
                    }
                } else {
                    showToast(mTATranslations.getTranslation("alert_email", "Please input email!").getValue());
                }
                break;
            case R.id.tv_forgot_password:
                startActivity(new Intent(getActivity(), ForgotPasswordMaintenanceActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void showToast(String text) {

        // When no toast exists yet, toast.getView() throws NullPointerException on the null field
        // and the catch creates a centered short toast; otherwise the existing toast gets the new
        // text and is shown again.
        try {
            toast.getView().isShown();
            toast.setText(text);
        } catch (Exception e) {
            toast = Toast.makeText(getActivity(),
                    text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public boolean validateEmail(EditText edt) {
        return Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches();
    }


    @Override
    protected void addListener() {
        mBtnLogin.setOnClickListener(this);
        mTvForgotPassword.setOnClickListener(this);
    }


    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mDialog.dismiss();
        // The dialog is dismissed first so it cannot stay up, but the reply is dropped if the
        // fragment is no longer attached, since every later step needs the activity.
        if (getActivity() == null)
            return;

        if (flag == WebServiceCommunicator.WebServiceFlag.MAINTENANCE_LOGIN){
            long managerId = MaintenanceLoginWSControl.getManagerId(response);
            List<MaintenanceObject> maintenanceObject = MaintenanceLoginWSControl.getProfile(response);

            // managerId only decides success, and zero shows the "Cannot login" message; the ID
            // actually stored is taken from the first profile in the reply.
            if (managerId == 0)
                Toast.makeText(getActivity(), mTATranslations.getTranslation("wrong_connect", "Cannot login").getValue(), Toast.LENGTH_LONG).show();
            else {
                mSessionManager.setMaintenanceManagerID(maintenanceObject.get(0).getManagerID()); // Set profile id
                new MaintenanceLoginWSControl(getActivity(), this).maintenanceVerif(mSessionManager.getAppCode(), mSessionManager.getMaintenanceManagerID());
            }

        } else if (flag == WebServiceCommunicator.WebServiceFlag.MAINTENANCE_VARIF){
            Map<String, String> responseMap = MaintenanceLoginWSControl.getMaintenanceVerif(response);

            // A null or empty verification map is treated as an expired session: the stored ID is
            // reset to 0, so the next start of this screen asks for credentials instead of
            // re-verifying.
            if (responseMap != null && responseMap.size() > 0){
                // The merge comes before the page switch because MaintenanceFormFragment reads its
                // tab colors from this shared map.
                Commons.sMaintenanceConfig.putAll(responseMap);
                ((BaseActivity) getActivity()).setNewPage(new MaintenanceFormFragment());
            } else {
                mSessionManager.setMaintenanceManagerID(0L);
                Toast.makeText(getActivity(), "Session expired", Toast.LENGTH_LONG).show();
            }
        }

    }
}
