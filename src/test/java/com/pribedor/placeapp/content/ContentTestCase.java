package com.pribedor.placeapp.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.sollatra.cemacsf.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Data set content.json; helpers to open a section and follow the screen it starts. */
public abstract class ContentTestCase extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "content.json";
    }

    protected DashboardFragmentActivity openSection(int id) throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(id));
        return dashboard;
    }

    /** The section's list once it shows {@code rows} rows (headers included). */
    protected static ListView list(Activity activity, int rows) throws Exception {
        waitUntil(() -> {
            ListView list = (ListView) activity.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        return (ListView) activity.findViewById(R.id.list);
    }

    /** Taps row {@code position} and returns the screen it started, built and shown. */
    protected static <T extends Activity> T tapAndFollow(Activity from, ListView list, int position, Class<T> type) {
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
