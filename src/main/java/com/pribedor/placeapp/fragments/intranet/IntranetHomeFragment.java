/*
 * Shows the intranet home feed as an expandable list, with today's events first and then home
 * items loaded from the web service fifteen at a time. Each resume clears the list and chains two
 * requests: the today-events response stores those events and then asks for the first home page,
 * so the adapter is built after both lists have arrived. Scrolling near the end asks for the next
 * page until a page comes back short. Tapping a row either opens an activity at once or fetches
 * that item's detail; the matching branch in onConnectionDone then opens the detail screen, using
 * the tapped row kept in mSelectedItem.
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
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.MessageDetailActivity;
import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.adapters.IntranetHomeAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.controls.ws.IntranetHomeWSControl;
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
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

public class IntranetHomeFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private ProgressBar mProgressBar;
    private ExpandableListView mListView;

    private IntranetHomeAdapter mAdapter;
    /**
     * This is the same list the adapter is built with; later pages are appended to it, and its
     * size sets the start of the next paging range.
     */
    private List<IntranetHome> mItems;
    /**
     * Filled from the today-events response before the first home page is requested, and null
     * until then.
     */
    private List<IntranetEvent> mTodayEvents;
    /**
     * Kept for paging: its task status gates new page requests, and it is the control cancelled in
     * onDestroy.
     */
    private IntranetHomeWSControl mControl;
    /**
     * Cleared once a page returns fewer than 15 items, which stops scroll-triggered requests until
     * the next resume sets it again.
     */
    private boolean isMore = true;
    /**
     * Set on each tap of a non-event row and read again when the detail response arrives, for the
     * group ID and profile type.
     */
    private IntranetHome mSelectedItem;
    /**
     * Used for detail requests; list loads use the progress bar instead.
     */
    private LoadingDialog mLoadingDialog;

    private ConfigsDataHelper mTAConfigs;
    private SessionManager mSessionManager;
    private TranslationsDataHelper mTATranslations;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_home, container, false);
    }

    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);

        ((BaseActivity) getActivity()).setNavTitle(mTAConfigs.getConfig("TabIntranet"
                , mTATranslations.getTranslation("menu_intranet", "menu_intranet").getValue()));
        mControl = new IntranetHomeWSControl(getActivity(), this);
        mLoadingDialog = new LoadingDialog(getActivity());
    }

    public void onResume() {
        super.onResume();
        // Dropping the adapter empties the list and makes the next home response build a fresh
        // adapter instead of appending to the old one.
        if (mAdapter != null) {
            mAdapter = null;
            mListView.setAdapter(mAdapter);
        }
        isMore = true;
        // Starts the reload chain; the home page request is sent from onConnectionDone once
        // today's events are in.
        new IntranetEventWSControl(getActivity(), this).getTodayEvent(mSessionManager.getAppCode()
                , mSessionManager.getIntranetMemberID());
    }

    protected void addListener() {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // When today's events exist, group 0 is treated as that list, and the whole list
                // plus the tapped child's index go to the event screen.
                if (groupPosition == 0 && mTodayEvents != null && mTodayEvents.size() > 0) {
                    Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                    intent.putExtra("items", (Serializable) mTodayEvents);
                    intent.putExtra("position", childPosition);
                    intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    getActivity().startActivity(intent);
                } else {
                    // Other rows are dispatched on the item's type code: ph, dc, ev and ms fetch a
                    // detail first and are opened from onConnectionDone, while fo, su and bd open
                    // their activity at once; any other code does nothing.
                    mSelectedItem = (IntranetHome) mAdapter.getChild(groupPosition, childPosition);
                    if (mSelectedItem.getType().equalsIgnoreCase("ph"))
                        new IntranetGroupPhotoWSControl(getActivity(), IntranetHomeFragment.this)
                                .getPhotoDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                    else if (mSelectedItem.getType().equalsIgnoreCase("dc"))
                        new IntranetGroupDocWSControl(getActivity(), IntranetHomeFragment.this)
                                .getDocumentDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                    else if (mSelectedItem.getType().equalsIgnoreCase("ev"))
                        new IntranetEventWSControl(getActivity(), IntranetHomeFragment.this)
                                .getEventDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                    else if (mSelectedItem.getType().equalsIgnoreCase("ms"))
                        new IntranetMessageWSControl(getActivity(), IntranetHomeFragment.this)
                                .getMessageDetail(mSessionManager.getAppCode(), mSelectedItem.getHomeID());
                    else if (mSelectedItem.getType().equalsIgnoreCase("fo")) {
                        Intent it = new Intent(getActivity(), GroupFormQuestionsActivity.class);
                        Form form = new Form();
                        form.setGroupID(mSelectedItem.getGroupID());
                        // The home ID must parse as a long here, since Long.parseLong throws for
                        // anything else.
                        form.setId(Long.parseLong(mSelectedItem.getHomeID()));
                        form.setTitle(mSelectedItem.getTitle());
                        form.setResponseDate(mSelectedItem.getDate());
                        it.putExtra("form", form);
                        it.putExtra("isHome", true);
                        startActivity(it);
                    } else if (mSelectedItem.getType().equalsIgnoreCase("su")) {
                        Intent it = new Intent(getActivity(), GroupSurveyQuestionsActivity.class);
                        Form form = new Form();
                        form.setGroupID(mSelectedItem.getGroupID());
                        form.setId(Long.parseLong(mSelectedItem.getHomeID()));
                        form.setTitle(mSelectedItem.getTitle());
                        form.setResponseDate(mSelectedItem.getDate());
                        // Unlike the form branch, the survey also carries the profile type.
                        form.setProfileType(mSelectedItem.getProfileType());
                        it.putExtra("survey", form);
                        it.putExtra("isHome", true);
                        startActivity(it);
                    } else if (mSelectedItem.getType().equalsIgnoreCase("bd")) {
                        Intent it = new Intent(getActivity(), PostMessageActivity.class);
                        // For bd rows the home ID is passed as contact_id and the description
                        // becomes the title.
                        it.putExtra("contact_id", mSelectedItem.getHomeID());
                        it.putExtra("title", mSelectedItem.getDesc());
                        startActivity(it);
                    }
                }

                return false;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is at or next to the end, as long as one page is
                // loaded, no request is running and the last page was full. Example: 15 items
                // loaded, so the request is for items 16 to 30.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)
                        && mAdapter != null
                        && mControl.getStatus() == AsyncTask.Status.FINISHED
                        && isMore) {
                    // The range counts home items only, so today's events shown in group 0 do not
                    // shift it.
                    mControl.getHome(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID()
                            , mItems.size() + 1, mItems.size() + 15);
                }
            }
        });
    }

    /**
     * Only the first load shows the progress bar; while later pages are fetched the adapter exists
     * and the bar is hidden. Detail requests show the loading dialog instead.
     */
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_HOME ||
                flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_TODAY_EVENT) {
            if (mAdapter == null)
                mProgressBar.setVisibility(View.VISIBLE);
            else mProgressBar.setVisibility(View.GONE);
        } else mLoadingDialog.show();

    }

    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // Hides whichever indicator onConnectionOpen showed for this flag.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_HOME ||
                flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_TODAY_EVENT) {
            mProgressBar.setVisibility(View.GONE);
        } else mLoadingDialog.dismiss();

    }

    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Any exception while parsing or opening a screen is swallowed, so a bad response leaves
        // the screen as it was.
        try {
            // The bar is hidden for every flag, including detail responses that never showed it.
            mProgressBar.setVisibility(View.GONE);
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_HOME) {
                List<IntranetHome> items = IntranetHomeWSControl.getHome(response);
                if (mAdapter == null) {
                    mItems = items;
                    // Today's events stored by the preceding response are handed in together with
                    // the first page.
                    mAdapter = new IntranetHomeAdapter(getActivity(), mTodayEvents, mItems);
                    mListView.setAdapter(mAdapter);

                    // Every group is expanded so all rows show without tapping a header.
                    for (int i = 0; i < mAdapter.getGroupCount(); i++)
                        mListView.expandGroup(i);

                } else {
                    // The adapter was constructed with mItems, so new items are appended there and
                    // the adapter is told to refresh.
                    mItems.addAll(items);
                    mAdapter.notifyDataSetChanged();
                }
                // Example: a page of 9 items sets isMore to false, so scrolling to the end sends
                // no further requests.
                if (items.size() < 15)
                    isMore = false;
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_TODAY_EVENT) {
                mTodayEvents = IntranetEventWSControl.getTodayEvent(response);
                // Chained here so that the first home page is built with today's events already
                // stored.
                mControl.getHome(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), 1, 15);
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_DOC_DETAIL) {
                mLoadingDialog.dismiss();
                List<GroupDocument> docs = IntranetGroupDocWSControl.getDocument(response);
                // Only the first document in the response is opened; an empty list opens nothing.
                if (docs.size() > 0) {
                    Intent it = new Intent(getActivity(), GroupDocDetailActivity.class);
                    it.putExtra("document", docs.get(0));
                    // mSelectedItem is still the tapped row and supplies the group and profile
                    // type for the detail screen.
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_PHOTO_DETAIL) {
                mLoadingDialog.dismiss();
                List<GroupPhoto> photos = IntranetGroupPhotoWSControl.getPhoto(response);
                // Only the first photo is opened; an empty response opens nothing.
                if (photos.size() > 0) {
                    Intent it = new Intent(getActivity(), GroupPhotoDetailActivity.class);
                    it.putExtra("photo", photos.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL) {
                mLoadingDialog.dismiss();
                List<IntranetMessage> message = IntranetMessageWSControl.getMessages(response);
                // Only the first message is opened; an empty response opens nothing.
                if (message.size() > 0) {
                    Intent it = new Intent(getActivity(), MessageDetailActivity.class);
                    it.putExtra("message", message.get(0));
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_EVENT_DETAIL) {
                mLoadingDialog.dismiss();
                List<IntranetEvent> event = IntranetEventWSControl.getEvent(response);
                if (event.size() > 0) {
                    Intent it = new Intent(getActivity(), EventDetailsActivity.class);
                    // The event list is passed whole under items, as the today-events tap does,
                    // but without a position extra.
                    it.putExtra("items", (Serializable) event);
                    it.putExtra("group_id", mSelectedItem.getGroupID());
                    it.putExtra("profile_type", mSelectedItem.getProfileType());
                    it.putExtra("isHome", true);
                    it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    startActivity(it);
                }
            }
        } catch (Exception e) {
        }
    }

    public void onDestroy() {
        // Cancels the paging control; the detail controls created on each tap are not held in
        // fields.
        mControl.cancel();
        super.onDestroy();
    }
}
