/*
 * Asks the reset-password endpoint to start a reset for one email address and reports the reply
 * under the VALEO_FORGOT_PASSWORD flag.
 */
package com.pribedor.placeapp.controls.ws.valeo;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValeoForgotPasswordWSControl extends BaseValeoWSControl {
    public static final String WS_URL = VALEO_WS + "/reset-password";

    String email;

    public ValeoForgotPasswordWSControl(Context context, WebServiceCommunicatorListener listener, String email) {
        super(context, listener, WebServiceCommunicator.WebServiceFlag.VALEO_FORGOT_PASSWORD);
        this.email = email;
    }

    @Override
    protected String  doInBackground(Void... voids) {
        Map<String, String> parametters = new LinkedHashMap<String, String>();
        parametters.put("email", email);
        String result = null;
        try {
            // No headers are sent; if the POST throws or returns null, toString cannot run, result
            // stays null and the listener gets onConnectionError.
            result = mHttpApi.doHttpPost(WS_URL, new LinkedHashMap<String, String>(), parametters).toString();
        } catch (Exception e) {

        }
        return result;
    }
}
