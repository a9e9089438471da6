/*
 * Tests the postcard section: a tap with no camera, then a shot taken in PostCardCameraActivity
 * and a photo picked in PostCardPickActivity, then the saved files paged, shared and deleted in
 * PostcardPicturesActivity. Each activity is built from the intent the previous screen started,
 * and the number of files in the external PostCard folder links the steps. The FileProvider cache
 * is cleared on both sides of every test.
 */
package com.pribedor.placeapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.PostCardCameraActivity;
import com.pribedor.placeapp.activities.PostCardPickActivity;
import com.pribedor.placeapp.activities.PostcardPicturesActivity;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostcardTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "content2_i10.json";
    }

    /** FileProvider keeps its roots in a static cache, which would hold another test's folders. */
    @Before
    @After
    public void clearFileProviderRoots() throws Exception {
        // sCache is a private static map, reached by reflection; get(null) works because the field
        // is static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Postcards: a camera shot and a picked photo, each under the frame overlay pager, are saved to
     * the PostCard folder; the saved ones are paged, shared and deleted. No camera: a message.
     */
    @Test
    public void cameraAndPickSavedThenBrowsedSharedDeleted() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.POSTCARD));
        assertTrue(page(dashboard) instanceof PostCardFragment);
        assertEquals("Postcards", title(dashboard));
        // No camera is registered with the shadow yet, so this tap gives the message.
        tap(dashboard.findViewById(R.id.btn_take_picture));
        assertEquals("No camera avaiable", ShadowToast.getTextOfLatestToast());

        // Registering camera 0 makes a camera available, so the next tap starts the camera screen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        tap(dashboard.findViewById(R.id.btn_take_picture));
        Intent camera = shadowOf(dashboard).getNextStartedActivity();
        PostCardCameraActivity shot = Robolectric.buildActivity(PostCardCameraActivity.class, camera).setup().get();
        // The overlay pager offers ten frames.
        assertEquals(10, ((ViewPager) shot.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The first tap takes the picture and the second saves it, so two taps are needed before
        // the screen can finish.
        tap(shot.findViewById(R.id.btn_take_picture)); // the shadow camera hands its picture
        tap(shot.findViewById(R.id.btn_take_picture)); // now "save"
        waitUntil(shot::isFinishing);

        tap(dashboard.findViewById(R.id.btn_choose_picture));
        PostCardPickActivity pick = Robolectric.buildActivity(PostCardPickActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The pick screen asks the system picker with ACTION_PICK as soon as it is set up.
        Intent picker = shadowOf(pick).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // A real 20x20 JPEG is written so that the file URI handed back points at a decodable
        // image.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pick).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        tap(pick.findViewById(R.id.btn_take_picture));
        waitUntil(pick::isFinishing);
        // Two files: one from the camera shot and one from the picked photo.
        assertEquals(2, app.getExternalFilesDir("PostCard").list().length);

        tap(dashboard.findViewById(R.id.btn_view));
        Intent view = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("Postcards", view.getStringExtra("title"));
        PostcardPicturesActivity saved = Robolectric.buildActivity(PostcardPicturesActivity.class, view).setup().get();
        idle();
        ViewPager pager = (ViewPager) saved.findViewById(R.id.vpg);
        assertEquals(2, pager.getAdapter().getCount());
        // nav_btn_right2 shares the current postcard and nav_btn_right deletes it.
        tap(saved.findViewById(R.id.nav_btn_right2));
        // The started intent wraps the share in EXTRA_INTENT, as a chooser does; the inner intent
        // is the ACTION_SEND.
        Intent share = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a content URI from the app's FileProvider under the postcard path, not a
        // file URI.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.sollatra.cemacsf.fileprovider/postcard/postcard_"));
        tap(saved.findViewById(R.id.nav_btn_right));
        // Deleting removes both the pager page and the file on disk.
        assertEquals(1, ((ViewPager) saved.findViewById(R.id.vpg)).getAdapter().getCount());
        assertEquals(1, app.getExternalFilesDir("PostCard").list().length);
    }
}
