/*
 * Shows the tweet timeline of the account named by the PlaceTWCode config, using the Twitter kit's
 * UserTimeline as the source and TweetTimelineListAdapter to fill the list. Every "@" is stripped
 * from the name first, so "@name" becomes "name". When the stripped name is empty, no adapter is
 * set and the list stays blank.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TwitterFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private TextView mTvError;
    private ListView mListView;
    private ProgressBar mProgressbar;
    private ConfigsDataHelper mTAConfigs;
    private TweetTimelineListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_twitter, container, false);
    }

    @Override
    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mProgressbar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        // The progress bar is hidden from the start, and nothing in this class shows it again.
        mProgressbar.setVisibility(View.GONE);
        mTvError = (TextView) getView().findViewById(R.id.tv_unauthorized);
        mListView = (ListView) getView().findViewById(R.id.listview);
        String twitterUser = mTAConfigs.getConfig("PlaceTWCode");
        // replaceAll reads "@" as a regex that matches the literal character, so every occurrence
        // is removed.
        twitterUser = twitterUser.replaceAll("@","");
        if(!TextUtils.isEmpty(twitterUser)){
            // The timeline is bound to the cleaned screen name, and the adapter built from it
            // supplies the list rows.
            UserTimeline userTimeline = new UserTimeline.Builder()
                    .screenName(twitterUser)
                    .build();
             mAdapter = new TweetTimelineListAdapter.Builder(getActivity())
                    .setTimeline(userTimeline)
                    .build();
            mListView.setAdapter(mAdapter);
        }

    }

    @Override
    protected void addListener() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


}
