/*
 * Sends each tour from getUpdatedTour, with its reports attached, through mApi.updateTour and
 * records the outcome in the local tables. On success the tour's updated flag and error are
 * cleared, and its reports and their CardLifeTableAdapter entries are marked submitted. On
 * ApiException the error detail is stored and the tour joins the returned list. Progress goes
 * through mHandler as what 1, 2 and 3, with arg1 set to 1 on error.
 */
package com.pribedor.placeapp.controls.ws.tournee;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiException;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.tournee.CardLifeTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every tour with local changes to Maximo (MOP_MAJ_GMAO_TOU), as the inventory sync does
 * for stores, and returns the tours that were refused.
 */
public class SynchronizeTask extends BaseTourneeTask<List<Tour>> {
    SendStoreListener mSendStoreListener;

    public SynchronizeTask(Context context, @Nullable ApiListener<List<Tour>> listener, SendStoreListener sendStoreListener) {
        super(context, listener);
        mSendStoreListener = sendStoreListener;
    }

    @Override
    protected List<Tour> callApiMethod() throws Exception {
        ArrayList<Tour> errorTours = new ArrayList<>();
        TourTableAdapter tourTable = TourTableAdapter.getInstance(mContext);
        ReportTableAdapter reportTable = ReportTableAdapter.getInstance(mContext);
        ArrayList<Tour> tours = tourTable.getUpdatedTour();
        mHandler.sendMessage(mHandler.obtainMessage(1, tours));
        for (Tour tour : tours) {
            mHandler.sendMessage(mHandler.obtainMessage(2, tour));
            // Reports are loaded just before sending so that updateTour receives them, and the
            // loop below marks that same list.
            tour.setReports(reportTable.getByTourCode(tour.getCode()));
            boolean hasError = false;
            try {
                mApi.updateTour(tour);
                // The tables change only after updateTour returns, so a refused tour keeps its
                // updated flag.
                tourTable.setUpdated(tour.getCode(), false);
                tourTable.updateError(tour.getCode(), null);
                for (Report report : tour.getReports()) {
                    // A report that has a Maximo code keeps it; a new one is marked sent with an
                    // empty code.
                    if (report.getReportCode() != null) {
                        reportTable.setSubmitted(tour.getCode(), report.getReportCode());
                    } else {
                        reportTable.setSubmitted(report.getLocalId());
                    }
                    // Done for every report, with or without a report code, keyed by the report's
                    // local id.
                    CardLifeTableAdapter.getInstance(mContext).setSubmitted(report.getLocalId());
                }
            } catch (ApiException e) {
                hasError = true;
                errorTours.add(tour);
                tourTable.updateError(tour.getCode(), e.getDetailMessage());
            }
            mHandler.sendMessage(mHandler.obtainMessage(3, hasError ? 1 : 0, 0, tour));
        }
        // Runs once, after every tour has been tried, refused tours included.
        tourTable.clearNotUpdatedTour();
        return errorTours;
    }

    /**
     * Bound, as in ReloadTourTask, to the Looper of the thread that constructs the task.
     */
    Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mSendStoreListener == null) {
                return;
            }
            // The cast holds because what 1 is posted only with the list from getUpdatedTour.
            if (msg.what == 1) {
                mSendStoreListener.onBeginSynchronize((List<Tour>) msg.obj);
            } else if (msg.what == 2) {
                mSendStoreListener.onSendingTour((Tour) msg.obj);
            } else if (msg.what == 3) {
                mSendStoreListener.onSendingComplete((Tour) msg.obj, msg.arg1 == 1);
            }
        }
    };

    public interface SendStoreListener {
        void onBeginSynchronize(List<Tour> tours);
        void onSendingTour(Tour tour);
        void onSendingComplete(Tour tour, boolean hasError);
    }
}
