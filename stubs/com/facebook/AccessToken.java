/* Stand-in for the Facebook SDK (com.facebook.AccessToken); not the SDK. */
package com.facebook;

/**
 * Facebook login is not rebuilt, so there is no current token unless one is set with
 * setCurrentAccessToken (which no app code calls).
 */
public final class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }
}
