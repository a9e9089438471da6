/*
 * Shows a dialog the user cannot cancel while a ReloadTourTask reloads the given tours from a
 * server, then replaces the local tour data with what comes back. show() opens the dialog and
 * starts the task. The task's per-tour callbacks update mResult and redraw the status list. The
 * ApiListener callbacks end the flow: on success every tour table is cleared and refilled, on
 * error a network error is shown. In both cases the dialog closes and the listener learns whether
 * an error occurred.
 */
package com.pribedor.placeapp.dialogs.tournees;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.tournee.CardLifeTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.CounterTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ElementTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.controls.ws.tournee.ReloadTourTask;
import com.pribedor.placeapp.objects.tournee.CardLife;
import com.pribedor.placeapp.objects.tournee.Counter;
import com.pribedor.placeapp.objects.tournee.Element;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class ReloadTourDialog extends Dialog implements ApiListener {

    public interface OnSynchronizeComplete {
        void onComplete(boolean hasError);
    }

    Context mContext;
    TextView mTvMessage;
    List<Tour> mItems;

    String mCurrentMessage;
    /**
     * Per-tour status, matched to mItems by index. The array default 0 means not started and shows
     * only the code; the task callbacks in show() set 1, 2 or 3.
     */
    int[] mResult;

    /**
     * Set to null after its first call, so onComplete fires at most once even if both outcome
     * callbacks arrive.
     */
    OnSynchronizeComplete mSynchronizeCompleteListener;
    String mStringSending;
    String mStringSentOk;
    String mStringSendError;

    public ReloadTourDialog(Context context, final List<Tour> stores,
                            final OnSynchronizeComplete listener) {
        super(context);
        mContext = context;
        mSynchronizeCompleteListener = listener;
        mItems = stores;
        mResult = new int[stores.size()];
        // The dialog closes only through the success or error callback.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inventory_synchronize);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        // Each label uses the second argument as its fallback. All three must be set before
        // showMessage() runs, because it concatenates them.
        mStringSending = TranslationsDataHelper.getInstance(mContext).getTranslation("max_statut_encours", "en cours").getValue();
        mStringSentOk = TranslationsDataHelper.getInstance(mContext).getTranslation("max_statut_ok", "OK").getValue();
        mStringSendError = TranslationsDataHelper.getInstance(mContext).getTranslation("max_statut_echec", "error").getValue();

        ((TextView) findViewById(R.id.tv_msg1)).setText(TranslationsDataHelper.getInstance(mContext).getTranslation("max_synchro_tournee", "Envoi des magasins à Maximo").getValue());
        ((TextView) findViewById(R.id.tv_title)).setText(TranslationsDataHelper.getInstance(mContext).getTranslation("max_synchro_during", "Synchornisation en cours").getValue());
        showMessage();
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        mCurrentMessage = "";
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object result) {
        dismiss();

        @SuppressWarnings("unchecked")
        ArrayList<Tour> tours = (ArrayList<Tour>)result;

        // All five tables are emptied first, so afterwards the local data holds only this
        // response; tours missing from it are gone.
        TourTableAdapter.getInstance(mContext).clear();
        CounterTableAdapter.getInstance(mContext).clear();
        ReportTableAdapter.getInstance(mContext).clear();
        ElementTableAdapter.getInstance(mContext).clear();
        CardLifeTableAdapter.getInstance(mContext).clear();

        for (Tour tour : tours) {
            TourTableAdapter.getInstance(mContext).addOrUpdate(tour);
            // If the response holds the same tour code twice, this also drops the counters written
            // for the earlier copy.
            CounterTableAdapter.getInstance(mContext).remove(tour.getCode()); // delete all counters from a tour
            for(Counter counter : tour.getCounters()){
                counter.setTourCode(tour.getCode());
                CounterTableAdapter.getInstance(mContext).addOrUpdate(counter);
            }
            for(Report report : tour.getReports()){
                report.setTourCode(tour.getCode());
                ReportTableAdapter.getInstance(getContext()).addOrUpdate(report);
                for(Element element : report.getElements()){
                    element.setTourCode(tour.getCode());
                    element.setReportCode(report.getReportCode());
                    ElementTableAdapter.getInstance(mContext).addOrUpdate(element);
                }
                for(CardLife card : report.getCardLifes()){
                    // Card lives are linked by the report's local id, read after the report went
                    // through addOrUpdate, rather than by tour and report codes.
                    card.setLocalReportId(report.getLocalId());
                    CardLifeTableAdapter.getInstance(mContext).addOrUpdate(card);
                }
            }
        }

        if (mSynchronizeCompleteListener != null) {
            mSynchronizeCompleteListener.onComplete(false);
            mSynchronizeCompleteListener = null;
        }
    }

    /**
     * The cast needs mContext to be a BaseFragmentActivity; otherwise it throws before the dialog
     * closes or the listener hears of the error.
     */
    @Override
    public void onConnectionError(BaseTask task, Exception e) {
        ((BaseFragmentActivity)mContext).showNetworkError();
        dismiss();
        if (mSynchronizeCompleteListener != null) {
            mSynchronizeCompleteListener.onComplete(true);
            mSynchronizeCompleteListener = null;
        }
    }

    /**
     * Rebuilds the whole status text as HTML on every call, one line per tour joined by line-break
     * tags, with any status label in a coloured font tag. Example: codes A in state 3 and B in
     * state 0 give A with the OK label, a line break, then plain B.
     */
    private void showMessage() {
        String message = "";
        for (int i = 0; i < mItems.size(); i++) {
            Tour store = mItems.get(i);
            if (message.length() > 0)
                message += "<br/>";
            if (mResult[i] == 1) { // sending
                message += store.getCode() + " <font color='#ffc000'>" + mStringSending + "</font>";
            } else if (mResult[i] == 2) { // error
                message += store.getCode() + " <font color='#e31716'>" + mStringSendError + "</font>";
            } else if (mResult[i] == 3) { // sent
                message += store.getCode() + " <font color='#00ff00'>" + mStringSentOk + "</font>";
            } else {
                message += store.getCode();
            }
        }
        mTvMessage.setText(Html.fromHtml(message));
    }

    /**
     * Show the dialog message and start send store
     */
    @Override
    public void show() {
        // On first display super.show() runs onCreate, so mTvMessage and the labels exist before
        // any task callback calls showMessage().
        super.show();

        //Envoyer tous les magasins
        ReloadTourTask task = new ReloadTourTask(mContext, this, mItems, new ReloadTourTask.SendStoreListener() {
            public void onSendingStore(Tour store) {
                // The store must be in mItems under Tour's equality; otherwise indexOf returns -1
                // and the array write throws.
                mResult[mItems.indexOf(store)] = 1;
                showMessage(); // update status
            }

            public void onSendingComplete(Tour store, boolean hasError) {
                mResult[mItems.indexOf(store)] = hasError ? 2 : 3;
                showMessage(); // update status
            }
        });
        task.execute();
    }
}
