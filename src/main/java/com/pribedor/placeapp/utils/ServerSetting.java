package com.pribedor.placeapp.utils;

/**
 * Applies the system property "placeapp.server" (e.g. "http://127.0.0.1:8765") to the
 * addresses the app connects to: when it is set, a request keeps its own path and query but
 * goes to that scheme, host and port. When it is not set, the address stands as it is.
 */
public class ServerSetting {

    public static final String PROPERTY = "placeapp.server";

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        // An address without "://" is left as it is.
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
