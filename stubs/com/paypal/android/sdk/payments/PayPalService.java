/* Stand-in for the PayPal SDK (com.paypal.android.sdk.payments.PayPalService); not the SDK. Billing is not rebuilt. */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started with EXTRA_PAYPAL_CONFIGURATION; talks to no PayPal server, so it has nothing to do. */
public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
