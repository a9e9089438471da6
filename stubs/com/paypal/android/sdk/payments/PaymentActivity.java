/* Stand-in for the PayPal SDK (com.paypal.android.sdk.payments.PaymentActivity); not the SDK. Billing is not rebuilt. */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Answers at once and closes: RESULT_EXTRAS_INVALID without a payment extra, otherwise unpaid
 * (RESULT_CANCELED). Only a test, through setNextPaymentApproved, can make the next payment
 * succeed (RESULT_OK with a PaymentConfirmation).
 */
public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    private static boolean sNextPaymentApproved;

    /** For tests only: the next payment is approved (once) when true. */
    public static void setNextPaymentApproved(boolean approved) {
        sNextPaymentApproved = approved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (payment == null) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (sNextPaymentApproved) {
            sNextPaymentApproved = false;
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(
                    "PAY-" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US), payment.mPaymentIntent, iso.format(new Date()))));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
