/* Stand-in for the Facebook SDK (com.facebook.FacebookException); not the SDK. */
package com.facebook;

public class FacebookException extends RuntimeException {
}
