/*
 * Sends requests through the inherited execute helpers and returns the raw response body as a
 * String. Before sending, it forces a text/xml UTF-8 Content-Type onto the caller's headers. Every
 * public request method takes the same two steps: the private header helper fills in the content
 * type, then the matching execute method carries out the call. No parsing happens here.
 */
package com.pribedor.placeapp.controls.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CRMSoapHttpApi extends AbstractHttpApi {
    private Context mContext;

    public CRMSoapHttpApi(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Writes the Content-Type into the map it is given, replacing any value the caller set, so the
     * caller's map is changed in place. A null map is replaced by a new insertion-ordered map that
     * holds only this header.
     */
    private Map<String, String> createHeaderWithAuthorization(Map<String, String> header) {
        if (header == null) {
            header = new LinkedHashMap<>();
        }

        header.put("Content-Type", "text/xml; charset=utf-8");
        return header;
    }

    @Override
    public String doHttpPost(@NonNull String requestUrl, Map<String, String> headers, String data) throws Exception {
        return executeHttpPost(requestUrl, createHeaderWithAuthorization(headers), data);
    }

    @Override
    public String doHttpPost(@NonNull String requestUrl, Map<String, String> headers, JSONObject data) throws Exception {
        return executeHttpPost(requestUrl, createHeaderWithAuthorization(headers), data);
    }

    @Override
    public String doHttpPost(@NonNull String requestUrl, Map<String, String> headers, Map<String, String> data) throws Exception {
        return executeHttpPost(requestUrl, createHeaderWithAuthorization(headers), data);
    }

    @Override
    public String doHttpGet(@NonNull String requestUrl, Map<String, String> headers, @Nullable Map<String, String> params) throws Exception {
        return executeHttpGet(requestUrl, createHeaderWithAuthorization(headers), params);
    }

    @Override
    public String doHttpMultipart(@NonNull String requestUrl, Map<String, String> headers, Map<String, String> data, Map<String, File> images) throws Exception {
        return executeHttpMultipart(requestUrl, createHeaderWithAuthorization(headers), data, images);
    }
}
