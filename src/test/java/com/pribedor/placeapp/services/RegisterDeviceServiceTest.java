/*
 * Tests that the device-registration service sends the push channel id and retries until the fake
 * server accepts it; whether the server knows the app, through the "apps" table, decides refusal
 * or success.
 */
package com.pribedor.placeapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribedor.placeapp.ServerTestCase;
import com.pribedor.placeapp.controls.SessionManager;
import com.urbanairship.UAirship;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceServiceTest extends ServerTestCase {

    /** The push channel id is sent to the server; a refusal is retried until the server takes it. */
    @Test
    public void registersThePushChannel() throws Exception {
        List<JSONObject> apps = server.table("apps");
        JSONObject app = apps.remove(0); // the server does not know the app yet: it says no
        // The service is created and sent one start command, which starts the first registration
        // attempt.
        RegisterDeviceService service = Robolectric.buildService(RegisterDeviceService.class).create().startCommand(0, 1).get();
        SessionManager session = new SessionManager(service);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(5));
        // After a refusal, either a retry is scheduled on the main looper or the service stops;
        // asserting that it has not stopped shows that a retry is pending.
        waitUntil(() -> looper.getNextScheduledTaskTime().toMillis() > 0 || shadowOf(service).isStoppedBySelf());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // With the app row back, the next attempt succeeds, the service stops itself and the
        // session is marked as registered.
        apps.add(app);
        looper.idleFor(Duration.ofSeconds(5));
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(session.isRegistered());
        assertEquals(UAirship.shared().getPushManager().getChannelId(), server.table("devices").get(0).getString("thedeviceid"));
    }
}
