/*
 * Hands a CardIOActivity over to DataEntryActivity and starts that screen for a result. It resets
 * the window flags, then refreshes the shared static bitmap from the activity's f object when f is
 * present. It attaches any scan result and the launching intent's extras.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class e implements Runnable {
    private CardIOActivity activity;

    e(CardIOActivity cardIOActivity) {
        this.activity = cardIOActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Leaves fullscreen and allows layout past screen limits before the entry screen opens.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Intent intent = new Intent(this.activity, DataEntryActivity.class);
        if (this.activity.f != null) {
            this.activity.f.b();
            // The old static bitmap is recycled before it is replaced, so its pixel memory is
            // freed without waiting for garbage collection.
            if (CardIOActivity.a != null && !CardIOActivity.a.isRecycled()) {
                CardIOActivity.a.recycle();
            }
            CardIOActivity.a = this.activity.f.a();
        }
        if (this.activity.i != null) {
            intent.putExtra("io.card.payment.scanResult", this.activity.i);
            CardIOActivity.access$20000(this.activity);
        }
        // These extras are added after the scan result, so a key with the same name would
        // overwrite it.
        intent.putExtras(this.activity.getIntent());
        // These flags keep the entry screen out of the back stack and the recents list, and turn
        // off its transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.activity.startActivityForResult(intent, CardIOActivity.access$20100());
    }
}
