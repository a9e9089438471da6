package com.pribedor.placeapp.controls;

import android.content.Context;
import android.widget.Toast;

/**
 * Reuses one Toast so rapid messages replace each other instead of queuing.
 */
public class MessageManager {
    private static Toast TOAST;

    public static void showToast(Context mContext, String st) {
        try {
            // Throws if no toast has been created yet, so a new one gets made below
            TOAST.getView().isShown();
            TOAST.setText(st);
        } catch (Exception e) {
            TOAST = Toast.makeText(mContext, st, Toast.LENGTH_SHORT);
        }
        TOAST.show();
    }


}
