/*
 * Declares five request operations that each client implements: three POST overloads keyed by body
 * type, a GET with optional query parameters, and a multipart upload that carries files.
 */
package com.pribedor.placeapp.controls.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Results are typed Object so implementations can narrow the return type, as the SOAP clients do
 * with String and Document. Every call may throw any Exception.
 */
public interface HttpApi {
    public Object doHttpPost(@NonNull String requestUrl, Map<String, String> headers, String data) throws Exception;

    public Object doHttpPost(@NonNull String requestUrl, Map<String, String> headers, JSONObject data) throws Exception;

    public Object doHttpPost(@NonNull String requestUrl, Map<String, String> headers, Map<String, String> data) throws Exception;

    public Object doHttpGet(@NonNull String requestUrl, Map<String, String> headers, @Nullable Map<String, String> params) throws Exception;

    public Object doHttpMultipart(@NonNull String requestUrl, Map<String, String> headers, Map<String, String> data, Map<String, File> images) throws Exception;
}
