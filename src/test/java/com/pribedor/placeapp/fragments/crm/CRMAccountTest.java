package com.pribedor.placeapp.fragments.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CRMAccountTest extends CRMTestCase {

    /** A known account with data older than 6 hours syncs by itself and opens the main screen; "Disconnect" wipes it. */
    @Test
    public void staleDataSyncsAndDisconnectWipes() throws Exception {
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(app);
        prefs.saveCRMUserInfo("7", "Eve Hart", "eve@example.org", "3");
        prefs.setCRMTemplateVersion(2);
        // Seven hours (7 * 3600 * 1000L = 25,200,000 ms) is past the 6-hour limit. The L keeps the
        // product a long.
        prefs.setCRMLastUpdateTime(System.currentTimeMillis() - 7 * 3600 * 1000L);
        DashboardFragmentActivity dashboard = openDashboard();
        assertTrue(open(dashboard, MenuItem.CRM) instanceof HomeFragment);
        // The sync is finished once the next screen is started.
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals(1, ProjectTableAdapter.getInstance(app).getAll().size());
        // After the sync, the last-update time must fall within the last minute.
        assertTrue(prefs.getCRMLastUpdateTime() > System.currentTimeMillis() - 60000);

        CRMMainActivity main = follow(dashboard, CRMMainActivity.class);
        // Drawer entry 4 is the one that disconnects.
        drawer(main, 4);
        assertTrue(main.isFinishing());
        assertNull(prefs.getCRMUserId());
        assertEquals(0, ProjectTableAdapter.getInstance(app).getAll().size());
    }

    /** An account the server no longer knows is signed out locally and sees the login. */
    @Test
    public void unknownAccountIsSignedOut() throws Exception {
        // The server data has no user with id 9.
        SharedPreferenceHelper.getInstance(app).saveCRMUserInfo("9", "Old", "old@example.org", "3");
        DashboardFragmentActivity dashboard = openDashboard();
        open(dashboard, MenuItem.CRM);
        waitUntil(() -> page(dashboard) instanceof LoginFragment);
        assertNull(SharedPreferenceHelper.getInstance(app).getCRMUserId());
    }

    /** A reply that does not parse (a company id that is no number) leaves that table out but ends the sync. */
    @Test
    public void unreadableReplyDoesNotStopTheSync() throws Exception {
        // A non-numeric company id makes the companies reply fail to parse. The projects table
        // must still be filled afterwards.
        server.table("CRMGetCompanies").get(0).put("CompanyId", "x");
        mainScreen();
        assertEquals(0, CompanyTableAdapter.getInstance(app).getAll().size());
        assertEquals(1, ProjectTableAdapter.getInstance(app).getAll().size());
    }
}
