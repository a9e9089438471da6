/*
 * Registers the device with the server, retrying every 5 seconds until the session records it as
 * registered, and then stops itself. Each start schedules a countdown whose end calls
 * registerDevice. That method reuses or fetches the push channel id, stores it in the session, and
 * sends it with the app code and the Android ID through RegisterDeviceWSControl. The web-service
 * callbacks close the loop: an error or a refused reply schedules another countdown, and an
 * accepted reply saves the registered flag and stops the service. The timer field holds the one
 * pending retry.
 */
package com.pribedor.placeapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.RegisterDeviceWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.urbanairship.UAirship;

/**
 * Service for register device to Server.
 *
 */
public class RegisterDeviceService extends Service implements WebServiceCommunicatorListener {
    private RegisterDeviceWSControl mWSRegister;
    private SessionManager mSessionManager;
    private CountDownTimer countTime;

    @Override
    public void onCreate() {
        mSessionManager = new SessionManager(this);
        mWSRegister = new RegisterDeviceWSControl(this, this);
    }

    private void registerDevice() {
        if (!mSessionManager.isRegistered()) {
            String apidString = mSessionManager.getDeviceID();
            // A stored device id is reused; the push channel id is fetched only when the stored id
            // is null or empty.
            if (apidString == null || apidString.length() < 1) {
                apidString = UAirship.shared().getPushManager().getChannelId();
                // If push is off or no channel id exists yet, push is enabled and the id is read
                // again. It can still be null, and that null is stored as well.
                if (!UAirship.shared().getPushManager().isPushEnabled() || apidString == null) {
                    UAirship.shared().getPushManager().setPushEnabled(true);
                    apidString = UAirship.shared().getPushManager().getChannelId();
                }
                mSessionManager.setDeviceID(apidString);
            }

            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // A request goes out only with a non-empty id and a network connection; otherwise
            // another 5-second retry is scheduled. The id sent is the one read back from the
            // session.
            if (apidString != null && apidString.length() > 0 && Utils.isNetworkConnected(this)) {
                mWSRegister.registerDevice(mSessionManager.getAppCode(), mSessionManager.getDeviceID(), "AD", "fr", android_id);
            } else {
                count();
            }
        } else {
            this.stopSelf();
        }
    }

    /**
     * Retries the registration after a 5 second countdown.
     */
    private void count() {
        // Cancelling the earlier timer keeps a single retry pending, so repeated starts or errors
        // never stack timers.
        if (countTime != null) {
            countTime.cancel();
        }
        // Runs 5000 ms with 1000 ms ticks; the ticks do nothing, and only onFinish acts.
        countTime = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long arg0) {

            }

            @Override
            public void onFinish() {
                registerDevice();
            }
        };
        countTime.start();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Registration starts 5 seconds after each start command, not at once.
        count();
    }

    @Override
    public void onDestroy() {
        // Stops any request still in flight so no reply reaches a destroyed service.
        if (mWSRegister != null) {
            mWSRegister.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionOpen(BaseWSControl ws, WebServiceCommunicator.WebServiceFlag flag) {

    }

    @Override
    public void onConnectionError(BaseWSControl ws, WebServiceCommunicator.WebServiceFlag flag, String result) {
        // Only register-device replies are handled; other flags are ignored.
        if (flag == WebServiceCommunicator.WebServiceFlag.REGISTER_DEVICE) {
            count();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl ws, WebServiceCommunicator.WebServiceFlag flag, String result) {
        if (flag == WebServiceCommunicator.WebServiceFlag.REGISTER_DEVICE) {
            // The parsed reply decides acceptance. Saving it makes a later registerDevice call
            // stop the service at once.
            boolean isRegistered = mWSRegister.parseTranslations(result);
            // A refusal is retried in 5 seconds, like a failed call.
            mSessionManager.setRegister(isRegistered);
            if (isRegistered) {
                this.stopSelf();
            } else {
                count();
            }
        }
    }
}
