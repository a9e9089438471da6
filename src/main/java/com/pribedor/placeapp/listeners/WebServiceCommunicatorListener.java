package com.pribedor.placeapp.listeners;

import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

/**
 * Hears about one web service request on the main thread: opened, then either done with the
 * reply text or failed with a message that can be shown to the user.
 */
public interface WebServiceCommunicatorListener {

	/**
	 * flag names the request, so one listener can tell several requests apart. This call comes
	 * before done or error.
	 */
	void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag);

	void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String message);

	/**
	 * response is the raw reply text; the listener parses it.
	 */
	void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response);
}
