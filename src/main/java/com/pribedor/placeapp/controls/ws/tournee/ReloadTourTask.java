/*
 * Fetches each tour's detail in list order through mApi.getTourDetail and returns the non-null
 * details; a tour whose detail is null is left out. Around each request, callApiMethod posts two
 * messages to mHandler. what 1 goes before the request and what 2 after it, with arg1 set to 1 for
 * a null detail. The handler forwards both to SendStoreListener.
 */
package com.pribedor.placeapp.controls.ws.tournee;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.tournee.Tour;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the detail of each tour (MOP_MAJ_MOB_TOU); the caller stores the returned tours.
 * Progress is posted on the creating thread with the caller's own Tour instances.
 */
public class ReloadTourTask extends BaseTourneeTask<ArrayList<Tour>> {
    /**
     * Iterated directly, not copied, so the list must not change while the task runs.
     */
    List<Tour> mTours;
    SendStoreListener mSendStoreListener;

    public ReloadTourTask(Context context, @Nullable ApiListener<ArrayList<Tour>> listener, List<Tour> tours,
                          SendStoreListener sendStoreListener) {
        super(context, listener);
        mTours = tours;
        mSendStoreListener = sendStoreListener;
    }

    @Override
    protected ArrayList<Tour> callApiMethod() throws Exception {
        ArrayList<Tour> details = new ArrayList<>();
        for (Tour tour : mTours) {
            mHandler.sendMessage(mHandler.obtainMessage(1, tour));
            // An exception ends the task; the tours read so far are not stored.
            Tour detail = mApi.getTourDetail(tour);
            if (detail != null) {
                details.add(detail);
            }
            mHandler.sendMessage(mHandler.obtainMessage(2, detail == null ? 1 : 0, 0, tour));
        }
        return details;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the task. Construction
     * therefore needs a thread with a Looper; otherwise the constructor throws a RuntimeException.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no listener the messages are still sent, but they are dropped here.
            if (mSendStoreListener == null) {
                return;
            }
            if (msg.what == 1) {
                mSendStoreListener.onSendingStore((Tour) msg.obj);
            } else if (msg.what == 2) {
                mSendStoreListener.onSendingComplete((Tour) msg.obj, msg.arg1 == 1);
            }
        }
    };

    public interface SendStoreListener {
        void onSendingStore(Tour tour);
        void onSendingComplete(Tour tour, boolean hasError);
    }
}
