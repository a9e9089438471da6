/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInApi); not the SDK. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;

/** Google sign-in is not rebuilt: the sign-in screen closes at once and no result is successful. */
public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null);
    }

    public void signOut(GoogleApiClient client) {
    }
}
