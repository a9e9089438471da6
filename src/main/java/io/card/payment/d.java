package io.card.payment;

import android.content.Context;
import android.view.OrientationEventListener;

final class d extends OrientationEventListener {
    private CardIOActivity a;

    d(CardIOActivity cardIOActivity, Context context) {
        // Rate 2 is SensorManager.SENSOR_DELAY_UI.
        super(context, 2);
        this.a = cardIOActivity;
    }

    @Override // android.view.OrientationEventListener
    public final void onOrientationChanged(int i) {
        // Forwards every reading, including ORIENTATION_UNKNOWN (-1), to the activity.
        CardIOActivity.access$19800(this.a, i);
    }
}
