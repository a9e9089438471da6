package com.pribedor.placeapp.controls;

/**
 * Hears about one BaseTask on the main thread: opened, then exactly one of success or error.
 */
public interface ApiListener<Output> {

    /**
     * Called first, before either of the two below.
     */
    void onConnectionOpen(BaseTask task);

    void onConnectionSuccess(BaseTask task, Output output);

    void onConnectionError(BaseTask task, Exception e);
}
