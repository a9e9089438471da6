/*
 * Turns GET, URL-encoded form, JSON, raw text and multipart requests into one private execute call
 * that opens the connection, writes a fixed-length body and reads the reply as a string. Each
 * public helper only builds the body bytes and the Content-Type, so request building and transport
 * stay apart. Subclasses can override prepareConnection and addHeaderFields to change how
 * connections are opened or headers applied. Each call opens its own connection and disconnects
 * it, so no connection state is shared between requests.
 */
package com.pribedor.placeapp.controls.http;

import com.pribedor.placeapp.controls.ApiException;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.pribedor.placeapp.utils.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * HttpURLConnection transport shared by the HttpApi flavours: every request goes through
 * ServerSetting, headers given by the caller win over the default Content-Type, and an HTTP
 * code of 400 or more becomes an ApiException carrying the code and the error body.
 */
public abstract class AbstractHttpApi implements HttpApi {

    /**
     * The URL passes through ServerSetting.apply before it is opened; the connection waits up to
     * 30 s to connect and 60 s for each read.
     */
    protected HttpURLConnection prepareConnection(String requestUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.apply(requestUrl)).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        return conn;
    }

    /**
     * A null map adds nothing; setRequestProperty replaces an earlier value for the same key.
     */
    protected void addHeaderFields(HttpURLConnection conn, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    protected String executeHttpPost(String requestUrl, Map<String, String> headers, String data) throws Exception {
        // No Content-Type is set here, so only the caller's headers name one; a null string sends
        // a POST with no body.
        return execute(requestUrl, "POST", headers, null, data == null ? null : data.getBytes("UTF-8"));
    }

    protected String executeHttpPost(String requestUrl, Map<String, String> headers, JSONObject data) throws Exception {
        // The JSON is serialised with toString and sent as UTF-8 bytes.
        return execute(requestUrl, "POST", headers, "application/json; charset=utf-8", data.toString().getBytes("UTF-8"));
    }

    protected String executeHttpPost(String requestUrl, Map<String, String> headers, Map<String, String> data) throws Exception {
        // The map becomes key=value pairs, e.g. {a: "x y"} gives "a=x+y".
        return execute(requestUrl, "POST", headers, "application/x-www-form-urlencoded", encode(data).getBytes("UTF-8"));
    }

    protected String executeHttpGet(String requestUrl, Map<String, String> headers, Map<String, String> params) throws Exception {
        String query = encode(params);
        if (query.length() > 0) {
            // Appends with "&" when the URL already has a query, e.g. "/list?p=1" plus {q: "a"}
            // gives "/list?p=1&q=a"; an empty or null map leaves the URL as is.
            requestUrl += (requestUrl.contains("?") ? "&" : "?") + query;
        }
        return execute(requestUrl, "GET", headers, null, null);
    }

    protected String executeHttpMultipart(String requestUrl, Map<String, String> headers, Map<String, String> data,
                                          Map<String, File> files) throws Exception {
        // The time-based boundary only needs to differ from the body content; it is repeated in
        // the Content-Type so the server can split the parts.
        String boundary = "----placeapp" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Text fields go first, one part each; a null value is sent as an empty part.
        if (data != null) {
            for (Map.Entry<String, String> field : data.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + (field.getValue() == null ? "" : field.getValue()) + "\r\n").getBytes("UTF-8"));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // Each file is copied whole into memory, so the full request body is held in the
                // byte array before sending.
                InputStream in = new FileInputStream(file.getValue());
                try {
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The closing boundary ends with "--", which marks the last part.
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return execute(requestUrl, "POST", headers, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private String execute(String requestUrl, String method, Map<String, String> headers, String contentType, byte[] body)
            throws Exception {
        HttpURLConnection conn = prepareConnection(requestUrl);
        try {
            conn.setRequestMethod(method);
            if (contentType != null) {
                // Set before addHeaderFields so a Content-Type given by the caller replaces this
                // default.
                conn.setRequestProperty("Content-Type", contentType);
            }
            addHeaderFields(conn, headers);
            if (body != null) {
                conn.setDoOutput(true);
                // The exact length is known from the byte array, so the body is streamed without
                // chunking.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any code of 400 or more throws instead of returning; a missing error stream gives an
            // empty message.
            if (code >= 400) {
                InputStream error = conn.getErrorStream();
                throw new ApiException(code, error == null ? "" : NetworkUtils.read(error));
            }
            return NetworkUtils.read(conn.getInputStream());
        } finally {
            // Runs on success and on every exception, so no connection outlives the call.
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Pairs are joined in the map's iteration order, with "&" only between them; a
                // null value yields "key=".
                builder.append(builder.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }
}
