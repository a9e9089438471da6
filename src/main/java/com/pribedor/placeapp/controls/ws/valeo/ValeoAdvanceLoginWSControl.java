/*
 * Posts an email and password to the check-invited-account endpoint and hands the raw reply text
 * to the listener under the VALEO_ADVANCE_LOGIN flag.
 */
package com.pribedor.placeapp.controls.ws.valeo;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValeoAdvanceLoginWSControl extends BaseValeoWSControl {
    public static final String WS_URL = VALEO_WS + "/check-invited-account";

    String email;

    String password;

    public ValeoAdvanceLoginWSControl(Context context, WebServiceCommunicatorListener listener, String email, String password) {
        super(context, listener, WebServiceCommunicator.WebServiceFlag.VALEO_ADVANCE_LOGIN);
        this.email = email;
        this.password = password;
    }

    @Override
    protected String  doInBackground(Void... voids) {
        // LinkedHashMap keeps the form fields in insertion order, email first and then password.
        Map<String, String> parametters = new LinkedHashMap<String, String>();
        parametters.put("email", email);
        parametters.put("password", password);
        String result = null;
        try {
            // An empty header map is sent; any exception leaves result null, which onPostExecute
            // reports as an error.
            result = mHttpApi.doHttpPost(WS_URL, new LinkedHashMap<String, String>(), parametters).toString();
        } catch (Exception e) {

        }
        return result;
    }
}
