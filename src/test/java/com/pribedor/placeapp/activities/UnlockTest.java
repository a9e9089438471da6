/*
 * Covers the lock that SplashActivity shows for the place in the "unlock.json" data set, and the
 * screens the lock leads to. UnlockCodeDialog takes a passcode. When the server's configs set the
 * lock type to FO, DO or JS, UnlockCodeDialog2 asks for an email and password instead. Their links
 * lead to ForgotPasswordActivity and AskCodeActivity. Further tests leave a sub-app for the main
 * app and show an advertisement screen for six seconds before the dashboard. The helpers find
 * views on a dialog or an activity, idle the main looper before each tap, and poll for toasts and
 * started intents, since requests run on other threads.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.ServerTestCase;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.dialogs.UnlockCodeDialog;
import com.pribedor.placeapp.dialogs.UnlockCodeDialog2;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The unlock dialogs SplashActivity shows for a locked place, and the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest extends ServerTestCase {

    @Override
    protected String dataSet() {
        return "unlock.json";
    }

    /** Launches the splash and waits until it shows a dialog of the given class. */
    private SplashActivity splash(Class<? extends Dialog> dialog) throws Exception {
        // The dialog only appears after the splash has loaded its configs, so the test waits for a
        // dialog of the wanted class.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // isInstance is false for null, so the wait goes on while no dialog has been shown yet.
        waitUntil(() -> dialog.isInstance(ShadowDialog.getLatestDialog()));
        return splash;
    }

    /** Waits until the activity starts another one and gives back that one's intent. */
    private static Intent started(Activity activity, Class<?> expected) throws Exception {
        // peek leaves the intent queued, and the get that follows removes it; a start left unread
        // by an earlier step would come out first.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View find(Object screen, int id) {
        // Dialog and Activity both have findViewById but share no type declaring it, so the call
        // is made through a cast chosen by kind.
        return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
    }

    private static void type(Object screen, int id, String text) {
        ((TextView) find(screen, id)).setText(text);
    }

    private static void click(Object screen, int id) {
        // Pending main-looper work, such as finishing a just-shown dialog, runs first, so the tap
        // reaches a ready view.
        shadowOf(Looper.getMainLooper()).idle();
        tap(find(screen, id));
    }

    private static void toast(String text) throws Exception {
        // Server answers arrive asynchronously; the toast text is null until one is shown, and
        // equals is false for null, so the wait continues.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the "Ask for a code" form for Ann Lee with the given email and a photo picked from the gallery. */
    private static File fillAskForm(AskCodeActivity ask, String email) throws Exception {
        type(ask, R.id.edt_firt_name, "Ann");
        type(ask, R.id.edt_last_name, "Lee");
        type(ask, R.id.edt_email, email);
        type(ask, R.id.edt_birthday, "02-03-1990");
        click(ask, R.id.btn_photo);
        // Item 1 of the photo chooser starts a picker activity, whose intent is answered a few
        // lines below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File photo = new File(ask.getCacheDir(), "me.jpg");
        // A small file is written so the form has real bytes to read and send as the photo.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // The picker's result is delivered as RESULT_OK, with the file's Uri as its data, just as
        // a gallery would return it.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /** A wrong code is refused; the right one opens the dashboard, and later launches skip the lock. */
    @Test
    public void unlockWithCode() throws Exception {
        SplashActivity splash = splash(UnlockCodeDialog.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The "Main App" link is hidden here because no sub-app code has been set, unlike in
        // backToMainApp.
        assertEquals(View.GONE, find(dialog, R.id.tv_resettomain).getVisibility());
        type(dialog, R.id.edt_passcode, "1111");
        click(dialog, R.id.btn_ok);
        toast("Wrong code");
        // After a wrong code nothing is started and the dialog stays open for another try.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.edt_passcode, "2468");
        click(dialog, R.id.btn_ok);
        started(splash, DashboardFragmentActivity.class);
        assertTrue(splash.isFinishing());

        // With the place now unlocked, a new splash shows no dialog and, once its delay has
        // passed, starts the dashboard.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(again, DashboardFragmentActivity.class);
    }

    /** Lock types FO/DO/JS ask for a login: empty fields and wrong credentials are refused. */
    @Test
    public void unlockByLogin() throws Exception {
        // The lock type is changed in the server's configs before the splash loads them.
        server.table("configs").get(0).put("PlaceLockType", "FO");
        SplashActivity splash = splash(UnlockCodeDialog2.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With every field empty, the first message concerns the email.
        click(dialog, R.id.btn_ok);
        toast("Please enter Email");
        type(dialog, R.id.edt_email, "ann@example.com");
        type(dialog, R.id.edt_password, "wrong");
        click(dialog, R.id.btn_ok);
        toast("Wrong email or password");
        // Wrong credentials start nothing, so the same dialog is used for the next try.
        assertNull(shadowOf(splash).getNextStartedActivity());

        type(dialog, R.id.edt_password, "secret");
        click(dialog, R.id.btn_ok);
        started(splash, DashboardFragmentActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** "Forgotten password" sends the password of a known email only. */
    @Test
    public void forgottenPassword() throws Exception {
        server.table("configs").get(0).put("PlaceLockType", "DO");
        SplashActivity splash = splash(UnlockCodeDialog2.class);
        click(ShadowDialog.getLatestDialog(), R.id.tv_forgot_pass);
        // The form screen gets its title through the "title" extra of the intent.
        Intent intent = started(splash, ForgotPasswordActivity.class);
        assertEquals("Forgotten password", intent.getStringExtra("title"));
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        type(forgot, R.id.edt_email, "bob@example.com");
        click(forgot, R.id.btn_send);
        // An unknown email is refused and the screen stays open.
        toast("Forgot password unsuccessful");
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.edt_email, "ann@example.com");
        click(forgot, R.id.btn_send);
        toast("Forgot password successful");
        assertTrue(forgot.isFinishing());
    }

    /** The lock type JS has neither "Forgotten password" nor "Ask for a code". */
    @Test
    public void linksHiddenForJs() throws Exception {
        server.table("configs").get(0).put("PlaceLockType", "JS");
        splash(UnlockCodeDialog2.class);
        assertEquals(View.GONE, find(ShadowDialog.getLatestDialog(), R.id.tv_forgot_pass).getVisibility());
        assertEquals(View.GONE, find(ShadowDialog.getLatestDialog(), R.id.tv_ask_code).getVisibility());
    }

    /** "Ask for a code" sends the form with its photo; an empty required field sends nothing. */
    @Test
    public void askForAccess() throws Exception {
        SplashActivity splash = splash(UnlockCodeDialog.class);
        click(ShadowDialog.getLatestDialog(), R.id.tv_ask_code);
        Intent intent = started(splash, AskCodeActivity.class);
        assertEquals("Ask for a code", intent.getStringExtra("title"));
        AskCodeActivity ask = Robolectric.buildActivity(AskCodeActivity.class, intent).setup().get();
        click(ask, R.id.btn_send);
        toast("Please enter First name");
        // An empty required field stops the send, so the server records no registration.
        assertTrue(server.table("PlaceAppGetRegistration").isEmpty());

        fillAskForm(ask, "ann.lee@example.com");
        click(ask, R.id.btn_send);
        waitUntil(ask::isFinishing);
        JSONObject sent = server.table("PlaceAppGetRegistration").get(0);
        assertEquals("Ann", sent.getString("firstname"));
        // "picture" carries the file name, and "picturecode" the encoded file content; trim allows
        // for whitespace around it.
        assertEquals("me.jpg", sent.getString("picture"));
        assertEquals("AQID", sent.getString("picturecode").trim());
    }

    /** An email already registered is told "User exists"; the photo picked from the gallery stays on the device. */
    @Test
    public void askForAccessKeepsGalleryPhoto() throws Exception {
        SplashActivity splash = splash(UnlockCodeDialog.class);
        click(ShadowDialog.getLatestDialog(), R.id.tv_ask_code);
        AskCodeActivity ask = Robolectric.buildActivity(AskCodeActivity.class, started(splash, AskCodeActivity.class)).setup().get();
        File photo = fillAskForm(ask, "ann@example.com");
        click(ask, R.id.btn_send);
        toast("User exists");
        assertFalse(ask.isFinishing());
        // The photo came from the gallery, so it must still exist after the send.
        assertTrue(photo.exists());
    }

    /** "Main App" leaves a sub-app: versions reset, main code, data cleared, splash again (unlocked). */
    @Test
    public void backToMainApp() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session is set up as an unlocked sub-app with a new version, so the test can see
        // each value reset.
        session.setAppCode("SUB");
        session.setNewVersion(4);
        session.setUnlockedMainApp(true);
        SplashActivity splash = splash(UnlockCodeDialog.class);
        TextView link = (TextView) find(ShadowDialog.getLatestDialog(), R.id.tv_resettomain);
        assertEquals("Main App", link.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        tap(link);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Go back to the main app?", shadowOf(confirm).getMessage().toString());
        // Pending main-looper tasks run before the confirm button is tapped, and again after it so
        // the reset is complete.
        shadowOf(Looper.getMainLooper()).idle();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        // The main code is restored, the version returns to 0 and the translations are cleared.
        assertEquals("YOUR_APP_CODE", session.getAppCode());
        assertEquals(0, session.getNewVersion());
        assertEquals(0, TranslationsDataHelper.getInstance(splash).getTranslationCount());

        // The splash the reset started is built from its own intent and, being unlocked, goes on
        // to the dashboard.
        SplashActivity main = Robolectric.buildActivity(SplashActivity.class,
                started(splash, SplashActivity.class)).setup().get();
        started(main, DashboardFragmentActivity.class);
    }

    /** A new ad shows its screen for 6 s before the dashboard (also when the image is in memory), once. */
    @Test
    public void adInterstitial() throws Exception {
        // The configs are changed so that this run has no lock and shows an advertisement.
        server.table("configs").get(0).put("PlaceIslock", "false").put("PlaceIsPub", "true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ad = started(splash, AdvertisementActivity.class);
        // Two rounds built from the same intent; the second covers an image that is already in
        // memory.
        for (int i = 0; i < 2; i++) {
            AdvertisementActivity screen = Robolectric.buildActivity(AdvertisementActivity.class, ad).setup().get();
            // The background is set once the image has loaded, which is when the six-second timing
            // can be checked.
            waitUntil(() -> screen.findViewById(R.id.layout_content).getBackground() != null);
            // After 5 seconds nothing has started yet; one more second brings the dashboard, so
            // the screen lasts 6 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(screen).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            started(screen, DashboardFragmentActivity.class);
            assertTrue(screen.isFinishing());
        }
        // The ad has been shown, so a later splash goes straight to the dashboard without it.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(again, DashboardFragmentActivity.class);
    }
}
