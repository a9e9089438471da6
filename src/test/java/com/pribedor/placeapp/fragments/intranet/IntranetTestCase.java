package com.pribedor.placeapp.fragments.intranet;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

/** Data set intranet.json (member 42, ann@example.org / secret); opens the intranet section of the dashboard. */
public abstract class IntranetTestCase extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "intranet.json";
    }

    /** Opens the intranet section with member 42 stored, as after an earlier login. */
    protected DashboardFragmentActivity enter() throws Exception {
        new SessionManager(app).setIntranetMemberID(42);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.INTRANET));
        waitUntil(() -> page(dashboard) instanceof IntranetDashboardFragment);
        return dashboard;
    }

    /** The screen of the intranet dashboard's selected tab, once it is there. */
    protected static <T extends Fragment> T tab(DashboardFragmentActivity dashboard, int tab, Class<T> type) throws Exception {
        Fragment intranet = page(dashboard);
        intranet.getView().findViewById(tab).performClick();
        waitUntil(() -> type.isInstance(intranet.getChildFragmentManager().findFragmentById(R.id.frm_intranet_content)));
        return type.cast(intranet.getChildFragmentManager().findFragmentById(R.id.frm_intranet_content));
    }
}
