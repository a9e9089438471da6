/*
 * Base for API clients: keeps the Android context and server base address for subclasses to use.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;

public class BaseApi {
    Context mContext;
    String mDomain;

    public BaseApi(Context context, String domain) {
        mContext = context;
        mDomain = domain;
    }
}
