/*
 * Runs one API call on a background thread and reports its outcome to an optional listener on the
 * main thread. Subclasses supply the call in callApiMethod, and doInBackground records any
 * exception it throws. The listener is told when the task starts, then onPostExecute reports
 * either the recorded error or the result.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

public abstract class BaseTask<Output> extends AsyncTask<Void, Exception, Output> {
    private ApiListener<Output> mListener;
    private Exception mException = null;
    private Context mContext;

    public BaseTask(Context context, @Nullable ApiListener<Output> listener) {
        mListener = listener;
        mContext = context;
    }

    @MainThread
    @Override
    protected final void onPreExecute() {
        if (mListener != null) {
            mListener.onConnectionOpen(this);
        }
    }

    @Override
    protected final Output doInBackground(Void... params) {
        Output output = null;
        try {
            output = callApiMethod();
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
        }
        return output;
    }

    protected abstract Output callApiMethod() throws Exception;

    @MainThread
    @Override
    protected final void onPostExecute(Output output) {
        // An error takes precedence over the output, which is null in that case; with no listener
        // the outcome is dropped.
        if (mListener != null && mException != null) {
            mListener.onConnectionError(this, mException);
        } else if (mListener != null) {
            mListener.onConnectionSuccess(this, output);
        }
    }
}
