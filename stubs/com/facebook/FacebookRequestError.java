/* Stand-in for the Facebook SDK (com.facebook.FacebookRequestError); not the SDK. */
package com.facebook;

/** Why a graph request failed: the error message from the reply or from the connection. */
public final class FacebookRequestError {

    private final String mMessage;

    FacebookRequestError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
