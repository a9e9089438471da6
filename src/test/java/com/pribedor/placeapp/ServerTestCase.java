package com.pribedor.placeapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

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
        server = StubServer.start(new File(getClass().getResource("/data/" + dataSet()).toURI()));
        System.setProperty(ServerSetting.PROPERTY, server.getUrl());
    }

    /**
     * The app is signed, as when installed on a phone (SplashActivity logs its signature), and the
     * configs and translations singletons, which outlive a test's application, start each test empty.
     */
    @Before
    public void setUpApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        ConfigsDataHelper.getInstance(app).clear();
        TranslationsDataHelper.getInstance(app).clear();
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }
}
