/*
 * Robolectric tests of the profile sections against the profile.json data: sign-in and sign-out
 * from "My account", registration with a city choice, the loyalty card with its gifts and QR code,
 * buying a membership card from a scanned code, and the translated "My events" title. Sections
 * open by id strings through openSection. Tests that need a signed-in user store user 5 in
 * SessionManager before the dashboard opens. Each screen started by a click is built with open(),
 * which takes the next started intent, so calls must follow the order in which the screens were
 * started.
 */
package com.pribedor.placeapp.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.LoyaltyShowQRCodeActivity;
import com.pribedor.placeapp.activities.LoyaltyViewGiftActivity;
import com.pribedor.placeapp.activities.MembershipBuyCardActivity;
import com.pribedor.placeapp.activities.MembershipViewCardsActivity;
import com.pribedor.placeapp.activities.ProfileActivity;
import com.pribedor.placeapp.activities.ProfileEventsActivity;
import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.fragments.profiles.DashboardFragment;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardFinishFragment;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardValidateFragment;
import com.pribedor.placeapp.fragments.profiles.NotConnectFragment;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and registration, the profile dashboard, loyalty and membership. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        // Names the data set these tests run against, as the intranet tests do with intranet.json.
        return "profile.json";
    }

    /**
     * Consumes the next started intent, checks that it targets the expected class, and runs the
     * activity through setup() so its views exist; if nothing was started, the null intent fails
     * the test with a NullPointerException.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signed out, "My account" offers sign-in; a wrong password keeps the form, the right one opens the profile dashboard; disconnect signs out. */
    @Test
    public void signInOpensProfileDashboard() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        // Section "17" is the profile; with no stored user it shows the not-connected page.
        dashboard.openSection("17");
        Fragment page = page(dashboard);
        assertTrue(page instanceof NotConnectFragment);
        tap(page.getView().findViewById(R.id.btn_already_registered));
        // The for-result intent is peeked, not taken, so open() can still consume it and the login
        // result can later be delivered back to the dashboard with it.
        Intent intent = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
        ProfileActivity login = open(dashboard, ProfileActivity.class);
        assertEquals("My account", login.getNavTitle());

        type(login, R.id.edt_email, "ann@mail.example");
        type(login, R.id.edt_pass, "wrong");
        tap(login.findViewById(R.id.btn_validate));
        // A refused login leaves no state to poll for, so the test sleeps briefly and drains the
        // looper before checking that nothing changed.
        Thread.sleep(300);
        idle();
        assertFalse(login.isFinishing());
        // -1 is the user id when no one has ever signed in; compare this with the 0 left after a
        // logout.
        assertEquals(-1, new SessionManager(app).getUserID());

        type(login, R.id.edt_pass, "s3cret");
        tap(login.findViewById(R.id.btn_validate));
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The right password stores the server's user 5 and name, and the screen finishes with
        // RESULT_OK.
        assertEquals(5, new SessionManager(app).getUserID());
        assertEquals("Ann Lee", new SessionManager(app).getUserName());

        // Handing RESULT_OK back to the dashboard swaps the not-connected page for the profile
        // dashboard.
        shadowOf(dashboard).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(page(dashboard) instanceof DashboardFragment);
        // The QR code name arrives from a later request, so it is polled for.
        waitUntil(() -> "qr5.png".equals(new SessionManager(app).getUserQRCode()));

        tap(page(dashboard).getView().findViewById(R.id.btn_logout));
        assertTrue(page(dashboard) instanceof NotConnectFragment);
        // Logging out sets the user id to 0, not back to -1.
        assertEquals(0, new SessionManager(app).getUserID());
    }

    /** Registration needs the e-mail; a zip with two cities lets the user pick one; the new user is signed in. */
    @Test
    public void registerPicksCityAndSignsIn() throws Exception {
        // Configs are loaded first; the registration screen is then built directly with
        // "_fragment" 1 rather than reached through the dashboard.
        loadConfigs();
        ProfileActivity register = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("_fragment", 1)).setup().get();
        tap(register.findViewById(R.id.btn_register));
        // With an empty e-mail the form is refused by a toast and no request is made.
        assertEquals("Please input the email", ShadowToast.getTextOfLatestToast());

        type(register, R.id.edt_email, "bob@mail.example");
        type(register, R.id.edt_first_name, "Bob");
        type(register, R.id.edt_last_name, "Ray");
        type(register, R.id.edt_zip, "69001");
        tap(register.findViewById(R.id.btn_register));
        // Zip 69001 matches two cities in the data set, so a dialog lists them.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Row 1 of the login table is the new registration, after the data set's row 0, and it
        // carries the chosen second city's id.
        assertEquals("12", server.table("PlaceApplicationProfileLogin").get(1).getString("thecityid"));
        // The new account is signed in at once as user 2.
        assertEquals(2, new SessionManager(app).getUserID());
        assertEquals("Bob Ray", new SessionManager(app).getUserName());
    }

    /** The loyalty card shows the user's points; its gifts and the user's QR code open from it. */
    @Test
    public void loyaltyCardGiftsAndQRCode() throws Exception {
        new SessionManager(app).setUserID(5);
        new SessionManager(app).setUserQRCode("qr5.png");
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("24");
        Fragment loyalty = page(dashboard);
        TextView points = (TextView) loyalty.getView().findViewById(R.id.tv_nb_value);
        // The points are loaded asynchronously, so the test waits for the data set's value of 4.
        waitUntil(() -> "4".equals(points.getText().toString()));
        assertEquals("10 stamps, one free coffee", ((TextView) loyalty.getView().findViewById(R.id.tv_label)).getText().toString());

        tap(loyalty.getView().findViewById(R.id.btn_view_gift));
        // The gifts screen is opened and checked before the QR button is tapped, because open()
        // reads intents in start order.
        LoyaltyViewGiftActivity gifts = open(dashboard, LoyaltyViewGiftActivity.class);
        ListView list = (ListView) gifts.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        tap(loyalty.getView().findViewById(R.id.btn_show_qrcode));
        LoyaltyShowQRCodeActivity qr = open(dashboard, LoyaltyShowQRCodeActivity.class);
        ImageView image = (ImageView) qr.findViewById(R.id.imv);
        // A loaded QR image becomes a BitmapDrawable; the width of 2 matches the small picture
        // that the data set serves for qr5.png.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 2);
    }

    /** A scanned card code is looked up, bought and listed with the user's cards; an unknown code is refused. */
    @Test
    public void buysCardByScanningAndListsIt() throws Exception {
        new SessionManager(app).setUserID(5);
        // The camera permission is granted up front so the scan button starts the scanner and does
        // not ask for the permission.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("25");
        tap(page(dashboard).getView().findViewById(R.id.btn_buy_card));
        MembershipBuyCardActivity buy = open(dashboard, MembershipBuyCardActivity.class);
        idle();
        tap(buy.findViewById(R.id.btn_scan));
        Intent scan = shadowOf(buy).peekNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // Mode 1 is the value the buy screen passes to the scanner for card codes.
        assertEquals(1, scan.getIntExtra("mode", 0));

        // An unknown code brings the toast and leaves the screen at the scan step.
        shadowOf(buy).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "BAD"));
        waitUntil(() -> "Unknown code".equals(ShadowToast.getTextOfLatestToast()));

        tap(buy.findViewById(R.id.btn_scan));
        // The second scan's result is delivered with the first scanner intent, which the second
        // tap starts again.
        shadowOf(buy).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "CARD-1"));
        // A known code moves frame_main to the validate step, and validating moves it to the
        // finish step.
        waitUntil(() -> buy.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof MembershipBuyCardValidateFragment);
        tap(buy.findViewById(R.id.btn_validate));
        waitUntil(() -> buy.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof MembershipBuyCardFinishFragment);

        // The dashboard page is still the membership section, and its card list now shows the
        // bought card.
        tap(page(dashboard).getView().findViewById(R.id.btn_view_card));
        MembershipViewCardsActivity cards = open(dashboard, MembershipViewCardsActivity.class);
        ViewPager pager = (ViewPager) cards.findViewById(R.id.vpg);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
    }

    /** "My events" of the profile dashboard opens the events page under the same translated title. */
    @Test
    public void myEventsKeepsTheTranslatedTitle() throws Exception {
        new SessionManager(app).setUserID(5);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("17");
        TextView button = (TextView) page(dashboard).getView().findViewById(R.id.btn_events);
        // The button label is the translated text, not the raw key.
        assertEquals("Mes événements", button.getText().toString());
        tap(button);
        // The events screen must show the same title as the button that opened it.
        assertEquals("Mes événements", open(dashboard, ProfileEventsActivity.class).getNavTitle());
    }
}
