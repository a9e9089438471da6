/*
 * Forwards each device orientation reading to a CardIOActivity hook, with the sensor sampled at
 * the UI delay rate.
 */
package io.card.payment;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class d extends OrientationEventListener {
    private CardIOActivity activity;

    d(CardIOActivity cardIOActivity, Context context) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.activity = cardIOActivity;
    }

    @Override // android.view.OrientationEventListener
    public final void onOrientationChanged(int orientation) {
        // The angle goes to the activity unchanged, including the unknown-orientation value, and
        // this class keeps no state of its own.
        CardIOActivity.access$19800(this.activity, orientation);
    }
}
