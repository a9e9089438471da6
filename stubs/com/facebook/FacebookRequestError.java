/* Stand-in for the Facebook SDK (com.facebook.FacebookRequestError); not the SDK. */
package com.facebook;

/** A failed graph request (the app only checks that there is one). */
public final class FacebookRequestError {
}
