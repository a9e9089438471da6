/* Stand-in for the Facebook SDK (com.facebook.share.Sharer); not the SDK. */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
