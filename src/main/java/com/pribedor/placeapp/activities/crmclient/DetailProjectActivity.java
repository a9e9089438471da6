/*
 * Shows a CRM client project with one tab for each feature the project enables (messages,
 * documents, tickets, bills), using the Project passed in the intent. Tapping a tab moves the
 * selection to that group view and shows a fresh fragment through setNewPage. refreshNavigation
 * then sets the title-bar buttons: ticket pages get a lock filter toggle and an add-ticket button,
 * and other pages get a home button. A layout listener hides the tab bar while the keyboard is up
 * on message or ticket pages. addListener clicks the first enabled tab, so it depends on setupTabs
 * having chosen mCurrentGroup during initComponents.
 */
package com.pribedor.placeapp.activities.crmclient;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.fragments.crmclient.AddTicketFragment;
import com.pribedor.placeapp.fragments.crmclient.DocumentFragment;
import com.pribedor.placeapp.fragments.crmclient.FactureFragment;
import com.pribedor.placeapp.fragments.crmclient.MessageFragment;
import com.pribedor.placeapp.fragments.crmclient.TicketFragment;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class DetailProjectActivity extends BaseFragmentActivity implements View.OnClickListener, ApiListener {

    private LoadingDialog mDialog;

    private Toast toast;

    private TextView mTvMessages;
    private TextView mTvDocuments;
    private TextView mTvTickets;
    private TextView mTvFactures;

    private View mGroupMessage;
    private View mGroupDocument;
    private View mGroupTicket;
    private View mGroupFacture;

    /**
     * This is the tab group view currently marked selected, and onClick clears it before selecting
     * another, so at most one group stays selected.
     */
    private View mCurrentGroup;

    /**
     * This tab bar is hidden while the keyboard is open on message or ticket pages.
     */
    private View mTabGroup;

    /**
     * Height changes of this view are watched to infer whether the keyboard is shown.
     */
    private View mContainer;

    /* Fragments */
    private ArrayList<BaseFragment> mFragments;
    /**
     * Maps each visible tab group view to its fragment's index in mFragments, filled in message,
     * document, ticket, bill order.
     */
    private HashMap<View, Integer> mHashMapViews;

    // ticket filter currently shown
    private TicketFragment.DATA_TYPE mTicketDataType = TicketFragment.DATA_TYPE.UNLOCK;

    /**
     * This comes from the PROJECT extra and may be null, in which case the title falls back to CRM
     * and setupTabs finishes the activity.
     */
    private Project mCurrentProject;

    @Override
    protected int initLayout() {
        return R.layout.fragment_crm_client_project_detail;
    }

    @Override
    protected void initComponents() {
        // init data
        mCurrentProject = (Project) getIntent().getSerializableExtra("PROJECT");
        findViewById(R.id.rl_title_bar).setBackgroundColor(getResources().getColor(R.color.crm_main_color));
        setNavTitle(mCurrentProject != null? mCurrentProject.getName() : "CRM");
        mDialog = new LoadingDialog(this);
        mDialog.setCancelable(false);
        // find views by id
        mTvMessages = (TextView) findViewById(R.id.tv_messages);
        mTvDocuments = (TextView) findViewById(R.id.tv_documents);
        mTvTickets = (TextView) findViewById(R.id.tv_tickets);
        mTvFactures = (TextView) findViewById(R.id.tv_factures);

        mGroupMessage = findViewById(R.id.group_message);
        mGroupDocument = findViewById(R.id.group_document);
        mGroupTicket = findViewById(R.id.group_ticket);
        mGroupFacture = findViewById(R.id.group_facture);

        mTabGroup = findViewById(R.id.tab_group);

        /* Detect keyboard */
        detectKeyboard();

        // setup tabs
        setupTabs();
        // Any exception here is swallowed, for example a null from findViewById when frame_main is
        // absent, and the frame keeps its existing background.
        try {
            findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#FFFFFF"));
        }catch (Exception e){
        }

    }

    /**
     * Overloads Activity.setTitle for String arguments; null restores the project name, or CRM
     * when there is no project.
     */
    public void setTitle(String title) {
        if(title == null) {
            setNavTitle(mCurrentProject != null? mCurrentProject.getName() : "CRM");
        } else {
            setNavTitle(title);
        }
    }

    public void setupTabs() {
        mTvMessages.setText(mTATranslations.getTranslation("crm_messagerie", "Messagerie").getValue());
        mTvDocuments.setText(mTATranslations.getTranslation("crm_doc", "Documents").getValue());
        mTvTickets.setText(mTATranslations.getTranslation("crm_ticket", "Tickets").getValue());
        mTvFactures.setText(mTATranslations.getTranslation("crm_bill", "Factures").getValue());

        // setup fragments
        mFragments = new ArrayList<>();
        mHashMapViews = new HashMap<>();
        // i is the index the next enabled tab gets in mFragments, and the tab added while i is 0
        // becomes the selected one. Example: isMessage false, isDoc true, isTicket true and isBill
        // false give mFragments [Document, Ticket], a map of {document:0, ticket:1} and the
        // document group selected.
        int i = 0;
        if (mCurrentProject != null) {
            // visible message fragment
            if (mCurrentProject.isMessage()) {
                mFragments.add(MessageFragment.newInstance(mCurrentProject));
                mGroupMessage.setVisibility(View.VISIBLE);
                mHashMapViews.put(mGroupMessage, i);
                if(i == 0) {
                    mCurrentGroup = mGroupMessage;
                    mCurrentGroup.setSelected(true);
                }
                i ++;
            } else {
                mGroupMessage.setVisibility(View.GONE);
            }
            // visible document fragment
            if (mCurrentProject.isDoc()) {
                mFragments.add(DocumentFragment.newInstance(mCurrentProject));
                mGroupDocument.setVisibility(View.VISIBLE);
                mHashMapViews.put(mGroupDocument, i);
                if(i == 0) {
                    mCurrentGroup = mGroupDocument;
                    mCurrentGroup.setSelected(true);
                }
                i ++;
            } else {
                mGroupDocument.setVisibility(View.GONE);
            }

            // visible ticket fragment
            if (mCurrentProject.isTicket()) {
                mFragments.add(TicketFragment.newInstance(mCurrentProject));
                mGroupTicket.setVisibility(View.VISIBLE);
                mHashMapViews.put(mGroupTicket, i);
                if(i == 0) {
                    mCurrentGroup = mGroupTicket;
                    mCurrentGroup.setSelected(true);
                }
                i ++;
            } else {
                mGroupTicket.setVisibility(View.GONE);
            }
            // visible billing fragment
            if (mCurrentProject.isBill()) {
                mFragments.add(FactureFragment.newInstance(mCurrentProject));
                mGroupFacture.setVisibility(View.VISIBLE);
                mHashMapViews.put(mGroupFacture, i);
                if(i == 0) {
                    mCurrentGroup = mGroupFacture;
                    mCurrentGroup.setSelected(true);
                }
                i ++;
            } else {
                mGroupFacture.setVisibility(View.GONE);
            }
        }
        // With no project, or no enabled feature, there are no tabs, so the screen closes.
        // mCurrentGroup then stays null, so addListener clicks nothing.
        if(mFragments.size() == 0) {
            finish();
            return;
        }
        // set nav buttons and text title
        if(!(mFragments.get(0) instanceof TicketFragment)) {
            // This step runs only when the first tab is not tickets, and refreshNavigation chooses
            // buttons from the inherited mFragment, not from this list.
            refreshNavigation();
        }
    }

    public void detectKeyboard() {
        mContainer = findViewById(R.id.container);
        // Keyboard state is inferred from the container's height: a shrink counts as shown and a
        // growth counts as hidden.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mPreviousHeight;

            @Override
            public void onGlobalLayout() {
                int newHeight = mContainer.getHeight();
                // A height of 0 means this listener has not recorded a layout yet, so the first
                // pass only stores the height. Example: 1800 then 1000 hides the tabs, and 1000
                // back to 1800 shows them after 500 ms.
                if (mPreviousHeight != 0) {
                    if (mPreviousHeight > newHeight) {
                        // Height decreased: keyboard was shown

                        if (mFragment instanceof MessageFragment || mFragment instanceof TicketFragment) {
                            mTabGroup.setVisibility(View.GONE);
                        }

                    } else if (mPreviousHeight < newHeight) {
                        // Height increased: keyboard was hidden

                        if (mFragment instanceof MessageFragment || mFragment instanceof TicketFragment) {
                            // show the tabs again after a short delay
                            Handler handler = new Handler();
                            // new Handler() binds to the current thread's looper, which is the UI
                            // thread because layout callbacks run there, and the delayed runnable
                            // shows the tabs after 500 ms.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    mTabGroup.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                        }

                    }
                }
                // The height is stored on every pass, unchanged ones included, so each comparison
                // is against the latest layout.
                mPreviousHeight = newHeight;
            }
        });
    }

    @Override
    protected void addListener() {
        mGroupMessage.setOnClickListener(this);
        mGroupDocument.setOnClickListener(this);
        mGroupTicket.setOnClickListener(this);
        mGroupFacture.setOnClickListener(this);
        // Clicking the first enabled tab sends the initial page through onClick, which loads its
        // fragment and sets the navigation buttons.
        if(mCurrentGroup != null) {
            mCurrentGroup.performClick();
        }
    }

    public void showToast(String st) {

        try {
            toast.getView().isShown();
            toast.setText(st);
        } catch (Exception e) {
            toast = Toast.makeText(this, st, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_message:
                if (mCurrentGroup != null) {
                    mCurrentGroup.setSelected(false);
                }
                mCurrentGroup = mGroupMessage;
                mCurrentGroup.setSelected(true);
                // Each tap builds a new fragment instance, so returning to a tab reloads it rather
                // than reusing an entry of mFragments.
                setNewPage(MessageFragment.newInstance(mCurrentProject));
                refreshNavigation();
                break;
            case R.id.group_document:
                if (mCurrentGroup != null) {
                    mCurrentGroup.setSelected(false);
                }
                mCurrentGroup = mGroupDocument;
                mCurrentGroup.setSelected(true);
                setNewPage(DocumentFragment.newInstance(mCurrentProject));
                refreshNavigation();
                break;
            case R.id.group_ticket:
                if (mCurrentGroup != null) {
                    mCurrentGroup.setSelected(false);
                }
                mCurrentGroup = mGroupTicket;
                mCurrentGroup.setSelected(true);
                // Unlike the other tabs, this case calls no refreshNavigation after the page
                // change, so the title-bar buttons stay as they were.
                setNewPage(TicketFragment.newInstance(mCurrentProject));
                break;
            case R.id.group_facture:
                if (mCurrentGroup != null) {
                    mCurrentGroup.setSelected(false);
                }
                mCurrentGroup = mGroupFacture;
                mCurrentGroup.setSelected(true);
                setNewPage(FactureFragment.newInstance(mCurrentProject));
                refreshNavigation();
                break;
        }
    }

    public void refreshNavigation() {
        // Each time this runs for a ticket page the filter resets to UNLOCK and the page reloads
        // with it, dropping any earlier LOCK choice.
        if(mFragment != null && mFragment instanceof TicketFragment) {
            // default status
            mTicketDataType = TicketFragment.DATA_TYPE.UNLOCK;

            if(mFragment instanceof TicketFragment) {
                ((TicketFragment)mFragment).reloadData(mTicketDataType);
            }
            // show left nav button
            showNavBtnLeft(null, R.drawable.ic_unlock, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mFragment instanceof TicketFragment) {
                        // The button toggles between UNLOCK and LOCK, keeping its icon in step
                        // with the filter and reloading the ticket page with the new value.
                        if(mTicketDataType == TicketFragment.DATA_TYPE.UNLOCK) {
                            mTicketDataType = TicketFragment.DATA_TYPE.LOCK;
                            getNavBtnLeft().setImageResource(R.drawable.ic_lock);
                            ((TicketFragment) mFragment).reloadData(mTicketDataType);
                        } else {
                            mTicketDataType = TicketFragment.DATA_TYPE.UNLOCK;
                            getNavBtnLeft().setImageResource(R.drawable.ic_unlock);
                            ((TicketFragment) mFragment).reloadData(mTicketDataType);
                        }
                    }
                }
            });

            // show right nav button
            showNavBtnRight(null, R.drawable.ic_edit_ticket, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the add-ticket form over frame_main, with slide animations for
                    // entering and for coming back.
                    addFragment(AddTicketFragment.newInstance(mCurrentProject), R.id.frame_main, R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out,
                            R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
                }
            });
        } else {
            // show left nav home button
            showNavBtnLeft(null, R.drawable.ic_home, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The home button leaves through the back action, the same as the system key.
                    onBackPressed();
                }
            });
            // hide right nav button
            hideNavBtnRight();
        }
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        // The dialog was made non-cancelable, so only the success or error callbacks below close
        // it.
        mDialog.show();
    }

    /**
     * No result is read here; success only closes the dialog.
     */
    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        mDialog.dismiss();
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        mDialog.dismiss();
        showNetworkError();
    }
}
