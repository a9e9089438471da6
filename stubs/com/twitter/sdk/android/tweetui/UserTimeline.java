/* Stand-in for Twitter Kit tweet-ui (com.twitter.sdk.android.tweetui.UserTimeline); not the SDK. */
package com.twitter.sdk.android.tweetui;

import android.net.Uri;

import com.pribedor.placeapp.utils.NetworkUtils;

import org.json.JSONArray;

/** The tweets of one user, read from statuses/user_timeline.json (through ServerSetting). */
public class UserTimeline {

    private final String mScreenName;

    UserTimeline(String screenName) {
        mScreenName = screenName;
    }

    /** Blocking: call off the main thread. */
    JSONArray load() throws Exception {
        return new JSONArray(NetworkUtils.doRequest(
                "https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=" + Uri.encode(mScreenName)));
    }

    public static class Builder {
        private String mScreenName;

        public Builder screenName(String screenName) {
            mScreenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(mScreenName);
        }
    }
}
