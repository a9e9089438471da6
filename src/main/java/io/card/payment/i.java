/*
 * Passes every dialog click to a single CardIOActivity hook, whatever button was pressed; the
 * dialog argument is not used.
 */
package io.card.payment;

import android.content.DialogInterface;

final class i implements DialogInterface.OnClickListener {
    private CardIOActivity activity;

    i(CardIOActivity cardIOActivity) {
        this.activity = cardIOActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        CardIOActivity.access$20500(this.activity);
    }
}
