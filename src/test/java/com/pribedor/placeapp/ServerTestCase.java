package com.pribedor.placeapp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.pribedor.placeapp.stubserver.StubServer;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ServerSetting;
import com.pribedor.placeapp.utils.TranslationsDataHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server with a data set of src/test/resources/data and points the app at it
 * (placeapp.server) for each test; AsyncTasks run on real threads, so tests wait with
 * {@link #waitUntil(Callable)}, idling the main looper meanwhile.
 */
public abstract class ServerTestCase {

    protected StubServer server;

    /** The data set, a file name under src/test/resources/data. */
    protected String dataSet() {
        return "launch.json";
    }

    @Before
    public void startServer() throws Exception {
        // The file must be on the test classpath; otherwise getResource returns null and this
        // throws.
        server = StubServer.start(new File(getClass().getResource("/data/" + dataSet()).toURI()));
        // Set before any activity is built, so every request of the test reaches this server.
        System.setProperty(ServerSetting.PROPERTY, server.getUrl());
    }

    /**
     * The app is signed, as when installed on a phone (SplashActivity logs its signature), and the
     * configs and translations singletons, which outlive a test's application, start each test empty.
     */
    @Before
    public void setUpApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The package info is changed in place, before any activity reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        ConfigsDataHelper.getInstance(app).clear();
        TranslationsDataHelper.getInstance(app).clear();
    }

    @After
    public void stopServer() {
        // Cleared as well as stopped, so a later test does not reach a server that is gone.
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    /**
     * Taps a control as a user would: lays its window out on a phone-sized screen (1080 x 2340 px),
     * scrolls it into view, fails when it is not shown or has no size there, then clicks it.
     */
    public static boolean tap(View control) {
        View root = control.getRootView();
        // A fixed size makes the visibility checks independent of the test's screen configuration.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2340, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        int id = control.getId();
        // an id that a view generates for itself (RadioGroup's buttons) has no package byte and no name
        String name = id != View.NO_ID && id >>> 24 != 0 ? control.getResources().getResourceEntryName(id) : control.toString();
        // Walks up to the root: a view hidden by any ancestor fails.
        for (View view = control; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            assertTrue(name + " is not shown", view.getVisibility() == View.VISIBLE);
        }
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when the control is clipped out entirely.
        assertTrue(name + " has no size on the screen", control.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.height() > 0);
        // true when a click listener ran.
        return control.performClick();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The test fails after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before each check runs the main-thread callbacks posted by the background
            // tasks.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            // The sleep gives the worker threads time to run.
            Thread.sleep(20);
        }
    }
}
