/*
 * Gives Robolectric tests a dashboard backed by the fake server. loadConfigs fetches translations
 * and configs through the app's web-service controls, waits for both replies and stores them;
 * openDashboard then builds DashboardFragmentActivity. The static helpers idle the main looper
 * before reading state, then find the current page, the title, grid tiles, RecyclerView rows and
 * the text of the latest alert. Subclasses can override dataSet to serve another data set.
 */
package com.pribedor.placeapp.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowDialog;

/** Data set home.json; stores its translations and configs as SplashActivity does, and opens the dashboard. */
public abstract class DashboardTestCase extends ServerTestCase {

    /**
     * Robolectric's application for the test, shared by the web-service controls and the data
     * helpers.
     */
    protected final Context app = RuntimeEnvironment.getApplication();

    @Override
    protected String dataSet() {
        return "home.json";
    }

    protected void loadConfigs() throws Exception {
        // Slot 0 takes the translation reply and slot 1 the config reply; an array is used because
        // the anonymous listener can only write into an effectively final local.
        String[] replies = new String[2];
        WebServiceCommunicatorListener listener = new WebServiceCommunicatorListener() {
            public void onConnectionOpen(BaseWSControl c, WebServiceFlag f) {
            }

            public void onConnectionError(BaseWSControl c, WebServiceFlag f, String message) {
            }

            public void onConnectionDone(BaseWSControl c, WebServiceFlag f, String response) {
                // Any flag other than GET_TRANSLATION lands in slot 1, so only these two requests
                // may report to this listener.
                replies[f == WebServiceFlag.GET_TRANSLATION ? 0 : 1] = response;
            }
        };
        TranslationsWSControl translations = new TranslationsWSControl(app, listener);
        ConfigsWSControl configs = new ConfigsWSControl(app, listener);
        translations.getTranslation("fr", "fr");
        configs.getConfigs("code", "fr", "fr");
        // Both requests run at once. An error only reaches onConnectionError, which stores
        // nothing, so the wait ends only when both calls succeed and no null reply is parsed.
        waitUntil(() -> replies[0] != null && replies[1] != null);
        // Clearing before saveAll replaces whatever an earlier test stored, instead of merging
        // with it.
        TranslationsDataHelper.getInstance(app).clear();
        TranslationsDataHelper.getInstance(app).saveAll(translations.parseTranslations(replies[0]));
        ConfigsDataHelper.getInstance(app).clear();
        ConfigsDataHelper.getInstance(app).saveAll(configs.parseConfigs(replies[1]));
    }

    protected DashboardFragmentActivity openDashboard() throws Exception {
        // Loading first puts the translations and configs in place before setup() creates, starts
        // and resumes the activity.
        loadConfigs();
        return Robolectric.buildActivity(DashboardFragmentActivity.class).setup().get();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so posted UI work is done before a view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment page(DashboardFragmentActivity dashboard) {
        idle();
        // Idling first lets a pending fragment transaction commit, so the lookup sees the page
        // just opened.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    protected static String title(DashboardFragmentActivity dashboard) {
        return ((TextView) dashboard.findViewById(R.id.nav_title)).getText().toString();
    }

    protected static GridView grid(DashboardFragmentActivity dashboard, int tiles) throws Exception {
        GridView grid = (GridView) page(dashboard).getView().findViewById(R.id.gridView);
        // Returns only once the adapter is set and holds exactly tiles entries; for example,
        // grid(d, 6) waits for six tiles.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == tiles);
        return grid;
    }

    protected static View tile(GridView grid, int position) {
        // Builds a fresh view for the position instead of reading a laid-out child, so it works
        // even though the grid is never measured.
        return grid.getAdapter().getView(position, null, grid);
    }

    protected static String text(View tile) {
        return ((TextView) tile.findViewById(R.id.tv_title)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The message of the latest alert shown, "" if none. */
    protected static String alert() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed counts as none, and so does one with no
        // android message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** A row of a list as shown (laid out), to tap. */
    protected static View row(View list, int position) {
        idle();
        RecyclerView recycler = (RecyclerView) list;
        // A RecyclerView creates view holders only during layout, so it is laid out at 1000 by
        // 3000 px. A row that does not fit in that height gets no holder, and the lookup returns
        // null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 3000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(View list) {
        idle();
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        // A list with no adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
