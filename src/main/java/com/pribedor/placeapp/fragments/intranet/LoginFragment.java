/*
 * Shows the intranet sign-in screen: initComponents binds and translates the views, themes the
 * button from config colours, and re-verifies a stored member ID at once, while onClick checks the
 * email and password and sends a login request. Both the login and the verify requests report back
 * through onConnectionDone, which keys on the WebServiceFlag. A good result of either one leads to
 * a config request, and the config reply is the only step that opens IntranetDashboardFragment.
 * mDialog is shown when any request opens and dismissed when it fails or completes, and
 * mSessionManager holds the member ID that ties runs of the screen together.
 */
package com.pribedor.placeapp.fragments.intranet;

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
import com.pribedor.placeapp.activities.intranet.ForgotPasswordActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetLoginWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;
import com.urbanairship.UAirship;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment allows user to log in the system of intranet.
 */

public class LoginFragment extends BaseFragment implements
        View.OnClickListener, WebServiceCommunicatorListener {

    private EditText mEdtEmail, mEdtPassword;
    private Button mBtnLogin;
    private TextView mTvForgotPassword;
    private TranslationsDataHelper mTATranslations;
    private ConfigsDataHelper mTAConfigs;
    private SessionManager mSessionManager;
    private LoadingDialog mDialog;
    /**
     * Kept between calls so that showToast can replace the text of the toast on screen rather than
     * queue a new one.
     */
    private Toast toast;

    @SuppressLint("NewApi")
	@Override
    protected void initComponents() {

        //Clear cache (data)
        IntranetIconsHelper.clear();

        // Each getTranslation call passes the text or hint from the layout as its fallback, so a
        // missing key leaves the layout's own text in place.
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mBtnLogin = (Button) getView().findViewById(R.id.btn_connect);
        mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
        mEdtPassword = (EditText) getView().findViewById(R.id.edt_pass);
        mTvForgotPassword = (TextView) getView().findViewById(R.id.tv_forgot_password);
        mTvForgotPassword.setTextColor(((BaseActivity)getActivity()).getTextColor());
        mBtnLogin.setText(mTATranslations.getTranslation("connect", mBtnLogin.getText().toString()).getValue());
        mTvForgotPassword.setText(mTATranslations.getTranslation("password_lost", "Password lost").getValue());
        mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
        mEdtPassword.setHint(mTATranslations.getTranslation("your_pwd", mEdtPassword.getHint().toString()).getValue());

        String colorNormal = mTAConfigs.getConfig("color_nav",null);
        String colorPressed = mTAConfigs.getConfig("color_active",null);
        if(colorNormal!=null && colorPressed!=null){
            // View.setBackground only exists from API 16 (Jelly Bean), so older devices fall back
            // to setBackgroundDrawable with the same state list of normal and pressed colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                mBtnLogin.setBackground(new IStateListDrawable(colorNormal,colorPressed));
            else
                mBtnLogin.setBackgroundDrawable(new IStateListDrawable(colorNormal,colorPressed));
        }
        String value = mTAConfigs.getConfig("color_nav_text",null);
        if(value!=null){
            // The config value is stored as hex digits without a leading '#', so one is prepended
            // before parsing; for example "ffffff" becomes "#ffffff", which is white.
            int color = Color.parseColor("#"+value);
            mBtnLogin.setTextColor(color);
        }

        // The dialog must exist before the verify request below, because onConnectionOpen shows it
        // as soon as that request opens.
        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);

        // A positive stored member ID means an earlier login succeeded, so the server is asked to
        // confirm it instead of showing the form. A member ID of 0 means logged out.
        if(mSessionManager.getIntranetMemberID() > 0){
            new IntranetLoginWSControl(getActivity(), this).intranetVerif(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_intranet_login, container, false);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:

                // The empty-field check comes first, so the format message only appears for a
                // non-empty email. The Urban Airship push channel ID is sent with the credentials.
                if(mEdtEmail.getText().toString().length() > 0 && mEdtPassword.getText().toString().length() > 0){
                    if(validateEmail(mEdtEmail)){

                        new IntranetLoginWSControl(getActivity(), this).login(mSessionManager.getAppCode(),
                                mEdtEmail.getText().toString(), mEdtPassword.getText().toString(),
                                UAirship.shared().getPushManager().getChannelId());
                    }
                    else
                        showToast(mTATranslations.getTranslation("alert_format_email","Invalid email format!").getValue());

                }else{
                    showToast(mTATranslations.getTranslation("alert_email","Please input email!").getValue());
                }

                break;
            case R.id.tv_forgot_password:
                startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void showToast(String st){
        try{
            // Throws when no toast has been created yet
            toast.getView().isShown();
            // When the earlier toast exists, only its text is swapped, so quick repeated messages
            // reuse one centred toast.
            toast.setText(st);
        }catch(Exception e){
            toast = Toast.makeText(getActivity(), st, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        toast.show();
    }


    public boolean validateEmail(EditText edt) {

        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(edt.getText().toString());
        // matches() requires the whole text to fit Android's EMAIL_ADDRESS pattern, so surrounding
        // spaces or extra text make the email invalid.
        return matcher.matches();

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
        // A failed request only closes the dialog and shows no message, so the form stays as it
        // was.
        mDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // A reply may arrive after the fragment has left its activity; in that case everything is
        // skipped, including the dismiss.
        if(getActivity() != null){
            mDialog.dismiss();
            if(flag == WebServiceFlag.INTRANET_LOGIN){
                long memberID = IntranetLoginWSControl.getMemberId(response);
                // A member ID of 0 parsed from the login reply means the credentials were refused,
                // and nothing is stored.
                if(memberID == 0){
                    Toast.makeText(getActivity(),
                            mTATranslations.getTranslation("wrong_connect", "Cannot login").getValue(),
                            Toast.LENGTH_LONG).show();
                }
                else{
                    mSessionManager.setIntranetMemberID(memberID);
                    new IntranetLoginWSControl(getActivity(), this).getConfigs(mSessionManager.getAppCode());
                }

            }else if(flag == WebServiceFlag.INTRANET_VARIF){
                long memberID = IntranetLoginWSControl.getIntranetVerif(response);
                if(memberID != 0){
                    new IntranetLoginWSControl(getActivity(), this).getConfigs(mSessionManager.getAppCode());
                }
                else{
                    // Resetting the ID to 0 stops the next initComponents from sending another
                    // verify request for an expired session.
                    mSessionManager.setIntranetMemberID(0);
                    Toast.makeText(getActivity(), "Session expired",
                            Toast.LENGTH_LONG).show();
                }
            }else if(flag == WebServiceFlag.INTRANET_GET_CONFIG){
                // The parsed configs go into a static field on the dashboard class before the page
                // is switched, so the new fragment can read them when it starts.
                IntranetDashboardFragment.CONFIGS = IntranetLoginWSControl.parseConfigs(response);
                ((BaseActivity)getActivity()).setNewPage(new IntranetDashboardFragment());
            }
        }
    }

}
