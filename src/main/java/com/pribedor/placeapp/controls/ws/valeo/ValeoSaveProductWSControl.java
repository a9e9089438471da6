/*
 * Records a status change for one product. The reference, user, state, status and comment from the
 * constructor are posted to save-product-status along with the current date, and the reply text
 * goes to the listener under VALEO_SAVE. isSaved lets a caller test that reply for success.
 */
package com.pribedor.placeapp.controls.ws.valeo;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ValeoSaveProductWSControl extends BaseValeoWSControl {
    public static final String WS_URL = VALEO_WS + "/save-product-status";

    String productRefNo;

    String userId;

    String state;

    String status;

    String comment;

    /**
     * Month first, then day, both two digits, then a four-digit year, formatted in the device's
     * default time zone.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    public ValeoSaveProductWSControl(Context context, WebServiceCommunicatorListener listener, String productRefNo, String userId, String state, String status, String comment) {
        super(context, listener, WebServiceCommunicator.WebServiceFlag.VALEO_SAVE);
        this.productRefNo = productRefNo;
        this.userId = userId;
        this.state = state;
        this.status = status;
        this. comment = comment;
    }

    @Override
    protected String  doInBackground(Void... voids) {
        Map<String, String> parametters = new LinkedHashMap<String, String>();
        parametters.put("productRefNo", productRefNo);
        parametters.put("userId", userId);
        parametters.put("selState", state);
        parametters.put("selStatus", status);
        parametters.put("taComment", comment);
        // The date is taken when the background work runs, not when the object is constructed.
        parametters.put("txtStatusDate", dateFormat.format(new Date()));
        String result = null;
        try {
            result = mHttpApi.doHttpPost(WS_URL, new LinkedHashMap<String, String>(), parametters).toString();
        } catch (Exception e) {

        }
        return result;
    }

    /** True when the server's reply to a save has the status "success". */
    public static boolean isSaved(String reply) {
        try {
            // Malformed JSON or a missing status key throws JSONException and yields false; the
            // comparison with "success" is case-sensitive.
            return new JSONObject(reply).getString("status").equals("success");
        } catch (JSONException e) {
            return false;
        }
    }
}
