/*
 * Shows the intranet contact screen, with two tabs (the member's own contacts and a paged list of
 * all contacts) and a search box. Both tabs share one ListView and one progress bar, and a tab
 * click swaps which adapter the list shows. Every web-service request reports back through
 * onConnectionOpen, onConnectionError and onConnectionDone, and the WebServiceFlag tells them
 * which request it was. All-contact pages are appended as the list scrolls near its end. Adding or
 * removing a contact through the adapters' callbacks sends a request, and its completion updates
 * the lists. initComponents must run before addListener, since the listeners use the views it
 * looks up.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.IntranetGroupContactAdapter;
import com.pribedor.placeapp.adapters.IntranetMyContactAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetContactWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.List;

public class IntranetContactFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener, IntranetGroupContactAdapter.OnViewClickListenter, IntranetMyContactAdapter.OnViewClickListenter {

    /**
     * Size of one page of all contacts; a page that comes back with exactly this many items means
     * another page may exist.
     */
    public static final int PAGE_ITEM_COUNT = 15;

    private TranslationsDataHelper mTATranslations;
    private SessionManager mSessionManager;

    Button mTabAllContact;
    Button mTabMyContact;
    private EditText mEdtSearch;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private IntranetGroupContactAdapter mAllContactAdapter;
    private IntranetMyContactAdapter mMyContactAdapter;
    private IntranetGroupContactAdapter mSearchAdapter;
    /**
     * The selected pair comes from the "Light" config keys and the normal pair from the plain
     * keys, each with its own fallback.
     */
    private int mSelectedTabColorBg, mSelectedTabColorTxt, mNormalTabColorBg, mNormalTabColorTxt;
    /**
     * A single control reused for every my-contacts request; its AsyncTask status decides whether
     * a new request is sent or the progress bar is shown while the running one finishes.
     */
    private IntranetContactWSControl mWSGetMyContact;
    /**
     * The contact last passed to add or remove; the ADD and REMOVE completion branches use it to
     * update the lists.
     */
    private IntranetContact mContact;
    private LoadingDialog mLoadingDialog;

    /**
     * True from the open callback of an all-contact request until its done or error callback;
     * while set, no further page is requested.
     */
    private boolean isLoadingAllContact = false;
    /**
     * Updated after each page; it turns false once a page comes back shorter than PAGE_ITEM_COUNT,
     * which stops scroll paging.
     */
    private boolean isMoreContact = true;

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());

        mWSGetMyContact = new IntranetContactWSControl(getActivity(), this);

        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCancelable(false);

        ((BaseActivity) getActivity()).setNavTitle(mTATranslations.getTranslation("intranet_my_contact", "My Contact").getValue());
        mTabAllContact = (Button) getView().findViewById(R.id.tab_all_contact);
        mTabMyContact = (Button) getView().findViewById(R.id.tab_my_contact);

        mTabAllContact.setText(mTATranslations.getTranslation("all_contacts", "All Contacts").getValue());
        mTabMyContact.setText(mTATranslations.getTranslation("my_contacts", "My Contacts").getValue());


        // Colours come from the dashboard's shared CONFIGS map as hex without the leading "#". A
        // null map, a missing key or a malformed value makes this throw, and the catch then sets
        // fixed colours.
        try {
            mSelectedTabColorBg = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBackLight"));
            mSelectedTabColorTxt = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleTextLight"));
        } catch (Exception e) {
            mSelectedTabColorTxt = Color.WHITE;
            mSelectedTabColorBg = 0xff0101bc;
        }
        // Same handling for the normal pair, which falls back to colour resources.
        try {
            mNormalTabColorBg = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
            mNormalTabColorTxt = Color.parseColor("#" +IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
        } catch (Exception e) {
            mNormalTabColorBg = getResources().getColor(R.color.intranet_group_bg_tab_normal);
            mNormalTabColorTxt = getResources().getColor(R.color.intranet_group_txt_tab_normal);
        }

        mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
        mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);

        // Both tabs start in the normal colours; only onClick applies the selected look.
        mTabAllContact.setBackgroundColor(mNormalTabColorBg);
        mTabAllContact.setTextColor(mNormalTabColorTxt);
        mTabMyContact.setBackgroundColor(mNormalTabColorBg);
        mTabMyContact.setTextColor(mNormalTabColorTxt);

        mEdtSearch.setTextColor(Utils.getIntranetTextColor(getActivity()));
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_search).setOnClickListener(this);
        mTabAllContact.setOnClickListener(this);
        mTabMyContact.setOnClickListener(this);

        // Scroll paging for the all-contacts list.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last or second-to-last row is visible. For example, with 15 rows,
                // a first visible row of 5 and 9 visible rows, 14 >= 14 triggers it.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    // Only the all-contacts adapter pages; search results and my contacts share
                    // this ListView but never page.
                    if (mAllContactAdapter != null && mListView.getAdapter() == mAllContactAdapter) {
                        if (!isLoadingAllContact) {
                            if (isMoreContact) {
                                IntranetContactWSControl control = new IntranetContactWSControl(getActivity(), IntranetContactFragment.this);
                                // The next range starts right after the loaded rows, so with 15
                                // loaded it asks for 16 to 30. Each page request uses a new
                                // control.
                                control.getAllContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), mAllContactAdapter.getCount() + 1, mAllContactAdapter.getCount() + PAGE_ITEM_COUNT);
                            }
                        }
                    }
                }
            }
        });

        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key as well as the soft keyboard's search
                // action.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString().trim();
                    onSearch(text);
                    ((BaseActivity) getActivity()).hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Opens on My Contacts. Since mSelectedTab is still null, this click goes through the
        // selection branch and starts the first load.
        mTabMyContact.performClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_contact, container, false);
    }

    /**
     * The tab currently highlighted, null until the first tab click; it is compared by identity
     * with the two tab buttons throughout.
     */
    Button mSelectedTab;

    @Override
    public void onClick(View v) {
        ((BaseActivity) getActivity()).hideKeyboard();
        // The tab cases act only when the tapped tab is not already selected, so repeated taps do
        // nothing.
        switch (v.getId()) {
            case R.id.tab_my_contact:
                if (mSelectedTab != v) {
                    if (mSelectedTab != null) {
                        mSelectedTab.setBackgroundColor(mNormalTabColorBg);
                        mSelectedTab.setTextColor(mNormalTabColorTxt);
                    }
                    mSelectedTab = mTabMyContact;
                    mSelectedTab.setBackgroundColor(mSelectedTabColorBg);
                    mSelectedTab.setTextColor(mSelectedTabColorTxt);

                    // With no adapter yet, this either starts the request or, if one is already
                    // running, shows the progress bar and leaves the rest to onConnectionDone.
                    if (mMyContactAdapter == null) {
                        if (mWSGetMyContact.getStatus() != AsyncTask.Status.RUNNING) {
                            mWSGetMyContact.getMyContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID());
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
                        // An existing adapter may be under refresh, as after an add, so the
                        // running request is waited for instead of showing the old list.
                        if (mWSGetMyContact.getStatus() == AsyncTask.Status.RUNNING) {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // Clears any filter left from an earlier search on this tab.
                            mMyContactAdapter.getFilter().filter("");
                            mListView.setAdapter(mMyContactAdapter);
                            mProgressBar.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Clears the query so the box matches the unfiltered list now shown.
                    mEdtSearch.setText("");
                }
                break;

            case R.id.tab_all_contact:
                if (mSelectedTab != v) {
                    if (mSelectedTab != null) {
                        mSelectedTab.setBackgroundColor(mNormalTabColorBg);
                        mSelectedTab.setTextColor(mNormalTabColorTxt);
                    }
                    mSelectedTab = mTabAllContact;
                    mSelectedTab.setBackgroundColor(mSelectedTabColorBg);
                    mSelectedTab.setTextColor(mSelectedTabColorTxt);


                    // On the first visit, or after a removal reset the adapter, this loads page 1
                    // (rows 1 to 15) unless a page load is already in flight.
                    if (mAllContactAdapter == null) {
                        if (!isLoadingAllContact) {
                            IntranetContactWSControl control = new IntranetContactWSControl(getActivity(), this);
                            control.getAllContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), 1, PAGE_ITEM_COUNT);
                        } else {
                            mProgressBar.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    } else {
                        // Reuses the pages already loaded, replacing any search results the list
                        // was showing.
                        mListView.setAdapter(mAllContactAdapter);
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mEdtSearch.setText("");
                }
                break;

            case R.id.btn_search:
                String text = mEdtSearch.getText().toString().trim();
                onSearch(text);
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag
            flag) {
        // The progress bar replaces the list only for the first page; later pages load while the
        // list stays visible.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_ALL_CONTACT) {
            isLoadingAllContact = true;
            if (mAllContactAdapter == null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT) {
            // The my-contacts request may be a refresh while another tab is shown, so only the
            // selected tab's view is touched.
            if (mSelectedTab == mTabMyContact) {
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT) {
            // Add, remove and search block the screen with the non-cancelable dialog until their
            // done or error callback dismisses it.
            mLoadingDialog.show();
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_REMOVE_CONTACT) {
            mLoadingDialog.show();
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_SEARCH_CONTACT) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag
            flag, String error) {
        // Clearing the flag lets a later scroll or tab tap request the page again.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_ALL_CONTACT) {
            isLoadingAllContact = false;
            mProgressBar.setVisibility(View.GONE);
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT) {
            if (mSelectedTab == mTabMyContact) {
                mProgressBar.setVisibility(View.GONE);
            }
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT) {
            mLoadingDialog.dismiss();
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_REMOVE_CONTACT) {
            mLoadingDialog.dismiss();
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_SEARCH_CONTACT) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag
            flag, String response) {
        try {
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_ALL_CONTACT) {
                List<IntranetContact> contacts = IntranetContactWSControl.getContacts(response);

                // The first page builds the adapter and later pages are appended to it, so row
                // order follows the order of the requests.
                if (mAllContactAdapter == null) {
                    mAllContactAdapter = new IntranetGroupContactAdapter(getActivity(), contacts, this);
                } else {
                    for (IntranetContact contact : contacts) {
                        mAllContactAdapter.add(contact);
                    }
                    mAllContactAdapter.notifyDataSetChanged();
                }
                isLoadingAllContact = false;
                // For example, a page of 15 keeps paging on, while a page of 7 marks the end.
                isMoreContact = contacts.size() == PAGE_ITEM_COUNT;

                if (mSelectedTab == mTabAllContact) {
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // The check keeps a later page from resetting the adapter, which would move
                    // the list back to its top.
                    if(mListView.getAdapter() != mAllContactAdapter){
                        mListView.setAdapter(mAllContactAdapter);
                    }
                }
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT) {
                List<IntranetContact> contacts = IntranetContactWSControl.getContacts(response);

                // Each my-contacts response replaces the adapter outright, which drops any filter
                // applied to the old one.
                mMyContactAdapter = new IntranetMyContactAdapter(getActivity(), contacts, this);

                if (mSelectedTab == mTabMyContact) {
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setAdapter(mMyContactAdapter);
                    mListView.setVisibility(View.VISIBLE);
                }
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_ADD_CONTACT) {
                mLoadingDialog.dismiss();

                // After an add, my contacts are fetched again through the shared control, and the
                // added contact is taken out of the all and search lists.
                mWSGetMyContact.getMyContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID());

                if (mAllContactAdapter != null) {
                    mAllContactAdapter.remove(mContact);
                }
                if (mSearchAdapter != null) {
                    mSearchAdapter.remove(mContact);
                }
                // If another tab is selected, this switches to My Contacts, where the refresh
                // started above shows the progress bar until the new list arrives.
                mTabMyContact.performClick();
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_REMOVE_CONTACT) {
                mLoadingDialog.dismiss();
                // Drops the contact from the local list without fetching my contacts again.
                mMyContactAdapter.remove(mContact);
                mMyContactAdapter.notifyDataSetChanged();

                //Reload All Contact when back to All Tab
                mAllContactAdapter = null;
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_SEARCH_CONTACT) {
                mLoadingDialog.dismiss();
                List<IntranetContact> contacts = IntranetContactWSControl.getContacts(response);

                // Search results get their own adapter, kept in mSearchAdapter so that a later add
                // can remove the contact from it.
                mListView.setAdapter(mSearchAdapter = new IntranetGroupContactAdapter(getActivity(), contacts, this));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called by either adapter; the outcome arrives in onConnectionDone under
     * INTRANET_ADD_CONTACT.
     */
    @Override
    public void onAddContactListener(IntranetContact item, int position) {
        // Stored before the request so the completion handler knows which item to remove from the
        // lists.
        mContact = item;
        IntranetContactWSControl control = new IntranetContactWSControl(getActivity(), this);
        control.addContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), item.getId());
    }

    @Override
    public void onRemoveContact(IntranetContact item, int position) {
        mContact = item;
        IntranetContactWSControl control = new IntranetContactWSControl(getActivity(), this);
        control.removeContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), mContact.getId());
    }

    @Override
    public void onSendMessage(IntranetContact item, int position) {

    }

    /**
     * On All Contacts, an empty query with pages already loaded restores the paged list, and any
     * other query (even an empty one before any page has loaded) goes to the server. On My
     * Contacts the query filters the local adapter, and nothing happens before that adapter
     * exists.
     */
    private void onSearch(String text) {
        if (mSelectedTab == mTabAllContact) {
            if (text.length() == 0 && mAllContactAdapter != null) {
                mListView.setAdapter(mAllContactAdapter);
            } else {
                IntranetContactWSControl control = new IntranetContactWSControl(getActivity(), this);
                control.searchContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID(), text);
            }
        } else {
            if (mMyContactAdapter != null) {
                mMyContactAdapter.getFilter().filter(text);
            }
        }
    }

    /**
     * Hides the keyboard the search box may have opened before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).hideKeyboard();
        super.onDestroyView();
    }
}
