/* Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult); not the SDK. The stand-in client never fails to connect. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
