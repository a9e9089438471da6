package io.card.payment;

import android.content.Intent;

final class e implements Runnable {
    private CardIOActivity a;

    e(CardIOActivity cardIOActivity) {
        this.a = cardIOActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Leaves fullscreen (1024) and allows layout past screen limits (512) before the entry
        // screen opens.
        this.a.getWindow().clearFlags(1024);
        this.a.getWindow().addFlags(512);
        Intent intent = new Intent(this.a, DataEntryActivity.class);
        if (this.a.f != null) {
            this.a.f.b();
            // Recycles the old bitmap before the static reference is replaced; isRecycled avoids a
            // second recycle.
            if (CardIOActivity.a != null && !CardIOActivity.a.isRecycled()) {
                CardIOActivity.a.recycle();
            }
            CardIOActivity.a = this.a.f.a();
        }
        if (this.a.i != null) {
            intent.putExtra("io.card.payment.scanResult", this.a.i);
            CardIOActivity.access$20000(this.a);
        }
        // Caller extras are copied after the scan result, so an equal key would overwrite it.
        intent.putExtras(this.a.getIntent());
        // no history, exclude from recents, no animation
        intent.addFlags(1082195968);
        this.a.startActivityForResult(intent, CardIOActivity.access$20100());
    }
}
