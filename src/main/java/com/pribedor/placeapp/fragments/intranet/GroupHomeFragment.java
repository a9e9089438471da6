/*
 * Shows a paged feed of mixed home items for the group held in GroupDashboardActivity.GROUP,
 * fetched 15 at a time through IntranetGroupHomeWSControl and appended as the user scrolls to the
 * end. A tap either opens a screen straight away (forms, surveys and "bd" items) or starts a
 * detail request on a new control. That reply comes back to this same listener, and
 * onConnectionDone tells the replies apart by flag and opens the matching detail screen using the
 * remembered mSelectedItem. A null mAdapter means the first page has not arrived yet: it decides
 * whether the inline progress bar shows and whether a reply replaces or extends the list.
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
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.adapters.GroupHomeAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupHomeWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.controls.ws.IntranetMessageWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

public class GroupHomeFragment extends BaseFragment implements
        WebServiceCommunicatorListener {

    private SessionManager mSessionManager;
    
    private ProgressBar mProgressBar;
    private ListView mListView;

    /**
     * Only list pages go through this instance, since detail requests each create their own
     * control, so its status in the scroll check reflects paging alone.
     */
    private IntranetGroupHomeWSControl mControl;
    /**
     * Stays null until the first page arrives, and onResume sets it back to null so the next reply
     * builds a fresh adapter rather than appending.
     */
    private GroupHomeAdapter mAdapter;

    private LoadingDialog mLoadingDialog;
    /**
     * Read again in onConnectionDone for the group id and profile type, so it must still hold the
     * tapped item when the detail reply arrives.
     */
    private IntranetHome mSelectedItem;
    
    /**
     * Cleared when a page comes back with fewer than 15 items, and set again on every resume.
     */
    private boolean isMore = true;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_home, container, false);
    }

    @Override
    protected void initComponents() {
        // Uses getView(), which is null until onCreateView has returned a view, so this has to run
        // after view creation.
        mSessionManager = new SessionManager(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);

        mControl = new IntranetGroupHomeWSControl(getActivity(), this);
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from item 1: the old rows are cleared so the list empties at once,
        // then the adapter is dropped so the first reply starts a new one.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        isMore = true;
        mAdapter = null;
        // Asks for items 1 to 15; Long.parseLong throws NumberFormatException if the group id is
        // not numeric.
        mControl.getGroupHome(mSessionManager.getAppCode(),
                Long.parseLong(GroupDashboardActivity.GROUP.getId())
                ,1,15, mSessionManager.getIntranetMemberID());
    }
    
    @Override
    protected void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Type codes are compared ignoring case, and an item whose type matches none of
                // the branches does nothing on tap.
                mSelectedItem = mAdapter.getItem(position);
                if(mSelectedItem.getType().equalsIgnoreCase("ph")) {
                    // Photo, document, event and message items only send a detail request here,
                    // and the screen opens when onConnectionDone gets the reply.
                    new IntranetGroupPhotoWSControl(getActivity(), GroupHomeFragment.this)
                            .getPhotoDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                }else if(mSelectedItem.getType().equalsIgnoreCase("dc")) {
                    new IntranetGroupDocWSControl(getActivity(), GroupHomeFragment.this)
                            .getDocumentDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                }else if(mSelectedItem.getType().equalsIgnoreCase("ev")) {
                    new IntranetEventWSControl(getActivity(), GroupHomeFragment.this)
                            .getEventDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                }else if(mSelectedItem.getType().equalsIgnoreCase("ms")) {
                    new IntranetMessageWSControl(getActivity(), GroupHomeFragment.this)
                            .getMessageDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                }else if(mSelectedItem.getType().equalsIgnoreCase("fo")) {
                    // Forms and surveys need no request: a Form is built from the home item, with
                    // its home id parsed as a long.
                    Intent it = new Intent(getActivity(), GroupFormQuestionsActivity.class);
                    Form form = new Form();
                    form.setGroupID(mSelectedItem.getGroupID());
                    form.setId(Long.parseLong(mSelectedItem.getHomeID()));
                    form.setTitle(mSelectedItem.getTitle());
                    form.setResponseDate(mSelectedItem.getDate());
                    it.putExtra("form", form);
                    it.putExtra("isHome", true);
                    startActivity(it);
                }else if(mSelectedItem.getType().equalsIgnoreCase("su")) {
                    Intent it = new Intent(getActivity(), GroupSurveyQuestionsActivity.class);
                    Form form = new Form();
                    form.setGroupID(mSelectedItem.getGroupID());
                    form.setId(Long.parseLong(mSelectedItem.getHomeID()));
                    form.setTitle(mSelectedItem.getTitle());
                    form.setResponseDate(mSelectedItem.getDate());
                    form.setProfileType(mSelectedItem.getProfileType());
                    it.putExtra("survey", form);
                    it.putExtra("isHome", true);
                    startActivity(it);
                }else if(mSelectedItem.getType().equalsIgnoreCase("bd")) {
                    // The home id is passed on as the contact id for PostMessageActivity.
                    Intent it = new Intent(getActivity(), PostMessageActivity.class);
                    it.putExtra("contact_id", mSelectedItem.getHomeID());
                    it.putExtra("title", mSelectedItem.getDesc());
                    startActivity(it);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if(firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    // onScroll fires repeatedly, so requiring a FINISHED control stops duplicate
                    // page requests. The null check waits for the first page, and isMore stops
                    // paging after a short page.
                    if(mAdapter != null
                            && mControl.getStatus() == AsyncTask.Status.FINISHED && isMore) {
                        // With 15 items loaded, the next request is 16 to 30, as the first page
                        // is 1 to 15.
                        mControl.getGroupHome(mSessionManager.getAppCode(),
                                Long.parseLong(GroupDashboardActivity.GROUP.getId())
                                , mAdapter.getCount() + 1,mAdapter.getCount() + 15, mSessionManager.getIntranetMemberID());
                    }
                }
            }
        });
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The inline bar shows only while the first page loads, and any other request shows the
        // modal loading dialog instead.
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_HOME) {
            if (mAdapter == null) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }else {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // Detail failures close the dialog; the progress bar is hidden after every error, whatever
        // the flag.
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_HOME) {
            mProgressBar.setVisibility(View.GONE);
        }else {
            mLoadingDialog.dismiss();
        }
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Parse errors and failed casts land in the catch and are only printed, so the screen
        // keeps its current rows.
        try {
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_HOME) {
                mProgressBar.setVisibility(View.GONE);
                List<IntranetHome> items = IntranetGroupHomeWSControl.getGroupHome(response);
                // The first reply creates and attaches the adapter, and later replies are added
                // row by row.
                if (mAdapter == null) {
                    mAdapter = new GroupHomeAdapter(getActivity(),
                            R.layout.item_intranet_home, items);
                    mListView.setAdapter(mAdapter);
                } else {
                    for (IntranetHome intranetHome : items){
                        mAdapter.add(intranetHome);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // A short page ends paging: with 30 items loaded, a reply of 7 makes 37 and no
                // further requests follow.
                if(items.size() < 15) {
                    isMore = false;
                }
            }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_DOC_DETAIL) {
                // Each detail branch closes the dialog first and then opens only the first parsed
                // entry, so an empty reply just closes the dialog.
                mLoadingDialog.dismiss();
                List<GroupDocument> docs = IntranetGroupDocWSControl.getDocument(response);
                if(docs.size() > 0) {
                    Intent it = new Intent(getActivity(), GroupDocDetailActivity.class);
                    it.putExtra("document", docs.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    // The host activity has to be a BaseActivity, or the cast throws and the catch
                    // below absorbs it.
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_PHOTO_DETAIL) {
                mLoadingDialog.dismiss();
                List<GroupPhoto> photos = IntranetGroupPhotoWSControl.getPhoto(response);
                if(photos.size() > 0) {
                    Intent it = new Intent(getActivity(), GroupPhotoDetailActivity.class);
                    it.putExtra("photo", photos.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL) {
                mLoadingDialog.dismiss();
                List<IntranetMessage> messages = IntranetMessageWSControl.getMessages(response);
                if(messages.size() > 0) {
                    Intent it = new Intent(getActivity(), MessageDetailActivity.class);
                    it.putExtra("message", messages.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_EVENT_DETAIL) {
                mLoadingDialog.dismiss();
                List<IntranetEvent> events = IntranetEventWSControl.getEvent(response);
                if(events.size() > 0) {
                    Intent it = new Intent(getActivity(), EventDetailsActivity.class);
                    // Unlike the other detail types, events pass the whole parsed list rather than
                    // only the first entry.
                    it.putExtra("items", (Serializable) events);
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    @Override
    public void onDestroy() {
        // Cancels only the list control; detail controls created on tap are not held.
        mControl.cancel();
        super.onDestroy();
    }
}
