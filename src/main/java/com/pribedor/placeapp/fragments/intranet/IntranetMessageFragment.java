/*
 * Lists intranet messages fifteen at a time, reloading from the first page on every resume and
 * appending later pages as the user scrolls near the end. The adapter doubles as the record of
 * what is loaded: it is null until the first page arrives, which both shows the progress bar and
 * holds back scroll paging. Tapping a row opens that message's detail screen, and the create
 * button opens the posting screen.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.adapters.IntranetMessageAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetMessageWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

public class IntranetMessageFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {

    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Cleared when a page returns fewer than 15 messages, and set again on each resume.
     */
    private boolean isMore = true;
    private SessionManager mSessionManager;
    private IntranetMessageWSControl mWSControl;
    private IntranetMessageAdapter mAdapter;
    private TranslationsDataHelper mTATranslations;


    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_message, container, false);
    }

    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());

        ((BaseActivity) getActivity()).setNavTitle(
                mTATranslations.getTranslation("intranet_message", "Message").getValue());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);

        mWSControl = new IntranetMessageWSControl(getActivity(), this);
    }

    public void onResume() {
        super.onResume();
        // The list view still holds the old adapter, so clearing it empties the visible list until
        // the new first page replaces it.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        isMore = true;
        // Null makes the next response build a new adapter instead of appending.
        mAdapter = null;
        mWSControl.getMessage(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), 1, 15);
    }

    protected void addListener() {
        getView().findViewById(R.id.btn_create).setOnClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more near the bottom only when the first page has arrived, no request is
                // in flight, and the previous page was full. Example: 15 messages loaded requests
                // 16 to 30.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)
                        && mAdapter != null
                        && mWSControl.getStatus() == AsyncTask.Status.FINISHED
                        && isMore) {
                    // The adapter's count is the number of messages already loaded, so the next
                    // range starts just after it.
                    mWSControl.getMessage(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID()
                            , mAdapter.getCount() + 1, mAdapter.getCount() + 15);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                // The adapter item is passed as it is, cast to Serializable for the extra.
                intent.putExtra("message", (Serializable) mAdapter.getItem(position));
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                getActivity().startActivity(intent);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                Intent intent = new Intent(getActivity(), PostMessageActivity.class);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                // Request code 1000; when this screen comes back, onResume reloads the list from
                // the first page.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Progress shows only for the first page; while later pages load it stays hidden.
        if (mAdapter == null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);

    }

    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Parsing exceptions are swallowed; the bar is hidden first, so it never stays visible
        // after a response.
        try {
            mProgressBar.setVisibility(View.GONE);
            // Responses for any other flag are ignored apart from hiding the bar.
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE) {
                List<IntranetMessage> items = IntranetMessageWSControl.getMessages(response);
                if (mAdapter == null) {
                    // The first page's list is passed to the new adapter; later pages are added
                    // one message at a time.
                    mAdapter = new IntranetMessageAdapter(getActivity(), items, R.layout.item_intranet_message);
                    mListView.setAdapter(mAdapter);
                } else {
                    for (IntranetMessage message : items)
                        mAdapter.add(message);
                    mAdapter.notifyDataSetChanged();
                }
                // Example: 15 loaded, then a page of 4 brings the count to 19 and stops further
                // paging.
                if (items.size() < 15)
                    isMore = false;
            }
        } catch (Exception e) {
        }
    }

    public void onDestroyView() {
        // Stops the message control when the view goes away, since its callbacks touch
        // mProgressBar and mListView.
        mWSControl.cancel();
        super.onDestroyView();
    }
}
