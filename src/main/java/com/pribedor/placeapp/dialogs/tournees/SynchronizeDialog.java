/*
 * Shows a dialog the user cannot cancel while a SynchronizeTask runs, listing the sending status
 * of each tour the task reports. The tours are not given up front. The task passes them to
 * onBeginSynchronize, which sets mSendingItems and sizes mResult; only after that can the sending
 * and complete callbacks index into them. On success, a non-empty list of failed tours opens
 * ManagerErrorActivity; on error a network error is shown. In both cases the dialog closes and the
 * listener is told at most once.
 */
package com.pribedor.placeapp.dialogs.tournees;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.tournees.ManagerErrorActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.ws.tournee.SynchronizeTask;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

public class SynchronizeDialog extends Dialog implements ApiListener {
    public interface OnSynchronizeComplete {
        void onComplete(boolean hasError);
    }

    Context mContext;
    TextView mTvMessage;
    /**
     * Null until onBeginSynchronize runs; showMessage() and the per-tour callbacks depend on it.
     */
    List<Tour> mSendingItems;

    String mCurrentMessage;
    /**
     * Same status codes as the reload dialog: 0 by default, then 1, 2 or 3 as the task reports.
     */
    int[] mResult;

    OnSynchronizeComplete mSynchronizeCompleteListener;
    String mStringSending;
    String mStringSentOk;
    String mStringSendError;

    public SynchronizeDialog(Context context,
                             final OnSynchronizeComplete listener) {
        super(context);
        mContext = context;
        mSynchronizeCompleteListener = listener;
        setCancelable(false);
    }

    /**
     * Unlike the reload dialog, onCreate draws no list, because no tours are known until the task
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inventory_synchronize);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mStringSending = TranslationsDataHelper.getInstance(mContext).getTranslation("statutencours", "en cours").getValue();
        mStringSentOk = TranslationsDataHelper.getInstance(mContext).getTranslation("statutok", "OK").getValue();
        mStringSendError = TranslationsDataHelper.getInstance(mContext).getTranslation("statutechec", "error").getValue();
        ((TextView) findViewById(R.id.tv_msg1)).setText(TranslationsDataHelper.getInstance(mContext).getTranslation("max_send_tournee", "Récupération des tournées de la recherche").getValue());
        ((TextView) findViewById(R.id.tv_title)).setText(TranslationsDataHelper.getInstance(mContext).getTranslation("max_synchro_during", "Synchornisation en cours").getValue());
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        mCurrentMessage = "";
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object result) {

        @SuppressWarnings("unchecked")
        List<Tour> erreursToursList = (List<Tour>)result;

        // The result holds the tours that failed. Any entry opens the error-management screen
        // before the dialog closes, but the listener below still reports false.
        if(erreursToursList.size() > 0)
        {
            Intent myIntent = new Intent(mContext, ManagerErrorActivity.class);
            mContext.startActivity(myIntent);
        }

        dismiss();

        if (mSynchronizeCompleteListener != null) {
            mSynchronizeCompleteListener.onComplete(false);
            mSynchronizeCompleteListener = null;
        }
    }

    /**
     * The cast needs mContext to be a BaseFragmentActivity; otherwise it throws before dismiss()
     * and the listener call.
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
     * Must not run before onBeginSynchronize, because mSendingItems and mResult are still null
     * until then.
     */
    private void showMessage() {
        String message = "";
        for (int i = 0; i < mSendingItems.size(); i++) {
            Tour store = mSendingItems.get(i);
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
        // Showing first creates the views through onCreate, so the callbacks below have mTvMessage
        // to write into.
        super.show();

        //recupérer tous les magasin recherchés
        SynchronizeTask task = new SynchronizeTask(mContext, this, new SynchronizeTask.SendStoreListener() {
            @Override
            public void onBeginSynchronize(List<Tour> items) {
                // Each batch gets a fresh all-zero status array, so each tour first shows its bare
                // code.
                mSendingItems = items;
                mResult = new int[items.size()];
                showMessage();
            }

            public void onSendingTour(Tour store) {
                // indexOf needs the store to be in the batch under Tour's equality; a result of -1
                // makes the write throw.
                mResult[mSendingItems.indexOf(store)] = 1;
                showMessage(); // update status
            }

            public void onSendingComplete(Tour store, boolean hasError) {
                mResult[mSendingItems.indexOf(store)] = hasError ? 2 : 3;
                showMessage(); // update status
            }
        });
        task.execute();
    }
}
