package com.pribedor.placeapp.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pribedor.placeapp.ServerTestCase;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.controls.ws.TranslationsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Data set home.json; stores its translations and configs as SplashActivity does, and opens the dashboard. */
public abstract class DashboardTestCase extends ServerTestCase {

    protected final Context app = RuntimeEnvironment.getApplication();

    @Override
    protected String dataSet() {
        return "home.json";
    }

    protected void loadConfigs() throws Exception {
        String[] replies = new String[2];
        WebServiceCommunicatorListener listener = new WebServiceCommunicatorListener() {
            public void onConnectionOpen(BaseWSControl c, WebServiceFlag f) {
            }

            public void onConnectionError(BaseWSControl c, WebServiceFlag f, String message) {
            }

            public void onConnectionDone(BaseWSControl c, WebServiceFlag f, String response) {
                replies[f == WebServiceFlag.GET_TRANSLATION ? 0 : 1] = response;
            }
        };
        TranslationsWSControl translations = new TranslationsWSControl(app, listener);
        ConfigsWSControl configs = new ConfigsWSControl(app, listener);
        translations.getTranslation("fr", "fr");
        configs.getConfigs("code", "fr", "fr");
        waitUntil(() -> replies[0] != null && replies[1] != null);
        TranslationsDataHelper.getInstance(app).clear();
        TranslationsDataHelper.getInstance(app).saveAll(translations.parseTranslations(replies[0]));
        ConfigsDataHelper.getInstance(app).clear();
        ConfigsDataHelper.getInstance(app).saveAll(configs.parseConfigs(replies[1]));
    }

    protected DashboardFragmentActivity openDashboard() throws Exception {
        loadConfigs();
        return Robolectric.buildActivity(DashboardFragmentActivity.class).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment page(DashboardFragmentActivity dashboard) {
        idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    protected static String title(DashboardFragmentActivity dashboard) {
        return ((TextView) dashboard.findViewById(R.id.nav_title)).getText().toString();
    }

    protected static GridView grid(DashboardFragmentActivity dashboard, int tiles) throws Exception {
        GridView grid = (GridView) page(dashboard).getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == tiles);
        return grid;
    }

    protected static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    protected static String text(View tile) {
        return ((TextView) tile.findViewById(R.id.tv_title)).getText().toString();
    }
}
