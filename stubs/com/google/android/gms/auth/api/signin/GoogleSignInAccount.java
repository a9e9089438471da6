/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInAccount); not the SDK. The stand-in signs nobody in, so none is made. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public String getId() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }
}
