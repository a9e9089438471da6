/*
 * Checks the dashboard's home grids. On the main home, tile 0 opens the coupons section, and tile
 * 1 starts BrowserActivity with a url and a title in its extras. After the server's home-tab table
 * is emptied, a fresh dashboard still shows the browser tile, so the tiles must come from the
 * cache. HOME1, an internal home titled "More", shows its own grid, whose single tile opens
 * settings.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.pribedor.placeapp.fragments.CouponsFragment;
import com.pribedor.placeapp.fragments.SettingFragment;
import com.pribedor.placeapp.objects.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest extends DashboardTestCase {

    /** Home tiles come from GET_HOME_TAB, then from the cache; a tile opens its section, "EXT" the browser with its url. */
    @Test
    public void homeTilesOpenTheirSectionOrTheBrowser() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        GridView grid = grid(dashboard, 2);
        assertEquals("Bons", text(tile(grid, 0)));
        // The browser tile is checked before tile 0 is tapped, because that tap replaces the page
        // and, with it, the grid.
        assertBrowser(dashboard, shown(grid, 1));
        tap(shown(grid, 0));
        assertTrue(page(dashboard) instanceof CouponsFragment);
        assertEquals("Coupons", title(dashboard));

        // With this table empty the server returns no tiles, so whatever the second dashboard
        // shows can only come from the cache.
        server.table("PlaceApplicationGetHomeTab").clear();
        dashboard = Robolectric.buildActivity(DashboardFragmentActivity.class).setup().get();
        grid = grid(dashboard, 2);
        // Finding the same browser tile again confirms that the cached tiles are used.
        assertBrowser(dashboard, shown(grid, 1));
    }

    /** An internal home (HOME1) shows the tiles of GET_HOME_INTERNAL_TAB for its number. */
    @Test
    public void internalHomeTileOpensItsSection() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.HOME1));
        assertEquals("More", title(dashboard));
        GridView grid = grid(dashboard, 1);
        assertEquals("Settings", text(tile(grid, 0)));
        tap(shown(grid, 0));
        assertTrue(page(dashboard) instanceof SettingFragment);
    }

    private static void assertBrowser(DashboardFragmentActivity dashboard, View tile) {
        tap(tile);
        // getNextStartedActivity removes the intent it returns, so each call to this helper needs
        // a fresh start to be pending.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The url and the title travel as the "_url" and "_title" extras of the intent.
        assertEquals("https://example.org/page", intent.getStringExtra("_url"));
        assertEquals("Web", intent.getStringExtra("_title"));
    }

    /** Tile {@code position} of the grid as laid out on the screen. */
    private static View shown(GridView grid, int position) {
        View root = grid.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        // Same offset rule as in the list tests: the adapter position minus the first visible
        // position gives the attached child, or null if it is not laid out.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }
}
