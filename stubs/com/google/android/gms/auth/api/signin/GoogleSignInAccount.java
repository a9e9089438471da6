/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInAccount); not the SDK. The stand-in signs nobody in, so none is made. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private String mId, mEmail, mDisplayName;

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
