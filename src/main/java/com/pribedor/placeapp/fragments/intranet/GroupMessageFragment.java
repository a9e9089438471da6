/*
 * Shows the messages of the group in GroupDashboardActivity.GROUP as a list that loads 15 per page
 * and extends on scroll, with a null mAdapter marking that the first page is still pending.
 * Tapping a row opens that message in MessageDetailActivity. The create button opens
 * PostMessageActivity but is hidden for access types "LC" and "FR". All requests go through one
 * control, whose status gates paging.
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
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.adapters.IntranetMessageAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupMessageWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

public class GroupMessageFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {

    private ListView mListView;

    private IntranetMessageAdapter mAdapter;
    private SessionManager mSessionManager;
    private ProgressBar mProgressBar;

    private IntranetGroupMessageWSControl mWSControl;

    /**
     * Set false once a page returns fewer than 15 messages, and reset on each resume.
     */
    private boolean isMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intranet_message,container, false);
        return v;
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        mWSControl = new IntranetGroupMessageWSControl(getActivity(), this);
    }

    @Override
    public void onResume() {
        // Also runs on returning from PostMessageActivity, so the list reloads from item 1 and
        // shows the current messages.
        super.onResume();
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        isMore = true;
        mAdapter = null;
        // The group id is passed as a string here, with no numeric parse.
        mWSControl.getGroupMessage(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(),1,15);
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_create).setOnClickListener(this);

        // Hide the create button for these access types
        if (GroupDashboardActivity.GROUP != null &&
                GroupDashboardActivity.GROUP.getAccessType() != null) {
            if (GroupDashboardActivity.GROUP.getAccessType().equals("LC") ||
                    GroupDashboardActivity.GROUP.getAccessType().equals("FR")) {
                getView().findViewById(R.id.btn_create).setVisibility(View.GONE);
            }
        }


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if(firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    // Needs the first page loaded, no request running and the last page full
                    // before asking again.
                    if(mAdapter != null
                            && mWSControl.getStatus() == AsyncTask.Status.FINISHED && isMore) {
                        // The next range starts after the loaded count, for example 16 to 30
                        // after one full page.
                        mWSControl.getGroupMessage(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(),mAdapter.getCount() + 1,mAdapter.getCount() + 15);
                    }
                }
            }
        });

       mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
               intent.putExtra("isGroup", true);
               // The adapter item is handed over as a Serializable extra together with the group
               // flag and the nav title.
               intent.putExtra("message", (Serializable) mAdapter.getItem(position));
               intent.putExtra("title",((BaseActivity) getActivity()).getNavTitle());
               getActivity().startActivity(intent);
           }
       });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                Intent intent = new Intent(getActivity(), PostMessageActivity.class);
                intent.putExtra("is_group", true);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                // Request code 1000; the list refreshes in onResume once the post screen closes.
                startActivityForResult(intent,1000);
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Only the first page shows the progress bar, so later pages load without it.
        if(mAdapter == null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        try{
            // The bar is hidden for any reply, but only the message flag is parsed.
            mProgressBar.setVisibility(View.GONE);
            if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MESSAGE) {
                List<IntranetMessage> messages = IntranetGroupMessageWSControl.getMessages(response);
                if(mAdapter == null) {
                    mAdapter = new IntranetMessageAdapter(getActivity(), messages, R.layout.item_intranet_message);
                    mListView.setAdapter(mAdapter);
                }else {
                    for (IntranetMessage message : messages) {
                        mAdapter.add(message);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // For example, 15 and then 4 messages gives 19 rows and stops paging.
                if(messages.size() < 15) {
                    isMore = false;
                }
            }
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onDestroyView() {
        // Cancels the running request when the view goes away, before the list and progress bar it
        // updates are gone.
        mWSControl.cancel();
        super.onDestroyView();
    }
}
