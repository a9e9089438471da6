/* Stand-in for Twitter Kit tweet-ui (com.twitter.sdk.android.tweetui.TweetTimelineListAdapter); not the SDK. */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists a timeline's tweets (author over text); the tweets are loaded in the background when it is built. */
public class TweetTimelineListAdapter extends BaseAdapter {

    private final Context mContext;
    private JSONArray mTweets = new JSONArray();

    TweetTimelineListAdapter(Context context, final UserTimeline timeline) {
        mContext = context;
        new Thread(new Runnable() {
            public void run() {
                try {
                    final JSONArray tweets = timeline.load();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            mTweets = tweets;
                            notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    Log.w("TweetTimeline", e);
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return mTweets.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Items are the tweets' raw JSON objects, whereas the SDK's adapter returns Tweet models.
        return mTweets.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).optLong("id", position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is the two-line system list item, with the author above the text, whereas the
        // SDK's adapter shows a compact tweet view.
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        JSONObject tweet = getItem(position), user = tweet.optJSONObject("user");
        ((TextView) v.findViewById(android.R.id.text1)).setText(user == null ? ""
                : user.optString("name") + " @" + user.optString("screen_name"));
        ((TextView) v.findViewById(android.R.id.text2)).setText(tweet.optString("text"));
        return v;
    }

    public static class Builder {
        private final Context mContext;
        private UserTimeline mTimeline;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTimeline(UserTimeline timeline) {
            mTimeline = timeline;
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(mContext, mTimeline);
        }
    }
}
