/* Stand-in for Google Play services auth (the sign-in screen, com.google.android.gms.auth.api.signin.internal.SignInHubActivity); not the SDK. */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

/** Sign-in is not rebuilt: the screen answers "cancelled" and closes. */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
