/*
 * Checks the coupons section ("9") loaded from coupons.json: the list shows two coupons, a tap
 * opens CouponDetailActivity, and its right nav button opens a menu whose item 0 shares by SMS and
 * item 4 adds a favourite. The favourites read back from CouponsFavTableAdapter are passed to
 * MyCouponsActivity as its "items" extra. A second test repeats the add under two app codes set on
 * SessionManager and checks each code's table.
 */
package com.pribedor.placeapp.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.MyCouponsActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Coupons of the place, a coupon's page (share by SMS, add to favourites) and the favourite coupons. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest extends DashboardTestCase {

    /**
     * The base class loads the server's tables from this data set name.
     */
    @Override
    protected String dataSet() {
        return "coupons.json";
    }

    /**
     * Runs the full path from the section list to SMS, favourites and the favourites screen on one
     * dashboard.
     */
    @Test
    public void couponSharedBySmsAndKeptInFavourites() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("9");
        idle();
        ListView list = (ListView) dashboard.findViewById(R.id.list);
        // The wait ends only when exactly two coupon rows are present.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The second coupon's address row is expected to end with " 2030".
        assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_address)).getText().toString().endsWith(" 2030"));
        // Clicks the second row, position 1, with id 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The detail screen is built from the intent the dashboard started, so it gets the same
        // extras.
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        assertEquals("Deals", detail.getNavTitle());
        tap(detail.findViewById(R.id.nav_btn_right));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        // The SMS intent has no recipient, only the smsto: scheme.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("2 for 1"));

        tap(detail.findViewById(R.id.nav_btn_right));
        // Menu item 4 adds the shown coupon to the favourites.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ArrayList<Coupon> favourites = new CouponsFavTableAdapter(app).getCoupons(new SessionManager(app).getAppCode());
        // One favourite under the session's current app code.
        assertEquals(1, favourites.size());

        // The favourites screen lists them as FavoriteFragment hands them over.
        MyCouponsActivity mine = Robolectric.buildActivity(MyCouponsActivity.class, new Intent(app, MyCouponsActivity.class)
                .putExtra("items", favourites).putExtra("title", "My coupons")).setup().get();
        idle();
        ListView myList = (ListView) mine.findViewById(R.id.list);
        assertEquals(1, myList.getAdapter().getCount());
        assertEquals("2 for 1", ((Coupon) myList.getAdapter().getItem(0)).getTitle());
    }

    /** A coupon kept in the favourites under one app code is kept under another app code too. */
    @Test
    public void favouriteUnderTwoAppCodes() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("9");
        idle();
        ListView list = (ListView) dashboard.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        SessionManager session = new SessionManager(app);
        String main = session.getAppCode();
        // The same intent is reused for both codes; the code is set before each detail screen is
        // built.
        for (String code : new String[] {main, "SUB"}) {
            session.setAppCode(code);
            CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
            tap(detail.findViewById(R.id.nav_btn_right));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        }
        // Each app code holds its own single copy of the coupon.
        assertEquals(1, new CouponsFavTableAdapter(app).getCoupons(main).size());
        assertEquals(1, new CouponsFavTableAdapter(app).getCoupons("SUB").size());
    }
}
