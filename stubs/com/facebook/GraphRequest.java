/* Stand-in for the Facebook SDK (com.facebook.GraphRequest); not the SDK. */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pribedor.placeapp.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks https://graph.facebook.com/&lt;path&gt; (through ServerSetting) with an HTTP GET and hands the
 * JSON reply to the callback on the main thread. Only GET is done.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    static final String GRAPH_URL = "https://graph.facebook.com";

    private final String mUrl;
    private Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        Uri.Builder uri = Uri.parse(graphPath.startsWith("http") ? graphPath : GRAPH_URL + graphPath).buildUpon();
        if (parameters != null) for (String key : parameters.keySet()) uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        if (accessToken != null && Uri.parse(graphPath).getQueryParameter("access_token") == null) uri.appendQueryParameter("access_token", accessToken.getToken());
        mUrl = uri.build().toString();
        mCallback = callback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask. A
     * failed or "error" reply reaches the callback as an empty FacebookRequestError with no JSON.
     */
    public void executeAsync() {
        new Thread(new Runnable() {
            public void run() {
                GraphResponse response;
                try {
                    String text = NetworkUtils.doRequest(mUrl);
                    JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
                    response = json.has("error") ? new GraphResponse(null, new FacebookRequestError()) : new GraphResponse(json, null);
                } catch (Exception e) {
                    response = new GraphResponse(null, new FacebookRequestError());
                }
                final GraphResponse result = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (mCallback != null) mCallback.onCompleted(result);
                    }
                });
            }
        }).start();
    }
}
