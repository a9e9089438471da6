package com.pribedor.placeapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP GET of a text body (RSS feeds, directions JSON); the address goes through
 * ServerSetting.
 */
public class NetworkUtils {

	public static String doRequest(String url) throws IOException {
		return doRequest(url, null);
	}

	public static String doRequest(String url, Map<String, String> headers) throws IOException {
		// The connection is opened to the rewritten address. The error message below still names
		// the address given.
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.apply(url)).openConnection();
		try {
			// Headers must be set before getResponseCode(), which sends the request.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A 4xx or 5xx status throws instead of reading the error body.
			if (conn.getResponseCode() >= 400) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Reads a stream fully as UTF-8 text and closes it. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Always decoded as UTF-8, whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
