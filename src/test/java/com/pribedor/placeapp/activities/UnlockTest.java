package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.ServerTestCase;
import com.pribedor.placeapp.dialogs.UnlockCodeDialog;
import com.sollatra.cemacsf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The unlock dialogs SplashActivity shows for a locked place, and the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest extends ServerTestCase {

    @Override
    protected String dataSet() {
        return "unlock.json";
    }

    /** The splash logs the app's signatures, which Robolectric's package info lacks. */
    @Before
    public void sign() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("00")};
    }

    /** Launches the splash and waits until it shows a dialog of the given class. */
    private SplashActivity splash(Class<? extends Dialog> dialog) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> dialog.isInstance(ShadowDialog.getLatestDialog()));
        return splash;
    }

    private static void type(int id, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** A wrong code is refused; the right one opens the dashboard, and later launches skip the lock. */
    @Test
    public void unlockWithCode() throws Exception {
        SplashActivity splash = splash(UnlockCodeDialog.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_resettomain).getVisibility());
        type(R.id.edt_passcode, "1111");
        click(dialog, R.id.btn_ok);
        waitUntil(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.edt_passcode)).setText("2468");
        click(dialog, R.id.btn_ok);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(DashboardFragmentActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("PlaceIsUnlocked", false));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardFragmentActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
