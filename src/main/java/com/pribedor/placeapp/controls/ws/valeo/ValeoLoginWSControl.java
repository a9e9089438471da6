/*
 * Sends an account's id, email, first name and last name to the check-user-login endpoint and
 * reports the reply under VALEO_LOGIN. The constructor stores the four values as given, and
 * doInBackground posts them as form fields in a fixed order.
 */
package com.pribedor.placeapp.controls.ws.valeo;

import android.content.Context;
import android.util.Log;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValeoLoginWSControl extends BaseValeoWSControl {

    public static final String WS_URL = VALEO_WS + "/check-user-login";

    String userId;

    String email;

    String firstName;

    String lastName;

    public ValeoLoginWSControl(Context context, WebServiceCommunicatorListener listener, String userId, String email, String firstName, String lastName) {
        super(context, listener, WebServiceCommunicator.WebServiceFlag.VALEO_LOGIN);
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    protected String  doInBackground(Void... voids) {
        Map<String, String> parametters = new LinkedHashMap<String, String>();
        // userId goes out under the key v_google_id; the other three values go under their own v_
        // names.
        parametters.put("v_google_id", userId);
        parametters.put("v_email", email);
        parametters.put("v_first_name", firstName);
        parametters.put("v_last_name", lastName);
        Log.i("DASHBOARD", userId+"|"+email+"|"+firstName+"|"+lastName);
        String result = null;
        try {
            // result stays null when the POST throws, so onPostExecute calls onConnectionError
            // instead of onConnectionDone.
            result = mHttpApi.doHttpPost(WS_URL, new LinkedHashMap<String, String>(), parametters).toString();
        } catch (Exception e) {

        }
        return result;
    }
}
