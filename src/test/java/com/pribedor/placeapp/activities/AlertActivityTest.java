/*
 * Checks the alert settings screen against the server that ServerTestCase starts. The list fills
 * only after the activity's asynchronous load has ended. A tap on the first row and then on the
 * save button finishes the screen with a "Saved" toast. After that, the server's recorded alert
 * table holds both alerts as selected.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest extends DashboardTestCase {

    /** The optional alerts are listed; toggling one and saving stores it on the server, the others stay as they were. */
    @Test
    public void toggledAlertIsSavedOnTheServer() throws Exception {
        loadConfigs();
        // The device id goes into the session before the activity is built, so it is already
        // present when the screen loads and saves.
        new SessionManager(app).setDeviceID("device-1");
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lstv);
        // The adapter is assigned only after the server answers, so it is polled here rather than
        // read right after setup.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("News", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText());

        // Row 0 comes from the laid-out list rather than from getView, because tap needs a view
        // attached to the window with a size on the screen.
        tap(shown(list, 0));
        tap(activity.findViewById(R.id.SAVEALERT));
        waitUntil(activity::isFinishing);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        List<JSONObject> alerts = server.table("PlaceApplicationGetAlertDevice");
        // Index 0 is the toggled alert; index 1 was not touched, so its "true" is the value it
        // already had.
        assertEquals("true", alerts.get(0).getString("IsSelected"));
        assertEquals("true", alerts.get(1).getString("IsSelected"));
    }

    /** Row {@code position} of the list as laid out on the screen. */
    private static View shown(ListView list, int position) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        // getChildAt counts only the rows that are attached, so the adapter position is shifted by
        // the first visible one: position 0 with first visible 0 gives child 0, and a row that is
        // not laid out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
