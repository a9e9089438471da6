package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;

/**
 * Held by UpdateService and DownloadDataTask, which only build, configure and cancel it; no
 * version request is sent through it.
 */
public class GetVersionWSControl extends BaseWSControlImpl {

	/**
	 * Only the base constructor runs; this class adds no request and no parser.
	 */
	public GetVersionWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}
}
