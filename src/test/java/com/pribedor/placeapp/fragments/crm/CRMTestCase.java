package com.pribedor.placeapp.fragments.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.sollatra.cemacsf.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * CRM and CRM client: data set crm.json (staff eve@example.org / secret, user 7; client
 * joe@example.org / secret, contact 5); the module's singletons (preferences, table adapters)
 * start each test on the test's own application.
 */
public abstract class CRMTestCase extends DashboardTestCase {

    /** The controllers of the activities that follow started, to recreate them. */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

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

    /** The CRM main screen after the stored user's first sync (section, template loaded, "Update", the screen it starts). */
    protected CRMMainActivity mainScreen() throws Exception {
        SharedPreferenceHelper.getInstance(app).saveCRMUserInfo("7", "Eve Hart", "eve@example.org", "3");
        DashboardFragmentActivity dashboard = openDashboard();
        HomeFragment home = (HomeFragment) open(dashboard, MenuItem.CRM);
        waitUntil(() -> CRMConfigsHelper.getInstance(app).isLoaded());
        tap(home.getView().findViewById(R.id.btn_update));
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        return follow(dashboard, CRMMainActivity.class);
    }

    /** Picks a drawer entry of the main screen, as a tap and the drawer closing do, and gives the page shown. */
    protected static Fragment drawer(CRMMainActivity main, int position) {
        tap(main.findViewById(R.id.crm_btn_menu));
        ListView menu = (ListView) main.findViewById(R.id.list_menu);
        menu.performItemClick(null, position, position);
        main.onDrawerClosed(null);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** Opens a dashboard section as its menu entry does, and gives the page shown. */
    protected static Fragment open(DashboardFragmentActivity dashboard, int section) {
        dashboard.openSection(String.valueOf(section));
        return page(dashboard);
    }

    protected static void type(Object screen, int id, String text) {
        ((EditText) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : screen instanceof View
                ? ((View) screen).findViewById(id) : ((Fragment) screen).getView().findViewById(id))).setText(text);
    }

    /** Starts the activity that the screen started last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return follow(from, type, shadowOf(from).getNextStartedActivity());
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> type, Intent intent) {
        return started(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * The activity, once idle, as Android rebuilds it after a rotation or when it brings back the app's ended process:
     * the old one is destroyed and its saved state, written to a parcel and read back, restores a new one.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreated(T activity) {
        idle();
        Bundle state = new Bundle();
        ((ActivityController<T>) controllers.get(activity)).pause().saveInstanceState(state).stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(activity.getClassLoader());
        parcel.recycle();
        return started(Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state));
    }

    private static <T extends Activity> T started(ActivityController<T> controller) {
        controllers.put(controller.get(), controller);
        return controller.get();
    }
}
