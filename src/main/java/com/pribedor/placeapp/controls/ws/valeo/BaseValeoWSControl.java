/*
 * Runs one web-service call off the main thread and reports each stage to a listener, tagged with
 * the flag the subclass passes in. connect starts the task, and onPreExecute sends
 * onConnectionOpen on the UI thread. The subclass's doInBackground then does the POST, and
 * onPostExecute sends a non-null result to onConnectionDone or a null one to onConnectionError.
 * AsyncTask allows execute only once per instance, so each call needs a new object.
 */
package com.pribedor.placeapp.controls.ws.valeo;

import android.content.Context;
import android.os.AsyncTask;

import com.pribedor.placeapp.controls.http.JsonHttpApi;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

public abstract class BaseValeoWSControl extends AsyncTask<Void, String, String> implements BaseWSControl {

    /**
     * Base address; each subclass appends its own endpoint path to it.
     */
    public static final String VALEO_WS = "https://www.events-dashboard.example/webservices";

    protected WebServiceCommunicatorListener mWCListener;

    protected WebServiceCommunicator.WebServiceFlag mFlag;

    protected Context mContext;

    protected JsonHttpApi mHttpApi;

    /**
     * Detail text handed to onConnectionError; it starts empty, so the listener gets a string
     * rather than null.
     */
    String mError = "";

    public BaseValeoWSControl(Context context, WebServiceCommunicatorListener listener, WebServiceCommunicator.WebServiceFlag flag) {
        mContext = context;
        mWCListener = listener;
        mHttpApi = new JsonHttpApi(context);
        mFlag = flag;
    }

    public void connect() {
        execute();
    }

    @Override
    protected void onPreExecute() {
        if (mWCListener != null) {
            mWCListener.onConnectionOpen(this, mFlag);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result goes to onConnectionError with mError, empty when the call gave no detail.
        if (result == null && mWCListener != null) {
            mWCListener.onConnectionError(this, mFlag, mError);
        } else {
            if (mWCListener != null) {
                mWCListener.onConnectionDone(this, mFlag, result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Resolves a string resource by id; with no context it returns the id as decimal text, so id
     * 42 yields "42".
     */
    protected String getMessage(int messageId) {
        return mContext == null ? String.valueOf(messageId) : mContext.getString(messageId);
    }
}
