/* Stand-in for the Facebook SDK (com.facebook.HttpMethod); not the SDK. */
package com.facebook;

public enum HttpMethod {
    GET
}
