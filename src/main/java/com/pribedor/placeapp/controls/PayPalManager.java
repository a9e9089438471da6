/*
 * Starts and stops PayPalService with one shared configuration for the sandbox environment.
 * startService has to run before any payment is made, and stopService ends the service once the
 * screen is done.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

/**
 * Starts and stops the PayPal service that PaymentActivity needs while the cart is paid.
 */
public class PayPalManager {
	/**
	 * Built once and passed in the intent on every start.
	 */
	private static final PayPalConfiguration CONFIG = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
			.clientId("YOUR_PAYPAL_CLIENT_ID");

	private Context mContext;

	public PayPalManager(Context context) {
		mContext = context;
	}

	public void startService() {
		Intent intent = new Intent(mContext, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, CONFIG);
		mContext.startService(intent);
	}

	public void stopService() {
		mContext.stopService(new Intent(mContext, PayPalService.class));
	}
}
