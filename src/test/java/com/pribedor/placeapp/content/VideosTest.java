/*
 * Exercises the videos section against the served GET_VIDEO list and the local database. One test
 * walks a fixed order: a tap plays the remote file, a long tap downloads item 0 until its local
 * path is set, then a second tap plays the copy. A long tap on item 1, whose file the server
 * lacks, leaves its path null. Last, the row's share menu stores a favourite under the session's
 * app code.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.VideosFavTableAdapter;
import com.pribedor.placeapp.controls.db.VideosTableAdapter;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.Video;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends ContentTestCase {

    /**
     * The videos section lists GET_VIDEO; a tap plays the server's file, a long tap keeps a copy
     * that later taps play (a file the server lacks stays remote); the share menu keeps a favourite.
     */
    @Test
    public void videosPlayAndDownload() throws Exception {
        DashboardFragmentActivity dashboard = openSection(MenuItem.VIDEO);
        ListView list = list(dashboard, 2);
        // A null view is passed; the listener is expected to use only the position.
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getDataString().endsWith("/upload/videos/100/clip.mp4"));

        // A long click starts a download; the wait then polls until the item gets a local path.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitUntil(() -> ((Video) list.getItemAtPosition(0)).getLocalPath() != null);
        File copy = new File(((Video) list.getItemAtPosition(0)).getLocalPath());
        assertEquals("not really a film", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));
        // The same path is persisted in the videos table, not only in the list item.
        assertEquals(copy.getPath(), new VideosTableAdapter(app).getVideos().get(0).getLocalPath());
        list.performItemClick(null, 0, 0);
        // Once a copy exists, the tap plays it as a file: URI instead of the server link.
        assertEquals("file://" + copy.getPath(), shadowOf(dashboard).getNextStartedActivity().getDataString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1); // not on the server
        // A hidden progress bar is taken as the end of the failed download before the null path is
        // checked.
        waitUntil(() -> page(dashboard).getView().findViewById(R.id.ln_progressbar).getVisibility() != android.view.View.VISIBLE);
        assertEquals(null, ((Video) list.getItemAtPosition(1)).getLocalPath());

        tap(shown(list, 1).findViewById(R.id.ic_share));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4); // Add to Favorite
        // Runs the main looper's pending work so the favourite is written before the table is
        // read.
        idle();
        assertEquals("By night", new VideosFavTableAdapter(app).getVideos(new SessionManager(app).getAppCode()).get(0).getTitle());
    }
}
