package com.pribedor.placeapp.fragments.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * CRM and CRM client: data set crm.json (staff eve@example.org / secret, user 7; client
 * joe@example.org / secret, contact 5); the module's singletons (preferences, table adapters)
 * start each test on the test's own application.
 */
public abstract class CRMTestCase extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "crm.json";
    }

    @Before
    public void resetSingletons() throws Exception {
        reset(SharedPreferenceHelper.class);
        reset(CRMConfigsHelper.class);
        reset(CRMClientConfigsHelper.class);
        for (String pkg : new String[]{"crm", "crmclient"}) {
            for (String name : new File("target/classes/com/pribedor/placeapp/controls/db/" + pkg).list()) {
                if (name.endsWith("TableAdapter.class")) {
                    reset(Class.forName("com.pribedor.placeapp.controls.db." + pkg + "." + name.replace(".class", "")));
                }
            }
        }
    }

    private static void reset(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Opens a dashboard section as its menu entry does, and gives the page shown. */
    protected static Fragment open(DashboardFragmentActivity dashboard, int section) {
        dashboard.openSection(String.valueOf(section));
        return page(dashboard);
    }

    protected static void type(Object screen, int id, String text) {
        ((EditText) (screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : ((Fragment) screen).getView().findViewById(id))).setText(text);
    }

    /** The message of the latest alert shown, "" if none. */
    protected static String alert() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Starts the activity that the screen started last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
