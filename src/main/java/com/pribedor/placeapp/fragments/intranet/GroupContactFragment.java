/*
 * Lists the members of GroupDashboardActivity.GROUP in pages of
 * IntranetContactFragment.PAGE_ITEM_COUNT. initComponents asks for the first page, and scrolling
 * near the end asks for the next one. A search puts a separate result adapter on the ListView but
 * keeps mAdapter, so an empty search can bring the member list back; paging runs only while
 * mAdapter is the one shown. isLoading and isMore are set in the connection callbacks and decide
 * when another page may be fetched. Searches and contact additions block the screen with a loading
 * dialog that cannot be cancelled, until their reply or error arrives.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.adapters.IntranetAllContactAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetContactWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Members of the open group, paged like the All Contacts list and searched on the server; each row
 * can add the member to my contacts.
 */
public class GroupContactFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener, IntranetAllContactAdapter.OnViewClickListener {

    private SessionManager mSessionManager;
    private TranslationsDataHelper mTATranslations;
    private EditText mEdtSearch;
    private ProgressBar mProgressBar;
    private ListView mListView;
    /**
     * Holds every page loaded so far; search results never go into it.
     */
    private IntranetAllContactAdapter mAdapter;
    private LoadingDialog mLoadingDialog;

    /**
     * True from the moment a page request opens until its reply or error arrives. It stops
     * repeated onScroll calls from asking for the same page twice.
     */
    private boolean isLoading = false;
    /**
     * Becomes false once a page comes back shorter than PAGE_ITEM_COUNT, which ends paging for
     * good.
     */
    private boolean isMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group_contact, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mLoadingDialog = new LoadingDialog(getActivity());
        // Back cannot close it, so it stays up until the done or error callback dismisses it.
        mLoadingDialog.setCancelable(false);
        mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
        mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());
        mEdtSearch.setTextColor(Utils.getIntranetTextColor(getActivity()));
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        // Asks for positions 1 to PAGE_ITEM_COUNT. Later pages continue from the number of rows
        // already loaded.
        new IntranetGroupWSControl(getActivity(), this).getContact(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mSessionManager.getIntranetMemberID(), 1, IntranetContactFragment.PAGE_ITEM_COUNT);
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_search).setOnClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires once the last visible row is within one row of the end, e.g. 20 rows with rows
            // 12 to 18 visible gives 12 + 7 = 19 >= 19. The next range starts after the loaded
            // rows: with 20 loaded and a page size of 20, it asks for 21 to 40.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages only while the full member list is shown, not search results.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mAdapter != null
                        && mListView.getAdapter() == mAdapter && !isLoading && isMore) {
                    new IntranetGroupWSControl(getActivity(), GroupContactFragment.this).getContact(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mSessionManager.getIntranetMemberID(), mAdapter.getCount() + 1, mAdapter.getCount() + IntranetContactFragment.PAGE_ITEM_COUNT);
                }
            }
        });
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is what the enter key reports, so both the enter key and the keyboard's
                // search action run the search and hide the keyboard.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch(v.getText().toString().trim());
                    ((BaseActivity) getActivity()).hideKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            ((BaseActivity) getActivity()).hideKeyboard();
            onSearch(mEdtSearch.getText().toString().trim());
        }
    }

    private void onSearch(String text) {
        // An empty query shows the loaded member list again without a request.
        if (text.length() == 0 && mAdapter != null) {
            mListView.setAdapter(mAdapter);
        } else {
            // Also reached for an empty query before the first page has arrived, which sends an
            // empty search to the server.
            new IntranetGroupWSControl(getActivity(), this).searchContact(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mSessionManager.getIntranetMemberID(), text);
        }
    }

    @Override
    public void onAddContactListener(IntranetContact contact, int position) {
        // The result only shows a toast; the row on screen does not change.
        new IntranetContactWSControl(getActivity(), this).addContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), contact.getId());
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Only page loads set isLoading. The spinner replaces the list only for the first page,
        // and later pages load behind the visible list. Searches and additions show the blocking
        // dialog instead.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_CONTACT) {
            isLoading = true;
            if (mAdapter == null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // Runs for every flag. isMore stays true, so scrolling can ask for the failed page again.
        isLoading = false;
        mProgressBar.setVisibility(View.GONE);
        mLoadingDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Skips everything once the fragment is detached, since the adapters below need the
        // activity.
        if (getActivity() == null)
            return;
        // Called for every flag, including page loads that never showed the dialog.
        mLoadingDialog.dismiss();
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_CONTACT) {
            List<IntranetContact> contacts = IntranetContactWSControl.getContacts(response);
            if (mAdapter == null) {
                mListView.setAdapter(mAdapter = new IntranetAllContactAdapter(getActivity(), contacts, this));
            } else {
                mAdapter.addAll(contacts);
            }
            isLoading = false;
            // A full page keeps paging on; a shorter or empty page ends it.
            isMore = contacts.size() == IntranetContactFragment.PAGE_ITEM_COUNT;
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SEARCH_CONTACT) {
            // Results get a fresh adapter and mAdapter is left as it was, so an empty search can
            // restore the members and onScroll stays idle while results are shown.
            mListView.setAdapter(new IntranetAllContactAdapter(getActivity(), IntranetContactWSControl.getContacts(response), this));
            mListView.setVisibility(View.VISIBLE);
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT) {
            showToast(mTATranslations.getTranslation("add_contact_success", "Contact added").getValue());
        }
    }
}
