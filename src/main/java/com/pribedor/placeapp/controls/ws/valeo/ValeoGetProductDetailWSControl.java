/*
 * Looks up one product through the scan-product endpoint and passes the reply text to the listener
 * under VALEO_PRODUCT_DETAIL.
 */
package com.pribedor.placeapp.controls.ws.valeo;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValeoGetProductDetailWSControl extends BaseValeoWSControl {
    public static final String WS_URL = VALEO_WS + "/scan-product";

    String item;

    public ValeoGetProductDetailWSControl(Context context, WebServiceCommunicatorListener listener, String item) {
        super(context, listener, WebServiceCommunicator.WebServiceFlag.VALEO_PRODUCT_DETAIL);
        this.item = item;
    }

    @Override
    protected String  doInBackground(Void... voids) {
        Map<String, String> parametters = new LinkedHashMap<String, String>();
        // The item given to the constructor is sent unchanged as the only form field, under the
        // key "refrence".
        parametters.put("refrence", item);
        String result = null;
        try {
            // Any exception during the POST leaves result null, which becomes an onConnectionError
            // callback.
            result = mHttpApi.doHttpPost(WS_URL, new LinkedHashMap<String, String>(), parametters).toString();
        } catch (Exception e) {

        }
        return result;
    }
}
