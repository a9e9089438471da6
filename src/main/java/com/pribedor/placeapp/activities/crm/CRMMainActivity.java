/*
 * Hosts the CRM area: a DrawerLayout side menu and a frame_main container that shows the screen
 * chosen in it. Picking a menu entry only records it in mSelectingItem and closes the drawer;
 * onDrawerClosed then swaps in the matching fragment or logs out, and clears the field. The add
 * button opens AddNewActivity for result, and the returned type pushes an add fragment onto the
 * back stack. The left back button is shown by addFragment and hidden by replaceFragment or by
 * popping the last stacked screen. Logout empties the local CRM tables and stored user info, first
 * syncing any unsent records.
 */
package com.pribedor.placeapp.activities.crm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.crm.CRMMenuAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.crm.CompanyCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyOriginTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectBillLineTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectBillTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectHistoricTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectQuoteLineTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectQuoteTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTeamTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTypeTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskNextStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTeamTableAdapter;
import com.pribedor.placeapp.controls.db.crm.UserCategoryTableAdapter;
import com.pribedor.placeapp.dialogs.crm.UpdateDataDialog;
import com.pribedor.placeapp.dialogs.crm.UpdateDataDialog.CRMUpdateDataCallback;
import com.pribedor.placeapp.fragments.crm.AddCompanyStep1Fragment;
import com.pribedor.placeapp.fragments.crm.AddContactStep1Fragment;
import com.pribedor.placeapp.fragments.crm.AddProjectFragment;
import com.pribedor.placeapp.fragments.crm.AddTaskFragment;
import com.pribedor.placeapp.fragments.crm.AuditProjectFragment;
import com.pribedor.placeapp.fragments.crm.CalendarFragment;
import com.pribedor.placeapp.fragments.crm.ClientFragment;
import com.pribedor.placeapp.fragments.crm.ContactsFragment;
import com.pribedor.placeapp.fragments.crm.ProjectDetailFragment;
import com.pribedor.placeapp.fragments.crm.ProjectsFragment;
import com.pribedor.placeapp.fragments.crm.TasksFragment;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.MenuItem;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CRMMainActivity extends BaseFragmentActivity implements
        DrawerLayout.DrawerListener, OnClickListener {

    private GoogleApiClient client;
    private DrawerLayout mDrawerLayout;
    private ImageView mBtnMenu;
    private ImageView mBtnAction;
    private View mSlideMenuView;
    private View mLayoutUserInfo;
    private ListView mListMenu;
    private CRMMenuAdapter mMenuAdapter;
    /**
     * Menu entry chosen but not yet applied. It is set by a list click (or preset in
     * initComponents), read by onDrawerClosed and reset to null there, so a drawer closed without
     * a choice changes nothing.
     */
    private MenuItem mSelectingItem;
    private TextView mTvUsername;

    /**
     * Company taken from a ProjectDetailFragment when the add button is pressed, or null if
     * another screen was showing; read and replaced through getCrtCompany and setCrtCompany.
     */
    private Company mCrtCompany;

    @Override
    protected int initLayout() {
        return R.layout.activity_crm_main;
    }

    @Override
    protected void initComponents() {
        // The first screen is a root screen, so no back arrow is shown.
        hideNavBtnLeft();
        setNavTitle(mTAConfigs.getConfig("TabCRM",
                mTATranslations.getTranslation("menu_crm", "CRM").getValue()));
        mSessionManager = new SessionManager(this);

        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mBtnMenu = (ImageView) findViewById(R.id.crm_btn_menu);
        mBtnAction = (ImageView) findViewById(R.id.crm_btn_action);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mSlideMenuView = findViewById(R.id.layout_slide_menu);
        mLayoutUserInfo = findViewById(R.id.layout_user_info);
        mListMenu = (ListView) findViewById(R.id.list_menu);

        // Menu entries depend on config flags and keep this order: To-dos (commercial and suivi),
        // Deals, Client, Contact (commercial), Calendar (commercial and suivi), Audit (audit),
        // Disconnect (always). Example: commercial true, suivi false, audit false gives Deals,
        // Client, Contact, Disconnect, and Deals becomes the start screen.
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        if (CRMConfigsHelper.getInstance(this).isCRMAnnuaireIsCommercial()
                && CRMConfigsHelper.getInstance(this).isCommSuivi()) {
            menuItems.add(new MenuItem(R.id.menu_todo,
                    R.drawable.crm_menu_task, TranslationsDataHelper
                            .getInstance(this)
                            .getTranslation("crm_task", "TO DO'S").getValue()));
        }
        if (CRMConfigsHelper.getInstance(this).isCRMAnnuaireIsCommercial()) {
            menuItems.add(new MenuItem(R.id.menu_project,
                    R.drawable.crm_menu_project, TranslationsDataHelper
                            .getInstance(this)
                            .getTranslation("crm_projects", "DEALS")
                            .getValue()));
            menuItems.add(new MenuItem(R.id.menu_client,
                    R.drawable.crm_menu_client, TranslationsDataHelper
                            .getInstance(this)
                            .getTranslation("crm_client", "CLIENT").getValue()));
            menuItems.add(new MenuItem(R.id.menu_contact,
                    R.drawable.crm_menu_contact, TranslationsDataHelper
                            .getInstance(this)
                            .getTranslation("crm_contact", "CONTACT")
                            .getValue()));
        }
        if (CRMConfigsHelper.getInstance(this).isCRMAnnuaireIsCommercial()
                && CRMConfigsHelper.getInstance(this).isCommSuivi()) {
            menuItems.add(new MenuItem(R.id.menu_calendar,
                    R.drawable.crm_menu_calendar, TranslationsDataHelper
                            .getInstance(this)
                            .getTranslation("crm_calendar", "CALENDAR")
                            .getValue()));
        }
        if (CRMConfigsHelper.getInstance(this).isCRMAnnuaireIsAudit()) {
            menuItems.add(new MenuItem(R.id.menu_audit,
                    R.drawable.crm_menu_audit, TranslationsDataHelper
                            .getInstance(this)
                            .getTranslation("crm_audit", "AUDIT").getValue()));
        }
        // Disconnect is added unconditionally and last, so the list is never empty and getItem(0)
        // below always has an entry.
        menuItems.add(new MenuItem(R.id.menu_logout,
                R.drawable.crm_menu_logout, TranslationsDataHelper
                        .getInstance(this)
                        .getTranslation("crm_disconnect", "DISCONNECT")
                        .getValue()));

        mMenuAdapter = new CRMMenuAdapter(this, menuItems);
        mListMenu.setAdapter(mMenuAdapter);
        // Preselect the first entry so the onDrawerClosed call below loads its fragment as the
        // start screen; if only logout is present, that call logs out immediately. A screen that
        // the system restored when recreating the activity is kept instead.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_main) == null) {
            mSelectingItem = mMenuAdapter.getItem(0);
        }

        // Called directly here rather than by the drawer; it applies any preselected entry and
        // then leaves mSelectingItem null.
        onDrawerClosed(mSlideMenuView);
        findViewById(R.id.frame_main).setBackgroundColor(0xffffffff);

        // Place the user info panel according to the drawer's current state
        if (mDrawerLayout.isDrawerOpen(mSlideMenuView)) {
            // The translation is posted so it runs after the panel has been laid out; before
            // layout getWidth returns 0 and the panel would not be moved off screen.
            mLayoutUserInfo.post(new Runnable() {

                @Override
                public void run() {
                    mLayoutUserInfo.setTranslationX(0);

                }
            });
        } else {
            mLayoutUserInfo.post(new Runnable() {

                @Override
                public void run() {
                    // Shifting left by the panel's full width hides it, the same position
                    // onDrawerSlide gives at progress 0.
                    mLayoutUserInfo.setTranslationX(-mLayoutUserInfo
                            .getWidth());

                }
            });
        }

        mTvUsername.setText(SharedPreferenceHelper.getInstance(this)
                .getCRMUserName());
        // The add button starts with this activity's onClick as listener; showCRMAction(res,
        // listener) lets other code swap the icon and listener.
        showCRMAction(R.drawable.crm_btn_add, this);
    }

    /**
     * Back arrow used while a screen is stacked on top of the root; its click runs this activity's
     * onBackPressed, which pops the back stack.
     */
    public void showNavBtnLeft() {
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sets icon and listener together and makes the button visible; the no-argument version only
     * makes it visible again with whatever icon and listener were set last.
     */
    public void showCRMAction(int res, OnClickListener listener) {
        mBtnAction.setImageResource(res);
        mBtnAction.setOnClickListener(listener);
        mBtnAction.setVisibility(View.VISIBLE);
    }

    public void showCRMAction() {
        mBtnAction.setVisibility(View.VISIBLE);
    }

    public void hideCRMAction() {
        mBtnAction.setVisibility(View.GONE);
    }

    @Override
    protected void addListener() {

        // Registering this activity as drawer listener is what drives onDrawerSlide (panel
        // position) and onDrawerClosed (screen change).
        mDrawerLayout.addDrawerListener(this);

        mListMenu.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                // The tap only records the entry; the fragment is swapped later in onDrawerClosed,
                // once the close started by hideMenu has finished.
                mSelectingItem = mMenuAdapter.getItem(position);
                hideMenu();
            }
        });

        mBtnMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    public void showMenu() {
        mDrawerLayout.openDrawer(mSlideMenuView);
    }

    public void hideMenu() {
        mDrawerLayout.closeDrawer(mSlideMenuView);
    }

    /**
     * Applies the pending menu choice after the drawer is fully closed. Example: tapping Client
     * stores that item, hideMenu closes the drawer, and this callback replaces frame_main with a
     * new ClientFragment and highlights Client. Each choice builds a new fragment, so picking the
     * current entry again reloads it.
     */
    @Override
    public void onDrawerClosed(View arg0) {

        if (mSelectingItem != null) {
            switch (mSelectingItem.getId()) {
                case R.id.menu_todo:
                    replaceFragment(new TasksFragment(), R.id.frame_main);
                    break;
                case R.id.menu_project:
                    replaceFragment(new ProjectsFragment(), R.id.frame_main);
                    break;
                case R.id.menu_contact:
                    replaceFragment(new ContactsFragment(), R.id.frame_main);
                    break;
                case R.id.menu_client:
                    replaceFragment(new ClientFragment(), R.id.frame_main);
                    break;
                case R.id.menu_calendar:
                    replaceFragment(new CalendarFragment(), R.id.frame_main);
                    break;
                case R.id.menu_audit:
                    replaceFragment(new AuditProjectFragment(), R.id.frame_main);
                    break;
                // Logout checks for local contacts, companies, projects or tasks still waiting to
                // be sent; if any exist they are synced through UpdateDataDialog first and local
                // data is wiped only when that succeeds.
                case R.id.menu_logout:

                    if (ContactTableAdapter
                            .getInstance(CRMMainActivity.this)
                            .getContactToSubmit().size() > 0
                            || CompanyTableAdapter
                            .getInstance(CRMMainActivity.this)
                            .getCompanyToSubmit().size() > 0
                            || ProjectTableAdapter
                            .getInstance(CRMMainActivity.this)
                            .getProjectToSubmit().size() > 0
                            || TaskTableAdapter
                            .getInstance(CRMMainActivity.this)
                            .getTasksToSubmit().size() > 0) {
                        UpdateDataDialog dialog = new UpdateDataDialog(
                                CRMMainActivity.this,
                                new CRMUpdateDataCallback() {

                                    @Override
                                    public void onCompleted(long updateDate) {
                                        // The sync time is stored first; the reset calls further
                                        // down in this callback set it to 0 again before the
                                        // activity finishes.
                                        SharedPreferenceHelper
                                                .getInstance(
                                                        CRMMainActivity.this)
                                                .setCRMLastUpdateTime(updateDate);

                                        // The same eighteen table adapters are cleared here and in
                                        // the no-pending branch below; a new CRM table must be
                                        // added to both lists.
                                        CompanyTableAdapter
                                                .getInstance(CRMMainActivity.this)
                                                .clear();
                                        CompanyCategoryTableAdapter
                                                .getInstance(CRMMainActivity.this)
                                                .clear();
                                        CompanyOriginTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ContactTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        UserCategoryTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ProjectTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ProjectBillTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ProjectBillLineTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ProjectContactTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ProjectHistoricTableAdapter
                                                .getInstance(
                                                        CRMMainActivity.this)
                                                .clear();
                                        ProjectQuoteTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ProjectQuoteLineTableAdapter
                                                .getInstance(
                                                        CRMMainActivity.this)
                                                .clear();
                                        ProjectStepTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ProjectTeamTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        ProjectTypeTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        TaskTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        TaskTeamTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();
                                        TaskNextStepTableAdapter.getInstance(
                                                CRMMainActivity.this).clear();

                                        // Clears the saved CRM user info and zeroes the last
                                        // update time.
                                        SharedPreferenceHelper.getInstance(
                                                CRMMainActivity.this)
                                                .saveCRMUserInfo(null, null,
                                                        null, null);
                                        SharedPreferenceHelper
                                                .getInstance(
                                                        CRMMainActivity.this)
                                                .setCRMLastUpdateTime(0);
                                        SharedPreferenceHelper
                                                .getInstance(
                                                        CRMMainActivity.this)
                                                .setCRMLastUpdateTime(0);

                                        // Closes the CRM activity once all local CRM data is gone.
                                        finish();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // On a failed sync nothing is cleared and the activity
                                        // stays open, so unsent records are kept and logout can be
                                        // retried.
                                        CRMMainActivity.this.showNetworkError();
                                    }
                                });

                        dialog.show();
                    } else {
                        // Nothing is waiting to be sent, so local data is cleared at once without
                        // a network round trip.
                        CompanyTableAdapter.getInstance(CRMMainActivity.this)
                                .clear();
                        CompanyCategoryTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        CompanyOriginTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ContactTableAdapter.getInstance(CRMMainActivity.this)
                                .clear();
                        UserCategoryTableAdapter
                                .getInstance(CRMMainActivity.this).clear();
                        ProjectTableAdapter.getInstance(CRMMainActivity.this)
                                .clear();
                        ProjectBillTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ProjectBillLineTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ProjectContactTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ProjectHistoricTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ProjectQuoteTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ProjectQuoteLineTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ProjectStepTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ProjectTeamTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        ProjectTypeTableAdapter.getInstance(
                                CRMMainActivity.this).clear();
                        TaskTableAdapter.getInstance(CRMMainActivity.this)
                                .clear();
                        TaskTeamTableAdapter.getInstance(CRMMainActivity.this)
                                .clear();
                        TaskNextStepTableAdapter.getInstance(
                                CRMMainActivity.this).clear();

                        SharedPreferenceHelper
                                .getInstance(CRMMainActivity.this)
                                .saveCRMUserInfo(null, null, null, null);
                        SharedPreferenceHelper
                                .getInstance(CRMMainActivity.this)
                                .setCRMLastUpdateTime(0);
                        SharedPreferenceHelper
                                .getInstance(CRMMainActivity.this)
                                .setCRMLastUpdateTime(0);

                        finish();
                    }

                    break;
            }

            // Highlights the entry that was just applied; for Disconnect the highlight is set
            // while the dialog is open or the activity finishes.
            mMenuAdapter.setSelectedItem(mSelectingItem);
        }

        // Reset on every close, so a drawer closed by swipe or back without a tap does not redo
        // the last choice.
        mSelectingItem = null;
    }

    @Override
    public void onDrawerOpened(View arg0) {

    }

    @Override
    public void onDrawerSlide(View arg0, float progress) {
        // Logs on every slide step.
        Log.d("DrawerLayout", "Sliding: " + progress);
        // progress runs from 0 (closed) to 1 (open), so the panel moves from minus its width to 0.
        // Example with width 300: progress 0 gives -300 (hidden), 0.5 gives -150, 1 gives 0 (fully
        // shown).
        mLayoutUserInfo.setTranslationX((progress - 1)
                * mLayoutUserInfo.getWidth());
    }

    /**
     * A replaced screen is a new root, so the back arrow is hidden.
     */
    @Override
    public void replaceFragment(Fragment fragment, int containerViewId) {
        super.replaceFragment(fragment, containerViewId);
        hideNavBtnLeft();
    }

    /**
     * An added screen is stacked above the current one, so the back arrow is shown to return from
     * it.
     */
    @Override
    public void addFragment(Fragment fragment, int containerViewId,
                            int enterAnimId, int exitAnimId, int inPopAnimId, int outPopAnimId) {
        super.addFragment(fragment, containerViewId, enterAnimId, exitAnimId,
                inPopAnimId, outPopAnimId);
        showNavBtnLeft();
    }

    @Override
    public void onDrawerStateChanged(int arg0) {

    }

    /**
     * Back is handled in this order: close an open drawer, else pop one stacked screen, else open
     * the drawer. With no stacked screens it opens the menu instead of leaving, so back never
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mSlideMenuView)) {
            mDrawerLayout.closeDrawer(mSlideMenuView);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping the only stacked entry returns to a root screen, so the back arrow is hidden
            // before the pop.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                hideNavBtnLeft();
            }
            getSupportFragmentManager().popBackStack();
        } else {
            mDrawerLayout.openDrawer(mSlideMenuView);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it closes the activity without clearing any
     * CRM data, unlike logout.
     */
    public void onFinish(View v) {
        finish();
    }

    /**
     * Runs a sync through UpdateDataDialog. On success it stores the returned update time, closes
     * the drawer if open and shows a fresh TasksFragment whatever screen was active, without
     * changing the menu highlight. On failure it shows the network error and leaves the screen as
     * it was.
     */
    public void onRefresh(View v) {
        UpdateDataDialog dialog = new UpdateDataDialog(CRMMainActivity.this,
                new CRMUpdateDataCallback() {

                    @Override
                    public void onCompleted(long updateDate) {
                        SharedPreferenceHelper
                                .getInstance(CRMMainActivity.this)
                                .setCRMLastUpdateTime(updateDate);

                        if (mDrawerLayout.isDrawerOpen(mSlideMenuView)) {
                            mDrawerLayout.closeDrawer(mSlideMenuView);
                        }
                        replaceFragment(new TasksFragment(), R.id.frame_main);
                    }

                    @Override
                    public void onError(Exception e) {
                        CRMMainActivity.this.showNetworkError();
                    }
                });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crm_btn_action:

                // The company is captured before AddNewActivity starts, because after it returns
                // the add fragment is stacked over frame_main and the detail screen is no longer
                // the current fragment.
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentById(R.id.frame_main);
                if (fragment instanceof ProjectDetailFragment) {
                    mCrtCompany = ((ProjectDetailFragment) fragment).getCompany();
                } else {
                    mCrtCompany = null;
                }

                Intent it = new Intent(this, AddNewActivity.class);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(it, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks come before any use of data; a cancelled AddNewActivity (back arrow) returns
        // no RESULT_OK and never reaches getIntExtra.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // The default 0 matches no branch, so a result without a type opens nothing; 1 to 4
            // follow the values set in AddNewActivity.onClick.
            int type = data.getIntExtra("type", 0);
            if (type == 1) {
                // Each add screen slides in from the right and, when popped, slides back out to
                // the right; addFragment also shows the back arrow.
                addFragment(new AddTaskFragment(), R.id.frame_main,
                        R.anim.trans_right_to_left_in,
                        R.anim.trans_right_to_left_out,
                        R.anim.trans_left_to_right_in,
                        R.anim.trans_left_to_right_out);
            } else if (type == 2) {
                addFragment(new AddProjectFragment(), R.id.frame_main,
                        R.anim.trans_right_to_left_in,
                        R.anim.trans_right_to_left_out,
                        R.anim.trans_left_to_right_in,
                        R.anim.trans_left_to_right_out);
            } else if (type == 3) {
                addFragment(new AddContactStep1Fragment(), R.id.frame_main,
                        R.anim.trans_right_to_left_in,
                        R.anim.trans_right_to_left_out,
                        R.anim.trans_left_to_right_in,
                        R.anim.trans_left_to_right_out);
            } else if (type == 4) {
                addFragment(new AddCompanyStep1Fragment(), R.id.frame_main,
                        R.anim.trans_right_to_left_in,
                        R.anim.trans_right_to_left_out,
                        R.anim.trans_left_to_right_in,
                        R.anim.trans_left_to_right_out);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Permission results are passed only to the fragment currently in frame_main, so a request
        // made by another fragment is not delivered to it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.frame_main);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Holds the company captured in onClick, or null when the add flow started from a screen other
     * than a project detail.
     */
    public Company getCrtCompany() {
        return mCrtCompany;
    }

    public void setCrtCompany(Company c) {
        mCrtCompany = c;
    }

}
