/*
 * Signs a user in, either with a Google account or through ValeoAdvanceLoginActivity, and then
 * swaps in ValeoFragment. The Google button opens the account chooser. A successful result has its
 * display name split into first and last name and is sent to the login web service; if that reply
 * reports success, the returned user id and the account e-mail are stored in SessionManager. The
 * alternative login is judged only by whether SessionManager holds a user id afterwards, and the
 * Google API client is built in onCreate, bound to the hosting activity, and released in
 * onDestroy.
 */
package com.pribedor.placeapp.fragments.valeo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.valeo.ValeoAdvanceLoginActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.valeo.ValeoLoginWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sollatra.cemacsf.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ValeoLoginFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener, WebServiceCommunicatorListener {
    private TranslationsDataHelper mTATranslation;
    private GoogleSignInOptions mGSO;
    private GoogleApiClient mGoogleApiClient;

    private LoadingDialog mLoadingDialog;

    private Button mBtnConnect;

    private GoogleSignInAccount mAccount;

    /**
     * These request codes keep the two sign-in results apart in onActivityResult: 1000 for the
     * Google chooser and 1001 for the alternative login screen.
     */
    private final int GOOGLE_SIGN_IN = 1000;
    private final int ADVANCE_SIGN_IN = 1001;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_valeo_login, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks Google for the e-mail, id and profile, where the profile supplies the display name;
        // handleSignInResult reads all three.
        mGSO = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and
        // reports failures to onConnectionFailed; onDestroy must undo it so that a later instance
        // of this fragment can register on the same activity.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGSO)
                .build();
    }

    @Override
    protected void initComponents() {
        mTATranslation = TranslationsDataHelper.getInstance(getActivity());
        mBtnConnect = (Button) getView().findViewById(R.id.btn_connect);

        mBtnConnect.setText(mTATranslation.getTranslation("Valeo_Connect_google", "Connect").getValue());
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleApiClient.isConnected()) {


                    // The user is already connected, sign out to show the chooser
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                }
                // start 'select account' screen
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The chooser's result comes back to onActivityResult under GOOGLE_SIGN_IN.
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
            }
        });

        mLoadingDialog = new LoadingDialog(getActivity());
        // Not cancellable; it stays up until the login request ends in onConnectionError or
        // onConnectionDone.
        mLoadingDialog.setCancelable(false);

        ((TextView) getView().findViewById(R.id.tv_dont_have_account)).setText(mTATranslation.getTranslation("No_valeomobile", "Don’t have a Valeo mobile?").getValue());
        ((TextView) getView().findViewById(R.id.btn_advance_login)).setText(Html.fromHtml("<u>" +mTATranslation.getTranslation("valeo_click_here", "Click here").getValue() + "</u>"));
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_advance_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the result code, onActivityResult decides by whether a user id was
                // stored while that screen was open.
                startActivityForResult(new Intent(getActivity(), ValeoAdvanceLoginActivity.class), ADVANCE_SIGN_IN);
            }
        });
    }

    /**
     * Connection failures are ignored here; the sign-in outcome itself is handled in
     * handleSignInResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi
                    .getSignInResultFromIntent(data);

            handleSignInResult(result);
        } else if(requestCode == ADVANCE_SIGN_IN){
            // Success is read from SessionManager rather than from the result code, so any
            // non-empty stored id switches to the scan screen.
            if(!TextUtils.isEmpty(new SessionManager(getActivity()).getValeoUserId())){
                ((BaseFragmentActivity)getActivity()).setNewPage(new ValeoFragment());
            }
        }
    }

    /**
     * Splits the display name at its last space, so "Mary Ann Smith" gives first name "Mary Ann"
     * and last name "Smith". A name with no space, or one ending in a space, stays whole as the
     * first name with an empty last name.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {

            mAccount = result.getSignInAccount();
            String firstName, lastName;
            if (mAccount.getDisplayName().contains(" ") && mAccount.getDisplayName().lastIndexOf(' ') != mAccount.getDisplayName().length() - 1) {
                firstName = mAccount.getDisplayName().substring(0, mAccount.getDisplayName().lastIndexOf(' '));
                lastName = mAccount.getDisplayName().substring(mAccount.getDisplayName().lastIndexOf(' ') + 1);
            } else {
                firstName = mAccount.getDisplayName();
                lastName = "";
            }


            // The login request reports back through the listener methods below; mAccount is kept
            // so that onConnectionDone can store its e-mail.
            new ValeoLoginWSControl(getActivity(), this, mAccount.getId(), mAccount.getEmail(), firstName, lastName).execute();

            Log.d("Valeo", mAccount.getId());
        } else {
            // A failed or cancelled sign-in signs out a connected client, so the next tap shows
            // the chooser again.
            if (mGoogleApiClient.isConnected()) {
                // The user is already connected, sign out to show the chooser
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            }
        }
    }


    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // No flag check is made, because the login request is the only web call this fragment
        // starts.
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mLoadingDialog.dismiss();
        if (error != null) {
            Toast.makeText(getActivity(), mTATranslation.getTranslation("web_connexion_problem", "Connection error").getValue(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping auto-management before disconnecting releases the registration with the
        // activity that was made in onCreate.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        Log.i("VALEO", String.valueOf(response));
        mLoadingDialog.dismiss();
        // A null response is treated as a connection failure.
        if (response == null) {
            Toast.makeText(getActivity(), mTATranslation.getTranslation("web_connexion_problem", "Connection error").getValue(), Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONObject json = new JSONObject(response);

                // Only status "success" stores the session; any other status shows "User is not
                // valid", and a missing key or bad JSON shows the connection error.
                if (json.getString("status").equals("success")) {
                    JSONObject userData = json.getJSONObject("msg");
                    String userId = userData.getString("user_id");

                    // The user id marks the session as signed in, and the e-mail is what
                    // ValeoFragment shows as the account name.
                    new SessionManager(getActivity()).setValeoUserId(userId);
                    new SessionManager(getActivity()).setValeoUserAccount(mAccount.getEmail());
                    ((BaseFragmentActivity) getActivity()).setNewPage(new ValeoFragment());

                } else {
                    Toast.makeText(getActivity(), mTATranslation.getTranslation("valeo_user_unknow", "User is not valid").getValue(), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), mTATranslation.getTranslation("web_connexion_problem", "Connection error").getValue(), Toast.LENGTH_LONG).show();

            }
        }

    }
}
