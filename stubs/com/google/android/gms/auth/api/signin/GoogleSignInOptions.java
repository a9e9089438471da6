/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInOptions); not the SDK. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        /**
         * Unlike the SDK, requested email, ID and profile are dropped here.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
