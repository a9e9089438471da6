/* Stand-in for the Facebook SDK (com.facebook.login.LoginResult); not the SDK. The stand-in logs nobody in, so none is made. */
package com.facebook.login;

public class LoginResult {
}
