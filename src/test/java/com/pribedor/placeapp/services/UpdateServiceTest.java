/*
 * Tests UpdateService through the ACTION_UPDATE broadcasts it receives. The first test shows that
 * the dashboard starts the service, and that the menu switches from raw keys to the fetched titles
 * with one broadcast of each completion. The other two show that a failed config fetch and a
 * finished update-all pass both leave the service able to run the next UPDATE_ALL.
 */
package com.pribedor.placeapp.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import com.pribedor.placeapp.AppStartTest;
import com.pribedor.placeapp.ServerTestCase;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.db.LanguagesTableAdapter;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The dashboard starts UpdateService and asks it for fresh configs and translations: its menu follows them. */
    @Test
    public void dashboardMenuFollowsTheUpdatedConfigs() throws Exception {
        // Before any update, the menu shows only the raw title keys from the local defaults.
        DashboardFragmentActivity dashboard = Robolectric.buildActivity(DashboardFragmentActivity.class).setup().get();
        AdapterView<?> menu = dashboard.findViewById(R.id.lstv_menu);
        assertEquals(Arrays.asList("menu_home", "menu_setting"), AppStartTest.titles(menu));
        // The service is built from the start intent the dashboard issued, so it receives the same
        // extras.
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> AppStartTest.titles(menu).size() == 5);
        // The five translated titles follow from the fetched configs and translations.
        assertEquals(Arrays.asList("Home", "Coupons", "Events", "News", "Settings"), AppStartTest.titles(menu));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.stream().filter(i -> UpdateService.ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE.equals(i.getAction())).count());
        // Each completion broadcast is sent once; the all-completed one without a "start" extra is
        // counted apart from any sent at start.
        assertEquals(1, sent.stream().filter(i -> UpdateService.ACTION_UPDATE_ALL_COMPLETED.equals(i.getAction()) && !i.hasExtra("start")).count());
    }

    /** A config fetch that fails must not block the next UPDATE_ALL. */
    @Test
    public void failedConfigFetchDoesNotBlockLaterUpdates() throws Exception {
        Robolectric.buildService(UpdateService.class).create();
        // With the server stopped, the first UPDATE_ALL fails and logs "Fail UpdateAll".
        server.stop();
        updateAll();
        waitUntil(() -> ShadowLog.getLogsForTag(UpdateService.TAG).stream().anyMatch(l -> l.msg.equals("Fail UpdateAll")));
        startServer();
        updateAll();
        // After a restart, a second UPDATE_ALL fetches configs; a failed pass that stayed marked
        // as running would block this.
        waitUntil(() -> "SP".equals(ConfigsDataHelper.getInstance(app).getConfig("PlaceHomeTypeId")));
    }

    /** An update-all pass asks for the settings' languages too and, once they are in, is over: the next UPDATE_ALL fetches configs. */
    @Test
    public void updateAllPassRunsSettingsAndFinishes() throws Exception {
        Robolectric.buildService(UpdateService.class).create();
        // "is_update_all" marks a full pass, which also fetches the settings' languages; the data
        // set has two.
        app.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateService.UpdateType.UPDATE_ALL)
                .putExtra("is_update_all", true));
        waitUntil(() -> new LanguagesTableAdapter(app).getLanguages().size() == 2);
        waitUntil(() -> ShadowLog.getLogsForTag(UpdateService.TAG).stream().anyMatch(l -> l.msg.equals("Finish Update All")));
        updateAll();
        // Once the pass logs its finish, a plain UPDATE_ALL runs again and brings the configs.
        waitUntil(() -> "SP".equals(ConfigsDataHelper.getInstance(app).getConfig("PlaceHomeTypeId")));
    }

    /**
     * Sends UPDATE_ALL without the "is_update_all" extra, the plain form used after the setup
     * steps above.
     */
    private void updateAll() {
        app.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateService.UpdateType.UPDATE_ALL));
    }
}
