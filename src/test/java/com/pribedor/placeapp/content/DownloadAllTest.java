/*
 * Checks the settings screen's download-all action from end to end. It switches on optional areas
 * in the server's configs row, opens the dashboard's settings page, taps row 2 of its list and
 * waits for the progress dialog to close. It then reads the local tables back through their
 * adapters to confirm what was stored.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.db.MyContactsTableAdapter;
import com.pribedor.placeapp.controls.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.db.PlacesTableAdapter;
import com.pribedor.placeapp.controls.db.VideosTableAdapter;
import com.pribedor.placeapp.objects.Video;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllTest extends ContentTestCase {

    /**
     * "Download all" (settings) stores the news and home news, event categories and their events,
     * places and videos, with a copy of each served video; the other areas' switched-on data
     * (gallery, contacts of the configured list, stores, ads, notify) is asked for too and the task
     * still ends.
     */
    @Test
    public void downloadAllStoresTheContentForOfflineUse() throws Exception {
        // The configs row is changed before the dashboard opens, so the download runs with home
        // type NW and contacts list 6. The loop sets each listed flag to the string "true".
        JSONObject configs = server.table("configs").get(0).put("PlaceHomeTypeId", "NW").put("ContactsListId1", "6");
        for (String flag : new String[]{"PlaceIsGallery", "PlaceIsMyContact", "PlaceIsShowAnnonce", "PlaceIsNotify", "PlaceIsShowMag"})
            configs.put(flag, "true");
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.onSettingsSelected();
        ((ListView) page(dashboard).getView().findViewById(R.id.lstv)).performItemClick(null, 2, 2);
        // The latest dialog is read straight after the tap, so it must be the progress dialog that
        // this tap opened.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog closing marks the end of the task. Every table read below happens only after
        // this wait.
        waitUntil(() -> !dialog.isShowing());
        // getNews(false) gives the two stored news, and getNews(true) gives the home list, whose
        // first title is checked next.
        assertEquals(2, new NewsTableAdapter(app).getNews(false).size());
        assertEquals("Welcome", new NewsTableAdapter(app).getNews(true).get(0).getTitle());
        assertEquals(2, new EventCategoryTableAdapter(app).getEventCategories().size());
        assertEquals("City run", new EventsTableAdapter(app).getEvents(2).get(0).getTitle());
        assertEquals(3, new PlacesTableAdapter(app).getPlaces().size());
        Video clip = new VideosTableAdapter(app).getVideos().get(0);
        // The stored video's local path must name an existing file, which shows the video itself
        // was copied and not only its row.
        assertTrue(new File(clip.getLocalPath()).isFile());
        assertEquals("Library", new MyContactsTableAdapter(app).getAll().get(0).getTitle()); // of list 6 only
        // Exactly one contact is stored, so rows from lists other than 6 were not kept.
        assertEquals(1, new MyContactsTableAdapter(app).getAll().size());
    }
}
