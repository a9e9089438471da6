/* Stand-in for Twitter Kit tweet-ui (com.twitter.sdk.android.tweetui.UserTimeline); not the SDK. */
package com.twitter.sdk.android.tweetui;

import android.net.Uri;

import com.pribedor.placeapp.utils.ServerSetting;

import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The tweets of one user, read from statuses/user_timeline.json (through ServerSetting). */
public class UserTimeline {

    private final String mScreenName;

    UserTimeline(String screenName) {
        mScreenName = screenName;
    }

    /** Blocking: call off the main thread. */
    JSONArray load() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.apply(
                "https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=" + Uri.encode(mScreenName))).openConnection();
        if (conn.getResponseCode() >= 400) throw new Exception("HTTP " + conn.getResponseCode());
        Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
        try {
            return new JSONArray(scanner.hasNext() ? scanner.next() : "[]");
        } finally {
            scanner.close();
        }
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
