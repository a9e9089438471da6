package com.pribedor.placeapp.fragments.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.objects.IntranetGroup;
import org.junit.After;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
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
        // This is the seed for the fake server, including member 42's login.
        return "intranet.json";
    }

    /** A group dashboard that a test left open clears its group when it closes, as on a phone. */
    @After
    public void closeGroup() {
        // GROUP is static and would otherwise carry over into the next test.
        GroupDashboardActivity.GROUP = null;
    }

    /** Opens the intranet section with member 42 stored, as after an earlier login. */
    protected DashboardFragmentActivity enter() throws Exception {
        // The member is stored before the section opens, so the section verifies the session
        // instead of showing the login.
        new SessionManager(app).setIntranetMemberID(42);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.INTRANET));
        // The server answers the session check, so the dashboard page appears later.
        waitUntil(() -> page(dashboard) instanceof IntranetDashboardFragment);
        return dashboard;
    }

    /** The screen of the intranet dashboard's selected tab, once it is there. */
    protected static <T extends Fragment> T tab(DashboardFragmentActivity dashboard, int tab, Class<T> type) throws Exception {
        Fragment intranet = page(dashboard);
        // Each tab button swaps the fragment inside frm_intranet_content.
        tap(intranet.getView().findViewById(tab));
        waitUntil(() -> type.isInstance(intranet.getChildFragmentManager().findFragmentById(R.id.frm_intranet_content)));
        return type.cast(intranet.getChildFragmentManager().findFragmentById(R.id.frm_intranet_content));
    }

    /** Opens the group "Team" from the groups tab (the "SP" group "Board" does not open). */
    protected GroupDashboardActivity openGroup() throws Exception {
        DashboardFragmentActivity dashboard = enter();
        IntranetGroupFragment groups = tab(dashboard, R.id.tab_group, IntranetGroupFragment.class);
        ListView list = (ListView) groups.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Position 1 is "Board", with access "SP", so nothing may start.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        Intent[] intent = new Intent[1];
        // The intent is captured because reading it also removes it from the queue.
        waitUntil(() -> (intent[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        assertEquals("Team", ((IntranetGroup) intent[0].getSerializableExtra("group")).getName());
        return Robolectric.buildActivity(GroupDashboardActivity.class, intent[0]).setup().get();
    }

    protected static Fragment tab(GroupDashboardActivity group, int position) {
        ViewPager pager = (ViewPager) group.findViewById(R.id.viewpager);
        // This skips the smooth scroll, and idle() runs the queued work so the page exists before
        // it is read.
        pager.setCurrentItem(position, false);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Answers the file or picture chooser the screen started with a new file of that name. */
    protected static void pick(Activity screen, String name) throws Exception {
        // A fresh directory keeps the exact file name, which the stored names are checked against.
        File file = new File(Files.createTempDirectory("pick").toFile(), name);
        // The file has non-empty content, so there is something to upload.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** Row n of a list as shown on the phone-sized screen, to tap its buttons. */
    protected static View shown(ListView list, int position) {
        View root = list.getRootView();
        // A ListView creates its rows only during layout, so a 1080 by 2340 screen is measured and
        // laid out first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        // Children are numbered from the first visible row, not from the adapter's start.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static Intent started(Activity from, Class<?> type) {
        // Reading the intent removes it, so each started screen is checked once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
