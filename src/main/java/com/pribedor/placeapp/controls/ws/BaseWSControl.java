package com.pribedor.placeapp.controls.ws;

import android.os.AsyncTask;

/**
 * A web service request whose state can be read and which can be stopped.
 */
public interface BaseWSControl {

	AsyncTask.Status getStatus();

	/**
	 * Controls that are AsyncTasks themselves (the Valeo ones) are cancelled as tasks.
	 */
	default void cancel() {
		// Passing true lets the running task's thread be interrupted. Controls that are not
		// AsyncTasks get no effect unless they override cancel.
		if (this instanceof AsyncTask) {
			((AsyncTask<?, ?, ?>) this).cancel(true);
		}
	}
}
