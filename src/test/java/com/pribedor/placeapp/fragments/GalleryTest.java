/*
 * Walks the gallery in a single test: category list, picture pager, share menu, favourites table
 * and favourite-pictures screen. Each step uses what the previous one produced: the category
 * intent builds GalleryActivity, and the favourites read from PicturesFavTableAdapter become the
 * extras of MyPicturesActivity. down builds a bare touch event used to check whether the pager
 * takes touches.
 */
package com.pribedor.placeapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.GalleryActivity;
import com.pribedor.placeapp.activities.MyPicturesActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "content2_i10.json";
    }

    /**
     * The gallery section lists the article's categories (GetGalleryPictures); a category opens its
     * pictures (PicturesForGetGallery) in a pager whose zoom locks paging; the share menu sends it
     * by SMS and its last entry keeps it as a favourite, which the favourite pictures screen then shows.
     */
    @Test
    public void categoriesPicturesZoomFavourite() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.GALLERY));
        assertEquals("Photos", title(dashboard));
        ListView list = (ListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Calling getView on the adapter reads the second row's title without waiting for the
        // list's layout.
        assertEquals("Castle", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Clicking position 0 opens the first category. Its id of 3 shows that the intent carries
        // the category object, not the position.
        assertEquals(3, ((GalleryCategory) intent.getSerializableExtra("category")).getId());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        AViewPager pager = (AViewPager) gallery.findViewById(R.id.vpg);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The pager screen's title comes from the opened category.
        assertEquals("Harbour", ((TextView) gallery.findViewById(R.id.nav_title)).getText().toString());
        idle();
        TouchImageView image = (TouchImageView) pager.getChildAt(0).findViewById(R.id.imv);
        // At scale 2 the pager refuses the touch, leaving it to the zoomed image. Back at scale 1,
        // the same kind of touch is taken for paging.
        image.setScale(2f);
        assertFalse(pager.onTouchEvent(down()));
        image.setScale(1f);
        assertTrue(pager.onTouchEvent(down()));

        tap(gallery.findViewById(R.id.nav_btn_right));
        ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // There are five share entries. Index 4, the last, stores the current picture as a
        // favourite rather than sending it.
        assertEquals(5, share.getItems().length);
        share.clickOnItem(4);
        // Favourites are read back for the current app code, so only pictures stored under that
        // code are counted.
        ArrayList<Picture> favourites = new PicturesFavTableAdapter(app).getPictures(new SessionManager(app).getAppCode());
        assertEquals(1, favourites.size());
        assertEquals("boats.jpg", favourites.get(0).getUrl());
        // The article id travels with the picture into the favourite row.
        assertEquals(100, favourites.get(0).getArticleID());
        tap(gallery.findViewById(R.id.nav_btn_right));
        // Entry 0 is the SMS share. Its body carries the picture's URL, built from the article id
        // and the file name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sms = shadowOf(gallery).getNextStartedActivity();
        // smsto: with no number leaves the recipient unset.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("http://media.example/upload/location/100/boats.jpg"));

        // The favourites read above feed this screen, so its page count of one ties it to the
        // favourite just stored.
        Intent mine = new Intent(app, MyPicturesActivity.class).putExtra("pictures", favourites).putExtra("title", "Mine");
        MyPicturesActivity pictures = Robolectric.buildActivity(MyPicturesActivity.class, mine).setup().get();
        idle();
        assertEquals(1, ((AViewPager) pictures.findViewById(R.id.vpg)).getAdapter().getCount());
        assertEquals("Mine", ((TextView) pictures.findViewById(R.id.nav_title)).getText().toString());
    }

    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        // Each call makes a new ACTION_DOWN at (10, 10), with equal down and event times and no
        // meta state.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }
}
