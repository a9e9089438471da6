package com.pribedor.placeapp.utils;

import java.io.IOException;

/**
 * Base64 with the calls of Robert Harder's public-domain class, done by android.util.Base64.
 */
public class Base64 {

	// Standard alphabet, padded, no line breaks.
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws IOException {
		// Same as passing options 0.
		return decode(s, 0);
	}

	// Harder's options (gzip, URL-safe alphabet) are not used by callers; 0 is the plain form.
	public static byte[] decode(String s, int options) throws IOException {
		try {
			// DEFAULT also accepts line breaks. Malformed input throws IllegalArgumentException,
			// which is rewrapped to keep the checked IOException signature.
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
