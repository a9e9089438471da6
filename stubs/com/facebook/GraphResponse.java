/* Stand-in for the Facebook SDK (com.facebook.GraphResponse); not the SDK. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public enum PagingDirection {
        NEXT
    }

    private final JSONObject mJson;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        mJson = json;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    /** The request for the page named in the reply's "paging" object, or null when there is none. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = mJson != null ? mJson.optJSONObject("paging") : null;
        String url = paging != null ? paging.optString("next", null) : null;
        return url == null ? null : new GraphRequest(AccessToken.getCurrentAccessToken(), url, null, HttpMethod.GET, null);
    }
}
