/*
 * Prepares field-module tests on top of the dashboard base. Before each test it uses reflection to
 * clear the static mInstance of the preference helper and of seven table adapters, and empties
 * FileProvider's static path cache. It then offers helpers to open a section, press a dialog
 * button and pick a popup menu entry.
 */
package com.pribedor.placeapp.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.CardLifeTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.CounterTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ElementTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.sollatra.cemacsf.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Inventory and tournees (Maximo): the data set field_*.json; the module's singletons (table
 * adapters, preferences, the file provider's roots) start each test on the test's own application.
 */
public abstract class FieldTestCase extends DashboardTestCase {

    @Before
    public void resetSingletons() throws Exception {
        // Every listed class must declare a static field named mInstance: set(null, null) works
        // only on a static field, and a renamed field makes getDeclaredField throw
        // NoSuchFieldException in every test.
        for (Class<?> type : new Class<?>[]{SharedPreferenceHelper.class, InventoryTableAdapter.class, StoreTableAdapter.class,
                TourTableAdapter.class, ReportTableAdapter.class, CounterTableAdapter.class, ElementTableAdapter.class,
                CardLifeTableAdapter.class}) {
            Field field = type.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps the path roots it has parsed in this static map; emptying it makes
        // the next lookup read them again for the current test's application.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Opens a dashboard section as its menu entry does, and gives the page shown. */
    protected Fragment open(DashboardFragmentActivity dashboard, int section) {
        // openSection takes the section number as a string.
        dashboard.openSection(String.valueOf(section));
        return page(dashboard);
    }

    protected static void press(int button) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a framework or a support AlertDialog, and any other kind fails
        // the cast; button is a DialogInterface constant such as BUTTON_POSITIVE.
        tap(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button));
        idle();
    }

    /** Picks an entry of the settings pop-up menu (the module's nav button). */
    protected static void popupMenu(DashboardFragmentActivity dashboard, int position) {
        tap(dashboard.findViewById(R.id.nav_btn_right));
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(android.R.id.list);
        // The popup's content is either a view holding android.R.id.list or the ListView itself.
        if (list == null)
            list = (ListView) popup.getContentView();
        // Clicks with a freshly built row view, and the position also serves as the id argument.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
