/*
 * Robolectric tests of the field inventory section: signing in to the inventory server, loading
 * stores, counting items, sending counts and handling counts the server refuses. The helpers build
 * state in layers. loggedIn saves credentials and opens the dashboard, load inserts store MAG1
 * through ReloadStoresDialog, counted records a quantity of 3 for item I1, and store opens that
 * store's detail screen. Screens that a tap starts are built by next from the intent Robolectric
 * recorded. Network work runs asynchronously, so results are awaited with waitUntil and then
 * checked in the table adapters and the test server's tables.
 */
package com.pribedor.placeapp.activities.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.FieldTestCase;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.dialogs.inventory.ReloadStoresDialog;
import com.pribedor.placeapp.fragments.inventory.LoginFragment;
import com.pribedor.placeapp.fragments.inventory.MainFragment;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.ServerSetting;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InventoryJobsTest extends FieldTestCase {

    /**
     * The stores, items and bins the tests expect come from this data set.
     */
    @Override
    protected String dataSet() {
        return "field_inventory.json";
    }

    /** The section asks for Maximo credentials; an empty name and a wrong password (401) are refused. */
    @Test
    public void logInToMaximo() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        // With no saved credentials the inventory section shows its login page rather than the
        // main page.
        LoginFragment login = (LoginFragment) open(dashboard, MenuItem.INVENTORY);
        EditText user = (EditText) login.getView().findViewById(R.id.edt_username);
        EditText password = (EditText) login.getView().findViewById(R.id.edt_password);
        tap(login.getView().findViewById(R.id.btn_connect));
        // The empty-username check is local, so its alert is read without waiting.
        assertEquals("Please enter your username", alert());

        user.setText("jdoe");
        password.setText("wrong");
        tap(login.getView().findViewById(R.id.btn_connect));
        waitUntil(() -> "Wrong Maximo password".equals(alert()));
        // A refused login must leave nothing saved as authentication.
        assertNull(SharedPreferenceHelper.getInstance(app).getInventoryAuthentication());

        password.setText("secret");
        tap(login.getView().findViewById(R.id.btn_connect));
        waitUntil(() -> page(dashboard) instanceof MainFragment);
        // The saved value matches what loggedIn seeds, so the other tests start from the same
        // state a real login leaves.
        assertEquals("amRvZTpzZWNyZXQ=", SharedPreferenceHelper.getInstance(app).getInventoryAuthentication());
    }

    /** A login that succeeds after the section was left does not crash the app. */
    @Test
    public void loginEndingAfterTheSectionIsLeft() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        LoginFragment login = (LoginFragment) open(dashboard, MenuItem.INVENTORY);
        ((EditText) login.getView().findViewById(R.id.edt_username)).setText("jdoe");
        ((EditText) login.getView().findViewById(R.id.edt_password)).setText("secret");
        // The test depends on the login's reply landing only after home is shown; the block locked
        // on server holds both the tap and the switch to home.
        Dialog loading;
        synchronized (server) {
            tap(login.getView().findViewById(R.id.btn_connect));
            // The loading dialog is captured here because its closing is the sign that the login
            // task has ended.
            loading = ShadowDialog.getLatestDialog();
            open(dashboard, MenuItem.HOME);
        }
        waitUntil(() -> !loading.isShowing());
        // The late reply must not switch the dashboard back to the inventory main page.
        assertFalse(page(dashboard) instanceof MainFragment);
    }

    /** The stores come sorted from Maximo; the ticked one is loaded and listed to do, 0 of 2 counted. */
    @Test
    public void fetchStoresAndListThoseToDo() throws Exception {
        DashboardFragmentActivity dashboard = loggedIn();
        MainFragment main = (MainFragment) open(dashboard, MenuItem.INVENTORY);
        View stores = main.getView().findViewById(R.id.listItem);
        // The stores arrive from the server asynchronously; two rows are expected, with MAG1
        // first.
        waitUntil(() -> rows(stores) == 2);
        assertEquals("MAG1", text(row(stores, 0), R.id.tv_title));
        Button sync = (Button) main.getView().findViewById(R.id.btn_sychronize);
        // Sync stays disabled until a store is ticked.
        assertFalse(sync.isEnabled());
        tap(row(stores, 0));
        assertTrue(sync.isEnabled());
        tap(sync);

        // After sync the page swaps in a new list view, so the wait first checks that the
        // reference changed; counting rows in the old view could pass too early.
        waitUntil(() -> main.getView().findViewById(R.id.listItem) != stores && rows(main.getView().findViewById(R.id.listItem)) == 1);
        View todo = main.getView().findViewById(R.id.listItem);
        assertEquals("MAG1", text(row(todo, 0), R.id.tv_title));
        // The text "0/2" reads as items counted out of items in the store; a fresh load has none
        // counted.
        assertEquals("0/2", text(row(todo, 0), R.id.tv_number));
    }

    /**
     * An item is counted on its screen or in the list's quick dialog (two decimals at
     * most), a rotating one by scanning its bin; an unknown bin is refused.
     */
    @Test
    public void countItemsByTapAndByScan() throws Exception {
        StoreDetailActivity detail = store(MenuItem.INVENTORY);
        tap(row(detail.findViewById(R.id.listItem), 0));
        InventoryItemDetailActivity item = next(detail, InventoryItemDetailActivity.class);
        // The item's screen opens showing its loaded quantity, 4.
        assertEquals("4", text(item.getWindow().getDecorView(), R.id.edt_quantity));
        // One tap on increase turns 4 into 5; register saves it and closes the screen.
        tap(item.findViewById(R.id.btn_increase_quantity));
        tap(item.findViewById(R.id.btn_register));
        assertTrue(item.isFinishing());
        assertEquals(5.0, InventoryTableAdapter.getInstance(app).getByItemCode("I1", "MAG1").getQuantity(), 0);

        // Tapping the quantity text, not the row, opens the quick-count dialog instead of the item
        // screen.
        tap(row(detail.findViewById(R.id.listItem), 0).findViewById(R.id.tv_quantity));
        idle();
        MaterialDialog quick = (MaterialDialog) ShadowDialog.getLatestDialog();
        quick.getInputEditText().setText("2.5");
        // Appending "55" would give 2.555, three decimals, so the input refuses it and the saved
        // value stays 2.5.
        quick.getInputEditText().append("55");
        tap(quick.getActionButton(DialogAction.POSITIVE));
        assertEquals(2.5, InventoryTableAdapter.getInstance(app).getByItemCode("I1", "MAG1").getQuantity(), 0);

        // Camera permission is granted before the scan button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(detail.findViewById(R.id.btn_scan));
        Intent scan = shadowOf(detail).getNextStartedActivity();
        assertEquals(2, scan.getIntExtra("mode", 0));
        // The scanned bin comes back in the result's "data" extra; a bin no item of the store uses
        // raises the max_error_scan alert.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "B-99"));
        assertEquals("max_error_scan", alert());
        // Bin B-02 belongs to item I2, so that item's detail screen is started.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "B-02"));
        item = next(detail, InventoryItemDetailActivity.class);
        tap(item.findViewById(R.id.btn_register));
        // Registering this item asks for a comment; ticking conformity lets the same register go
        // through without one.
        assertEquals("Please enter your comment", alert());
        tap(item.findViewById(R.id.cb_conformity));
        tap(item.findViewById(R.id.btn_register));
        assertTrue(InventoryTableAdapter.getInstance(app).getByItemCode("I2", "MAG1").isConformity());
        // Both counted items, I1 and I2, are now in the updated store's inventories.
        assertEquals(2, StoreTableAdapter.getInstance(app).getUpdatedStores().get(0).getInventories().size());
    }

    /**
     * A quantity below one is typed after the leading zero; a comma, in the list's quick
     * dialog or on the item's screen, leaves the count as it was.
     */
    @Test
    public void countBelowOneAndWithAComma() throws Exception {
        StoreDetailActivity detail = store(MenuItem.INVENTORY);
        tap(row(detail.findViewById(R.id.listItem), 0));
        InventoryItemDetailActivity item = next(detail, InventoryItemDetailActivity.class);
        EditText quantity = (EditText) item.findViewById(R.id.edt_quantity);
        // Clearing the field, then typing "." and "5", gives 0.5 because the input puts a leading
        // zero before the point.
        quantity.setText("");
        quantity.append(".");
        quantity.append("5");
        tap(item.findViewById(R.id.btn_register));
        assertEquals(0.5, InventoryTableAdapter.getInstance(app).getByItemCode("I1", "MAG1").getQuantity(), 0);

        tap(row(detail.findViewById(R.id.listItem), 0).findViewById(R.id.tv_quantity));
        idle();
        MaterialDialog quick = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A comma is not read as a decimal point: the quick dialog leaves the quantity at 0.5.
        quick.getInputEditText().setText("1,5");
        tap(quick.getActionButton(DialogAction.POSITIVE));
        assertEquals(0.5, InventoryTableAdapter.getInstance(app).getByItemCode("I1", "MAG1").getQuantity(), 0);

        tap(row(detail.findViewById(R.id.listItem), 0));
        item = next(detail, InventoryItemDetailActivity.class);
        ((EditText) item.findViewById(R.id.edt_quantity)).setText("1,5");
        tap(item.findViewById(R.id.btn_increase_quantity));
        tap(item.findViewById(R.id.btn_register));
        assertFalse(item.isFinishing());
        assertEquals(0.5, InventoryTableAdapter.getInstance(app).getByItemCode("I1", "MAG1").getQuantity(), 0);
    }

    /** The send tab lists the store with counts; sending posts each counted item, then the store leaves. */
    @Test
    public void sendCounts() throws Exception {
        DashboardFragmentActivity dashboard = counted();
        MainFragment main = (MainFragment) open(dashboard, MenuItem.INVENTORY);
        // Tab 3 is the send tab, which lists stores that have counts.
        tap(main.getView().findViewById(R.id.inventory_tab3));
        idle();
        assertEquals(1, rows(main.getView().findViewById(R.id.listItem)));
        tap(main.getView().findViewById(R.id.btn_sychronize));
        // The store table becoming empty marks the end of sending, since the sent store is
        // removed.
        waitUntil(() -> StoreTableAdapter.getInstance(app).getAll().isEmpty());
        assertEquals(1, server.table("counts").size());
        assertEquals("I1", server.table("counts").get(0).getString("ITEMNUM"));
        // The count is posted as the text "3.0", the double 3 that counted saved.
        assertEquals("3.0", server.table("counts").get(0).getString("ADJUSTEDPHYSCNT"));
        // The store's row goes in the background; the tab's list refreshes when the task reports back.
        waitUntil(() -> rows(main.getView().findViewById(R.id.listItem)) == 0);
    }

    /** A count Maximo refuses keeps its store, in error; the error screen mails it, then drops the store. */
    @Test
    public void failedStoreIsMailedThenDropped() throws Exception {
        // A row in refused_counts makes the test server reject the count for I1 with this message.
        server.table("refused_counts").add(new JSONObject().put("ITEMNUM", "I1").put("Message", "Item locked"));
        DashboardFragmentActivity dashboard = counted();
        MainFragment main = (MainFragment) open(dashboard, MenuItem.INVENTORY);
        tap(main.getView().findViewById(R.id.inventory_tab3));
        idle();
        tap(main.getView().findViewById(R.id.btn_sychronize));
        // A refused count starts the error screen from the dashboard, so the test waits until an
        // activity has been started.
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        ManagerErrorActivity errors = next(dashboard, ManagerErrorActivity.class);
        View row = row(errors.findViewById(R.id.listItem), 0);
        assertEquals("Item locked", text(row, R.id.tv_error_message));
        tap(row.findViewById(R.id.btn_export));
        Intent mail = shadowOf(errors).getNextStartedActivity();
        // The export button opens a mail intent to a fixed address, with the user and the store
        // named at the start of its body.
        assertEquals("mailto:inventory.errors@company.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("jdoe a essayé de synchroniser son inventaire du magasin MAG1."));
        // Once its error has been mailed, the store is dropped.
        assertTrue(StoreTableAdapter.getInstance(app).getAll().isEmpty());
    }

    /**
     * With counts pending, logging out syncs first; a network error keeps the counts and
     * the login. A store in error blocks the logout and leads to the error screen.
     */
    @Test
    public void logOutSyncsFirstAndIsRefusedWhileStoresAreInError() throws Exception {
        DashboardFragmentActivity dashboard = counted();
        open(dashboard, MenuItem.INVENTORY);
        // Pointing the server setting at an address nothing answers on makes the sync before
        // logout fail with a connection error.
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
        // Menu item 0 logs out; the confirm dialog's positive button starts the sync that comes
        // first.
        popupMenu(dashboard, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Connection error".equals(alert()));
        // The failed sync keeps the count, and the section stays on its main page, still logged
        // in.
        assertEquals(1, StoreTableAdapter.getInstance(app).getUpdatedStores().size());
        assertTrue(page(dashboard) instanceof MainFragment);

        // With a store marked in error, logout leads to the error screen instead.
        StoreTableAdapter.getInstance(app).updateError("MAG1", "Item locked");
        popupMenu(dashboard, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ManagerErrorActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Clearing the error and restoring the server URL let the last logout sync and finish.
        StoreTableAdapter.getInstance(app).updateError("MAG1", null);
        System.setProperty(ServerSetting.PROPERTY, server.getUrl());
        popupMenu(dashboard, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> page(dashboard) instanceof LoginFragment);
        assertNull(SharedPreferenceHelper.getInstance(app).getInventoryAuthentication());
        // The one pending count was posted before logout, so the table holds exactly one row.
        assertEquals(1, server.table("counts").size());
    }

    /** Logged in, store MAG1 loaded and item I1 counted 3. */
    private DashboardFragmentActivity counted() throws Exception {
        DashboardFragmentActivity dashboard = loggedIn();
        load(dashboard);
        InventoryTableAdapter.getInstance(app).updateQuantity("I1", "MAG1", 3, "");
        return dashboard;
    }

    private DashboardFragmentActivity loggedIn() throws Exception {
        // Seeding the same authentication a successful login saves, together with the username,
        // lets tests skip the login page.
        SharedPreferenceHelper.getInstance(app).setInventoryAuthentication("amRvZTpzZWNyZXQ=");
        SharedPreferenceHelper.getInstance(app).setInventoryUsername("jdoe");
        return openDashboard();
    }

    /** Loads store MAG1 as the stores tab does and opens it from the to-do tab. */
    private StoreDetailActivity store(int section) throws Exception {
        DashboardFragmentActivity dashboard = loggedIn();
        load(dashboard);
        MainFragment main = (MainFragment) open(dashboard, section);
        // Tab 2 is the to-do tab, where loaded stores are listed.
        tap(main.getView().findViewById(R.id.inventory_tab2));
        idle();
        tap(row(main.getView().findViewById(R.id.listItem), 0));
        return next(dashboard, StoreDetailActivity.class);
    }

    private void load(DashboardFragmentActivity dashboard) throws Exception {
        Store store = new Store();
        store.setLocation("MAG1");
        store.setDescription("Main store");
        // The dialog loads the given store the way the stores tab does; its callback is ignored,
        // and the store table holding one row marks completion.
        new ReloadStoresDialog(dashboard, Collections.singletonList(store), hasError -> { }, System.currentTimeMillis()).show();
        waitUntil(() -> StoreTableAdapter.getInstance(app).getAll().size() == 1);
    }

    /**
     * Pops the next activity started from from, checks that it targets type, then creates and sets
     * it up from that intent; if nothing was started the intent is null and getComponent throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
