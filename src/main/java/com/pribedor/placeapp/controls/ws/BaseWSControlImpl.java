/*
 * Base for the SOAP controls: a subclass builds a request envelope and passes it to fetch. fetch
 * cancels any request still held, creates a new WebServiceCommunicator bound to this control,
 * gives it the stored listener and executor, and starts it with a flag naming the call. Only one
 * communicator is held at a time, so getStatus and cancel always refer to the most recent fetch.
 * The static helpers turn response XML into a DOM document and SOAP date strings into epoch
 * milliseconds for the subclasses' parsers.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BaseWSControlImpl implements BaseWSControl {

	protected Context mContext;
	/**
	 * Null when the two-argument constructor is used and setExecutor is never called. It is read
	 * in each fetch, so setExecutor only affects requests started after it.
	 */
	private Executor mExecutor;
	private WebServiceCommunicatorListener mWCListener;
	/**
	 * Null until the first fetch, then replaced by a fresh communicator on every fetch.
	 */
	private WebServiceCommunicator mWComunicator;

	public BaseWSControlImpl(Context cxt, WebServiceCommunicatorListener lsn,
			Executor executor) {
		this(cxt, lsn);
		mExecutor = executor;
	}

	public BaseWSControlImpl(Context cxt, WebServiceCommunicatorListener lsn) {
		mContext = cxt;
		mWCListener = lsn;
	}

	/**
	 * Parses an XML string into a DOM document, or returns null on failure.
	 */
	public static Document getDomElement(String xmlString) {
		// Each failure is only logged, so callers must test the result for null before walking the
		// tree.
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not expand entity references coming from the response
		dbf.setExpandEntityReferences(false);
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			// never load external DTDs or entities named by the response
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
		}
		return doc;
	}

	/**
	 * Tries two patterns that differ only in the zone field, both using the default locale. If
	 * neither parses, it returns the current time instead of throwing. A null date also takes this
	 * path, because parse throws and the exception is caught.
	 */
	public static long getSOAPDateLong(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
		try {
			Date calendar = formatter.parse(date);
			return calendar.getTime();
		} catch (Exception e) {
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ",
					Locale.getDefault());
			try {
				Date calendar = formatter.parse(date);
				return calendar.getTime();
			} catch (Exception e2) {
				return Calendar.getInstance().getTimeInMillis();
			}
		}
	}

	@Override
	public AsyncTask.Status getStatus() {
		if (mWComunicator != null) {
			return mWComunicator.getStatus();
		}
		return AsyncTask.Status.FINISHED;
	}
	
	public void setExecutor(Executor executor){
		mExecutor = executor;
	}

	@Override
	public void cancel() {
		if (mWComunicator != null) {
			mWComunicator.cancel(true);
			mWComunicator.setWebServiceCommuncatorListener(null);
		}
	}

	protected void fetch(WebServiceCommunicator.WebServiceFlag flag, String params) {
		// Cancelling first means a second fetch on the same control replaces the earlier request
		// rather than running beside it.
		cancel();
		mWComunicator = new WebServiceCommunicator(mContext, this);
		mWComunicator.setWebServiceCommuncatorListener(mWCListener);
		mWComunicator.setExecutor(mExecutor);
		mWComunicator.fetch(flag, params);
	}
}
