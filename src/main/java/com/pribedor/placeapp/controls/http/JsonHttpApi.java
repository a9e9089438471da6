/*
 * Wraps the inherited execute helpers so that every call returns the response body parsed into a
 * JSONObject. The caller's headers are passed through unchanged; unlike the SOAP clients, this
 * class adds no Content-Type of its own.
 */
package com.pribedor.placeapp.controls.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class JsonHttpApi extends AbstractHttpApi {
    private Context mContext;

    public JsonHttpApi(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * Here and in the other overloads the declared type stays Object, but the value is always a
     * JSONObject. A body that is not a JSON object makes the constructor throw JSONException,
     * which propagates to the caller.
     */
    @Override
    public Object doHttpPost(@NonNull String requestUrl, Map<String, String> headers, String data) throws Exception {
        return new JSONObject(executeHttpPost(requestUrl, headers, data));
    }

    @Override
    public Object doHttpPost(@NonNull String requestUrl, Map<String, String> headers, JSONObject data) throws Exception {
        return new JSONObject(executeHttpPost(requestUrl, headers, data));
    }

    @Override
    public Object doHttpPost(@NonNull String requestUrl, Map<String, String> headers, Map<String, String> data) throws Exception {
        return new JSONObject(executeHttpPost(requestUrl, headers, data));
    }

    @Override
    public Object doHttpGet(@NonNull String requestUrl, Map<String, String> headers, @Nullable Map<String, String> params) throws Exception {
        return new JSONObject(executeHttpGet(requestUrl, headers, params));
    }

    @Override
    public Object doHttpMultipart(@NonNull String requestUrl, Map<String, String> headers, Map<String, String> data, Map<String, File> images) throws Exception {
        return new JSONObject(executeHttpMultipart(requestUrl, headers, data, images));
    }
}
