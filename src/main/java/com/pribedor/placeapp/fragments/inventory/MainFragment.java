/*
 * Hosts the inventory screen: three tabs that swap a child fragment into a content frame, a
 * section title, and a settings popup in the activity's navigation bar for logout and error
 * management. initComponents requests an additional translation file, which arrives in
 * onConnectionDone and is saved to the translation store. It then opens the to-do tab when the
 * local store table holds updated stores, and the recovery tab otherwise. That count of updated
 * stores is the shared state behind both the first tab choice and updateTab, which disables the
 * recovery tab while unsent changes exist. The static stores list caches RecoveryFragment's store
 * fetch until this view is destroyed.
 */
package com.pribedor.placeapp.fragments.inventory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.inventory.ManagerErrorActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetAdditionnalTraductionFileWSControl;
import com.pribedor.placeapp.dialogs.inventory.SynchronizeDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements WebServiceCommunicatorListener {

    /**
     * Tab views whose ids select the child fragment in onTabChanged.
     */
    View mTab1, mTab2, mTab3;
    /**
     * Currently highlighted tab; null until the first onTabChanged call, which is why onTabChanged
     * checks it before deselecting.
     */
    View mSelectedTab;
    TextView mTvSectionTitle;
    /**
     * Store list shared with RecoveryFragment across its instances, so returning to the recovery
     * tab reuses it instead of calling the service again; reset to null in onDestroyView.
     */
    public static List<Store> stores;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_inventory_main, container, false);

        return v;
    }

    @Override
    protected void initComponents() {
        mTab1 = getView().findViewById(R.id.inventory_tab1);
        mTab2 = getView().findViewById(R.id.inventory_tab2);

        mTab3 = getView().findViewById(R.id.inventory_tab3);
        // Requests translations for the session language; the reply is handled asynchronously in
        // onConnectionDone, which saves them for later getTranslation lookups.
        new GetAdditionnalTraductionFileWSControl(getActivity(), this).getTranslation("maximo", new SessionManager(getActivity()).getLanguage());
        // Must be found before the onTabChanged call below, because onTabChanged writes the
        // section title into it.
        mTvSectionTitle = (TextView)getView().findViewById(R.id.tv_section_title);
        // When any store has local updates waiting to be sent, start on the to-do tab; updateTab
        // also disables the recovery tab in that case.
        if (StoreTableAdapter.getInstance(getActivity()).getUpdatedStores().size() > 0){
            onTabChanged(mTab2);
        } else {
            onTabChanged(mTab1);
        }
        ((BaseFragmentActivity)getActivity()).showNavBtnRight(null, R.drawable.ic_setting_nav_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenuInflater().inflate(R.menu.popup_inventory, popupMenu.getMenu());
                MenuItem logoutMenuItem = popupMenu.getMenu().findItem(R.id.menu_logout);
                MenuItem managerErrorMenuItem = popupMenu.getMenu().findItem(R.id.menu_manager_error);

                // The second argument of getTranslation is the text used for the key when no
                // translation is returned.
                logoutMenuItem.setTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("disconnect", "Déconnexion").getValue());
                managerErrorMenuItem.setTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("manage_error2", "Gestion des erreurs").getValue());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_logout:

                                // Logout has three outcomes, checked in order: stores in error
                                // send the user to error management with nothing cleared; with no
                                // pending updates the user confirms and is logged out; otherwise a
                                // synchronize is offered first.
                                if (StoreTableAdapter.getInstance(getActivity()).getErrorStores().size() > 0) {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_report_sent_inventory", "max_report_sent_inventory").getValue())
                                            .setPositiveButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("manage_error2", "Gestion des erreurs").getValue(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(getActivity(), ManagerErrorActivity.class);
                                                    startActivity(intent);

                                                }
                                            }).create().show();
                                } else if (StoreTableAdapter.getInstance(getActivity()).getUpdatedStores().size() == 0) {

                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(TranslationsDataHelper.getInstance(getActivity()).getTranslation("disconnect", "Déconnexion").getValue() + "?")
                                            .setCancelable(false)
                                            .setPositiveButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("yes", "Yes").getValue(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Logging out wipes both local inventory tables and
                                                    // the saved inventory credentials before showing the
                                                    // login page, so the next login starts with empty
                                                    // tables.
                                                    StoreTableAdapter.getInstance(getActivity()).clear();
                                                    InventoryTableAdapter.getInstance(getActivity()).clear();
                                                    SharedPreferenceHelper.getInstance(getActivity()).setInventoryAuthentication(null);
                                                    ((BaseFragmentActivity)(getActivity())).setNewPage(new LoginFragment());
                                                }
                                            }).setNegativeButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("cancel", "Cancel").getValue(), null).create().show();

                                } else {
                                    // Pending updates block logout; the user can synchronize from
                                    // this dialog instead.
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_no_disconnect", "Vous ne pouvez pas vous déconnecter cả vous avez données non synchronisée").getValue())
                                            .setPositiveButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_synchronize", "Synchronize").getValue(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    new SynchronizeDialog(getActivity(), new SynchronizeDialog.OnSynchronizeComplete() {
                                                        @Override
                                                        public void onComplete(boolean hasNetworkError) {
                                                            // Logs out after the sync only if it had no network
                                                            // error and left no store in error; otherwise the
                                                            // user stays logged in and local data is kept.
                                                            if (!hasNetworkError && StoreTableAdapter.getInstance(getActivity()).getErrorStores().size() == 0) {
                                                                StoreTableAdapter.getInstance(getActivity()).clear();
                                                                InventoryTableAdapter.getInstance(getActivity()).clear();
                                                                SharedPreferenceHelper.getInstance(getActivity()).setInventoryAuthentication(null);
                                                                ((BaseFragmentActivity)(getActivity())).setNewPage(new LoginFragment());
                                                            }
                                                        }
                                                    }).show();
                                                }
                                            }).create().show();
                                }
                                break;
                            case R.id.menu_manager_error:
                                Intent intent = new Intent(getActivity(), ManagerErrorActivity.class);
                                startActivity(intent);
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTab();
    }

    /**
     * Re-evaluated on every resume and after each send in SendFragment: with 2 updated stores the
     * recovery tab is disabled, and once the count drops to 0 it is enabled again.
     */
    public void updateTab() {
        if (StoreTableAdapter.getInstance(getActivity()).getUpdatedStores().size() > 0) {
            mTab1.setEnabled(false);
        } else {
            mTab1.setEnabled(true);
        }

    }

    /**
     * Moves the selected state to v, sets the translated section title and replaces the content
     * frame with a new child fragment for that tab; a view whose id matches none of the three tabs
     * only changes the selection.
     */
    private void onTabChanged(View v) {
        if (mSelectedTab != null) {
            mSelectedTab.setSelected(false);
        }
        mSelectedTab = v;
        mSelectedTab.setSelected(true);

        switch (mSelectedTab.getId()) {
            case R.id.inventory_tab1:
                mTvSectionTitle.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_recup_maximo","Récupération de Maximo").getValue());
                replace(R.id.frame_content, new RecoveryFragment());
                break;
            case R.id.inventory_tab2:
                mTvSectionTitle.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_inventory_to_do","Inventaires à réalis").getValue());
                replace(R.id.frame_content, new TodoFragment());
                break;
            case R.id.inventory_tab3:
                mTvSectionTitle.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_inventory_to_send","Inventaires à envoyer").getValue());
                replace(R.id.frame_content, new SendFragment());
                break;
        }
    }
    /**
     * Called by RecoveryFragment when a reload completes, to move the user to the to-do tab.
     */
    public void showTodo()
    {
        onTabChanged(mTab2);
    }
    @Override
    protected void addListener() {
        // One listener serves all three tabs because onTabChanged dispatches on the clicked view's
        // id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabChanged(view);
            }
        };

        mTab1.setOnClickListener(onClickListener);
        mTab2.setOnClickListener(onClickListener);
        mTab3.setOnClickListener(onClickListener);

    }

    @Override
    public void onDestroyView() {
        // getActivity can be null here, so the nav button is removed only while an activity is
        // still attached.
        if (getActivity() != null){
            ((BaseFragmentActivity)getActivity()).hideNavBtnRight();
        }

        // Clearing the cache makes the next RecoveryFragment fetch the stores again.
        stores =null;
        super.onDestroyView();
    }

    @Override
    public void onConnectionOpen(BaseWSControl baseTask, WebServiceCommunicator.WebServiceFlag webServiceFlag) {

    }

    @Override
    public void onConnectionError(BaseWSControl baseTask, WebServiceCommunicator.WebServiceFlag webServiceFlag, String s) {

    }

    @Override
    public void onConnectionDone(BaseWSControl _base, WebServiceCommunicator.WebServiceFlag flag, String result) {
        // Parses the service response into translations and saves them all, so later
        // getTranslation calls can return them.
        ArrayList<Translation> translations = GetAdditionnalTraductionFileWSControl.parseTranslations(result);
        TranslationsDataHelper.getInstance(getActivity()).saveAll(translations);
    }
}
