/* Stand-in for Google Play services (com.google.android.gms.common.api.Api); not the SDK. */
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with; O is the type of its options. */
public final class Api<O> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
