/*
 * Client for a JSON account service covering registration, login and password recovery. Each
 * request posts a parameter map to the base address plus a fixed path. Every request carries the
 * app code from SessionManager. A successful login stores the user id and names in IncidentConfig.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;

import com.pribedor.placeapp.controls.http.HttpApi;
import com.pribedor.placeapp.controls.http.JsonHttpApi;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IncidentApi extends BaseApi {
    public static final String REGISTER = "/PortailRegistration";
    public static final String LOGIN = "/PortailConnect";
    public static final String FORGOT_PASSWORD = "/PortailPasswordLost";
    private static final Logger LOG = Logger.getLogger(IncidentApi.class.getCanonicalName());
    private HttpApi mHttpApi;

    public IncidentApi(Context context, String domain) {
        super(context, domain);
        mHttpApi = new JsonHttpApi(context);
    }

    /**
     * Paths already begin with '/', so the domain is joined without adding one.
     */
    public String getFullUrl(String url) {
        return mDomain + url;
    }

    public int register(String firstName, String lastName, String email, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("firtname", firstName);
        params.put("lastname", lastName);
        params.put("email", email);
        params.put("password", password);

        JSONObject result = (JSONObject) mHttpApi.doHttpPost(getFullUrl(REGISTER), null, params);
        // Returns the server's "ok" value as is; unlike forgotPassword, no value is treated as
        // failure here.
        return result.getInt("ok");
    }


    public long login(String email, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("email", email);
        params.put("password", password);

        JSONObject result = (JSONObject) mHttpApi.doHttpPost(getFullUrl(LOGIN), null, params);
        // The id is read with getInt and widened to long; 0 is treated as failure, and the
        // server's message becomes the ApiException text.
        long id = result.getInt("PortailUserid");
        if (id == 0) {
            throw new ApiException(result.getString("message"));
        }
        String firstName = result.getString("PortailFirstName");
        String lastName = result.getString("PortailLastName");
        // User info is saved only after a non-zero id was returned.
        IncidentConfig.getInstance(mContext).saveUserInfor(id, firstName, lastName);
        return id;
    }

    public int forgotPassword(String email) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appcode", new SessionManager(mContext).getAppCode());
        params.put("email", email);

        JSONObject result = (JSONObject) mHttpApi.doHttpPost(getFullUrl(FORGOT_PASSWORD), null, params);
        int ok = result.getInt("ok");
        // Only 1 counts as success; any other value throws with the server's message.
        if (ok != 1) {
            throw new ApiException(result.getString("message"));
        }
        return ok;
    }

}
