package com.pribedor.placeapp.content;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.utils.Commons;
import com.sollatra.cemacsf.R;

import org.junit.Before;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Data set content.json; helpers to open a section and follow the screen it starts. */
public abstract class ContentTestCase extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "content.json";
    }

    @Before
    public void noLocationYet() {
        // The current location is static and would otherwise carry over from an earlier test.
        Commons.currentLocation = null;
    }

    /** The device's last known fix, through the location stand-in's LocationManager. */
    protected void locate(double latitude, double longitude) {
        // Without these permissions the app's location reads would be refused.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and the last fix set separately, because each is read on its
        // own.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A private field of the app or a stand-in (e.g. what the map stand-in keeps). */
    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the class's own fields, so superclasses are tried in turn.
        // The loop ends by returning the value, or by rethrowing once the top class has been
        // searched.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }

    protected DashboardFragmentActivity openSection(int id) throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(id));
        return dashboard;
    }

    /** The section's list once it shows {@code rows} rows (headers included). */
    protected static ListView list(Activity activity, int rows) throws Exception {
        waitUntil(() -> {
            // The list may not exist yet while the section loads, so it is looked up again on
            // every check.
            ListView list = (ListView) activity.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        return (ListView) activity.findViewById(R.id.list);
    }

    /** Row {@code position} (headers included) of a list or grid as laid out on the screen. */
    protected static View shown(AdapterView<?> list, int position) {
        View root = list.getRootView();
        // A list creates child views only once laid out. Measuring and laying out the whole window
        // at an exact 1080 by 2340 pixels makes its rows exist.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        // Children are counted from the first visible row, so the position is shifted by it. A row
        // off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps row {@code position} and returns the screen it started, built and shown. */
    protected static <T extends Activity> T tapAndFollow(Activity from, ListView list, int position, Class<T> type) {
        // The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return follow(from, type);
    }

    /** The texts of the views {@code id} in the group's children (e.g. a pager's pages). */
    protected static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view instanceof TextView)
                texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
