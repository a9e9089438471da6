package com.pribedor.placeapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ValeoTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.valeo.ValeoSaveProductWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Valeo;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.concurrent.CountDownLatch;

/**
 * Service which submits the action register in Valeo screen to server.
 */
public class ValeoSubmitIntentService extends IntentService implements WebServiceCommunicatorListener {
    ValeoTableAdapter mTableAdapter;
    SessionManager mSessionManager;
    Valeo mValeo;
    ValeoSaveProductWSControl mWSControl;
    // Counted down when the chain of sends ends; the replies arrive on the main thread.
    CountDownLatch mChainDone;

    public ValeoSubmitIntentService() {
        super(ValeoSubmitIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no network the intent is dropped; queued rows wait until the service runs again.
        if (Utils.isNetworkConnected(this)) {
            if (mTableAdapter == null) {
                mTableAdapter = new ValeoTableAdapter(getApplicationContext());
            }
            if (mSessionManager == null) {
                mSessionManager = new SessionManager(getApplicationContext());
            }
            // Needs a user id, and only starts when no request is running or the last one has
            // finished.
            if (!TextUtils.isEmpty(mSessionManager.getValeoUserId()) && (mWSControl == null || mWSControl.getStatus() == AsyncTask.Status.FINISHED)) {
                mChainDone = new CountDownLatch(1);
                submitNextValeo();
                // Waiting keeps the service running until the chain ends, so intents are handled
                // one chain at a time.
                try {
                    mChainDone.await();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Submits the next Valeo job from the table, if one exists.
     */
    private void submitNextValeo() {
        // Each pass takes one queued row; the chain ends when getValeo returns null or a send fails.
        mValeo = mTableAdapter.getValeo(mSessionManager.getValeoUserId());
        if (mValeo != null) {
            mWSControl = new ValeoSaveProductWSControl(getApplicationContext(),
                    this, mValeo.getReferenceNumber(), mSessionManager.getValeoUserId(), mValeo.getCurrentState(), mValeo.getCurrentStatus(), mValeo.getSavedComment());
            mWSControl.execute();
        } else {
            mChainDone.countDown();
        }
    }


    @Override
    public void onConnectionOpen(BaseWSControl ws, WebServiceCommunicator.WebServiceFlag flag) {

    }

    @Override
    public void onConnectionError(BaseWSControl ws, WebServiceCommunicator.WebServiceFlag flag, String result) {
        // On error the row stays queued and the chain ends; the row is sent the next time the
        // service runs.
        mChainDone.countDown();
    }

    @Override
    public void onConnectionDone(BaseWSControl ws, WebServiceCommunicator.WebServiceFlag flag, String result) {
        if (!ValeoSaveProductWSControl.isSaved(result)) {
            // A reply without a "success" status is a failed send.
            onConnectionError(ws, flag, result);
            return;
        }
        if (mValeo != null) {
            // The row is removed only after the server accepts it, so a failed send leaves it queued.
            mTableAdapter.removeValeo(mValeo.getSavedId());
        }
        submitNextValeo();
    }
}
