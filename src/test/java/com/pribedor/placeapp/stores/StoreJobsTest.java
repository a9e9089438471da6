package com.pribedor.placeapp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.StoreItemActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.activities.StoreSubCategoryActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.db.StoreLinkedItemTableAdapter;
import com.pribedor.placeapp.adapters.StoreItemDetailAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.fragments.carts.CartsFragment;
import com.pribedor.placeapp.fragments.stores.StoreCategoryFragment;
import com.pribedor.placeapp.fragments.stores.StoreUnlockFragment;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.services.UpdateService;
import com.sollatra.cemacsf.R;

import org.junit.Test;

import java.util.ArrayList;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A store's categories, sub-categories, items and item page, the cart and unlocking a store. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "store.json";
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static AdapterView<?> grid(Activity activity, int id, int count) throws Exception {
        idle();
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(id);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The store's categories, as the launch sync stores them (UpdateService, store slot 1). */
    private void syncStore() throws Exception {
        Robolectric.buildService(UpdateService.class).create();
        app.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateService.UpdateType.UPDATE_STORE1).putExtra("reload", true));
        waitUntil(() -> ShadowLog.getLogsForTag(UpdateService.TAG).stream().anyMatch(l -> l.msg.equals("Finish update store1")));
    }

    /** Categories (filled when the sync has stored them), sub-categories (with their linked items), items, the item page and its cart buttons; the cart's totals. */
    @Test
    public void browsesStoreAndAddsToCart() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("1");
        assertTrue(page(dashboard) instanceof StoreCategoryFragment);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tv_nodata).getVisibility());
        syncStore(); // the open page fills as the sync stores the store
        assertEquals("Shop", title(dashboard));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.nav_btn_right).getVisibility()); // the cart
        click(grid(dashboard, R.id.lstv, 2), 0);

        StoreSubCategoryActivity subCategories = open(dashboard, StoreSubCategoryActivity.class);
        assertEquals("Drinks", subCategories.getNavTitle());
        AdapterView<?> subGrid = grid(subCategories, R.id.gridView, 2);
        waitUntil(() -> new StoreLinkedItemTableAdapter(app).getLinkedItems(11, 101).size() == 1);
        click(subGrid, 0);

        StoreItemActivity items = open(subCategories, StoreItemActivity.class);
        click(grid(items, R.id.gridView, 2), 0);
        StoreItemDetailActivity detail = open(items, StoreItemDetailActivity.class);
        assertEquals("Hot drinks", detail.getNavTitle());
        idle();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vpg);
        View page = pager.getChildAt(0); // Coffee, the current page
        tap(page.findViewById(R.id.btn_share));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the page's share button works

        tap(detail.findViewById(R.id.nav_btn_right2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CartAlertDialog);
        assertEquals(101, new StoreItemsTableAdapter(app).getCartStoreItems().get(0).getID());
        ShadowDialog.getLatestDialog().dismiss();
        tap(page.findViewById(R.id.btn_add_cart)); // the page's own cart button: Coffee is in the cart already, so it stays once
        assertEquals(1, new StoreItemsTableAdapter(app).getCartStoreItems().get(0).getCount());

        dashboard.showCarts();
        assertTrue(page(dashboard) instanceof CartsFragment);
        assertEquals("Total: 3.50 EUR", ((TextView) dashboard.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("Total Shipping: 1.00 EUR", ((TextView) dashboard.findViewById(R.id.tv_total_shipping)).getText().toString());
    }

    /** Item grids opened while another is still open (a second sub-category's, search results): each shows, and opens, its own items. */
    @Test
    public void eachItemGridKeepsItsOwnItems() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("1");
        syncStore();
        click(grid(dashboard, R.id.lstv, 2), 0);
        StoreSubCategoryActivity subCategories = open(dashboard, StoreSubCategoryActivity.class);
        AdapterView<?> subGrid = grid(subCategories, R.id.gridView, 2);
        click(subGrid, 0);
        StoreItemActivity hot = open(subCategories, StoreItemActivity.class);
        AdapterView<?> hotGrid = grid(hot, R.id.gridView, 2);

        click(subGrid, 1); // Cold drinks, which has no items
        StoreItemActivity cold = open(subCategories, StoreItemActivity.class);
        waitUntil(() -> cold.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cold.findViewById(R.id.gridView).getVisibility());

        click(hotGrid, 1);
        StoreItemDetailActivity detail = open(hot, StoreItemDetailActivity.class);
        idle();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vpg);
        assertEquals(2, pager.getAdapter().getCount()); // Coffee and Tea, the first grid's items
        assertEquals(1, pager.getCurrentItem());

        EditText search = (EditText) subCategories.findViewById(R.id.edt_search);
        search.setText("e");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        grid(open(subCategories, StoreItemActivity.class), R.id.gridView, 2); // the results, handed in as a list
    }

    private static float titleSize(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.tv_title);
            if (title.equals(text.getText().toString()))
                return text.getTextSize();
        }
        throw new AssertionError(title + " not shown");
    }

    /**
     * Smaller text in steps of 2 down to the smallest size; a page built afterwards has the size of the pages shown.
     * The adapter's floor is 3 px, so this runs at mdpi, where a step is 2 px.
     */
    @Test
    @Config(qualifiers = "mdpi")
    public void textSizeStaysInStepAcrossPages() throws Exception {
        loadConfigs();
        ArrayList<StoreItem> list = new ArrayList<>();
        for (String title : new String[]{"Coffee", "Tea", "Juice", "Water"}) {
            StoreItem item = new StoreItem();
            item.setTitle(title);
            list.add(item);
        }
        StoreItemDetailActivity detail = Robolectric.buildActivity(StoreItemDetailActivity.class, new Intent(app, StoreItemDetailActivity.class)
                .putExtra("items", list).putExtra("_mode", 0).putExtra("title", "Offers")).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vpg);
        pager.setCurrentItem(1); // three pages live
        idle();
        for (int i = 0; i < 10; i++)
            ((StoreItemDetailAdapter) pager.getAdapter()).increaseTextSize(-2); // the pop-up menu's "smaller text"
        float shown = titleSize(pager, "Tea");
        assertTrue(shown > 0 && shown <= 3);
        pager.setCurrentItem(3);
        idle();
        assertEquals(shown, titleSize(pager, "Water"), 0.01);
    }

    /** A locked store asks for its code: a wrong code is refused, the right one opens the store and is remembered. */
    @Test
    public void unlocksStoreByCode() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection("2");
        Fragment unlock = page(dashboard);
        assertTrue(unlock instanceof StoreUnlockFragment);
        EditText code = (EditText) unlock.getView().findViewById(R.id.edt_passcode);
        code.setText("guess");
        tap(unlock.getView().findViewById(R.id.btn_ok));
        waitUntil(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SessionManager(app).isUnlockedStore(2));

        code.setText("open20");
        tap(unlock.getView().findViewById(R.id.btn_ok));
        waitUntil(() -> page(dashboard) instanceof StoreCategoryFragment);
        assertTrue(new SessionManager(app).isUnlockedStore(2));
        dashboard.openSection("2");
        assertTrue(page(dashboard) instanceof StoreCategoryFragment);
    }
}
