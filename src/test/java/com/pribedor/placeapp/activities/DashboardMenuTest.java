/*
 * Drives the dashboard's two menus, the side list and, when the configs set "PlaceAppIsTabPopup",
 * the pop-up MenuDialog. Both must list the same six entries, and picking entry 2 must swap the
 * page to CouponsFragment under the title "Coupons". The pop-up case then reopens the menu to
 * reach its settings button, which must show SettingFragment. The rows helper reads each entry's
 * title straight from the adapter.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.dialogs.MenuDialog;
import com.pribedor.placeapp.fragments.CouponsFragment;
import com.pribedor.placeapp.fragments.HomeFragment;
import com.pribedor.placeapp.fragments.SettingFragment;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardMenuTest extends DashboardTestCase {

    /** The side menu lists the sections the configs switch on; an entry opens its section under its title. */
    @Test
    public void sideMenuEntryOpensItsSection() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        assertTrue(page(dashboard) instanceof HomeFragment);
        ListView menu = (ListView) dashboard.findViewById(R.id.lstv_menu);
        // The expected list follows the adapter's row order; the configs of the data set decide
        // which sections appear in it.
        assertEquals(Arrays.asList("Home", "More", "Coupons", "Events", "News", "Settings"), rows(menu));

        // A click by position 2 and id 2 needs no laid-out row, so a null view is passed.
        menu.performItemClick(null, 2, 2);
        assertTrue(page(dashboard) instanceof CouponsFragment);
        assertEquals("Coupons", title(dashboard));
    }

    /** With "PlaceAppIsTabPopup" the menu button shows the pop-up menu; its entries and settings button open their sections. */
    @Test
    public void popupMenuOpensSectionsAndSettings() throws Exception {
        // The flag is written into the server's configs table before the dashboard opens, so the
        // configs it loads carry it.
        server.table("configs").get(0).put("PlaceAppIsTabPopup", "true");
        DashboardFragmentActivity dashboard = openDashboard();
        tap(dashboard.findViewById(R.id.nav_btn_left));
        MenuDialog dialog = (MenuDialog) ShadowDialog.getLatestDialog();
        ListView menu = (ListView) dialog.findViewById(R.id.lstv_menu);
        assertEquals(Arrays.asList("Home", "More", "Coupons", "Events", "News", "Settings"), rows(menu));
        menu.performItemClick(null, 2, 2);
        // Picking an entry must also close the pop-up, not only switch the page.
        assertFalse(dialog.isShowing());
        assertTrue(page(dashboard) instanceof CouponsFragment);
        assertEquals("Coupons", title(dashboard));

        tap(dashboard.findViewById(R.id.nav_btn_left));
        // Runs the pending main-looper tasks, so the reopened dialog is fully shown before its
        // settings button is tapped.
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_settings));
        assertTrue(page(dashboard) instanceof SettingFragment);
        assertEquals("Settings", title(dashboard));
    }

    /**
     * Each row is inflated from the adapter with no convert view, so rows that are not laid out on
     * the screen are read too.
     */
    private static List<String> rows(ListView menu) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            rows.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_title)).getText().toString());
        return rows;
    }
}
