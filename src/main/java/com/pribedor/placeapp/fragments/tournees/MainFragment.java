package com.pribedor.placeapp.fragments.tournees;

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
import com.pribedor.placeapp.controls.db.tournee.CardLifeTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.CounterTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ElementTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetAdditionnalTraductionFileWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MainFragment extends BaseFragment implements WebServiceCommunicatorListener
{
    /**
     * The tab views come from the layout in initComponents, and mSelectedTab tracks which one is
     * currently marked selected.
     */
    TextView mTvSectionTitle;
    View mSelectedTab;
    View mTab1;
    View mTab2;
    View mTab3;

    /**
     * These fields are class-level, so they outlive any single MainFragment; onDestroyView resets
     * only tours.
     */
    static ArrayList<Tour> tours;
    static Calendar selectedDate;
    static String keyword;

    /**
     * Built from the default-locale NumberFormat, so the decimal separator follows the device
     * locale.
     */
    public static DecimalFormat NUMBER_FORMATTER = (DecimalFormat) NumberFormat.getInstance();
    static
    {
        // The pattern gives at least one integer digit and exactly three decimals: 1.5 becomes
        // "1.500" and 0.25 becomes "0.250".
        NUMBER_FORMATTER.applyPattern("#0.000");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_tournees_main, container, false);
        return v;
    }

    @Override
    protected void initComponents()
    {
        mTab1 = getView().findViewById(R.id.inventory_tab1);
        mTab2 = getView().findViewById(R.id.inventory_tab2);
        mTab3 = getView().findViewById(R.id.inventory_tab3);
        // Asynchronous request; the parsed translations arrive later in onConnectionDone and are
        // saved there.
        new GetAdditionnalTraductionFileWSControl(getActivity(), this).getTranslation("maximo",(new SessionManager(getActivity()).getLanguage()));
        mTvSectionTitle = (TextView) getView().findViewById(R.id.tv_section_title);

        // Pending updated tours make the to-do tab the starting tab; otherwise the search tab
        // opens.
        if (TourTableAdapter.getInstance(getActivity()).getUpdatedTour().size() > 0) {
            onTabChanged(mTab2);
        }else {
            onTabChanged(mTab1);
        }

        ((BaseFragmentActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_setting_nav_menu,
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // The popup is rebuilt on every tap, so its titles always use the latest
                        // stored translations.
                        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                        popupMenu.getMenuInflater().inflate(R.menu.popup_inventory, popupMenu.getMenu());
                        MenuItem logoutMenuItem = popupMenu.getMenu().findItem(R.id.menu_logout);
                        MenuItem managerErrorMenuItem = popupMenu.getMenu().findItem(R.id.menu_manager_error);

                        logoutMenuItem.setTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("disconnect","Déconnexion").getValue());
                        managerErrorMenuItem.setTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("manage_error2","Gestion des erreurs").getValue());

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {

                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                switch (item.getItemId())
                                {
                                    case R.id.menu_logout:
                                        // Error tours are checked first and take priority over
                                        // pending updates; the only button leads to error
                                        // management.
                                        if(TourTableAdapter.getInstance(getActivity()).getErrorTours().size()>0){
                                            new AlertDialog.Builder(getActivity())
                                                    .setMessage(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_report_sent_tournee","max_report_sent_tournee").getValue())
                                                    .setPositiveButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("manage_error2","Gestion des erreurs").getValue(), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(getActivity(), com.pribedor.placeapp.activities.tournees.ManagerErrorActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    }).create().show();
                                        }else {
                                            // Logout is confirmed only when no tour holds unsent
                                            // updates.
                                            if (TourTableAdapter.getInstance(getActivity()).getUpdatedTour().size() == 0) {
                                                new AlertDialog.Builder(getActivity())
                                                        .setMessage(TranslationsDataHelper.getInstance(getActivity()).getTranslation("disconnect","Déconnexion").getValue()+"?")
                                                        .setCancelable(false).setPositiveButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("yes","Yes").getValue(), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // All five tour tables are emptied and the
                                                        // authentication is nulled before returning to the
                                                        // login page, so nothing from this session remains.
                                                        TourTableAdapter.getInstance(getActivity()).clear();
                                                        ReportTableAdapter.getInstance(getActivity()).clear();
                                                        CounterTableAdapter.getInstance(getActivity()).clear();
                                                        ElementTableAdapter.getInstance(getActivity()).clear();
                                                        CardLifeTableAdapter.getInstance(getActivity()).clear();
                                                        SharedPreferenceHelper.getInstance(getActivity()).setTourneeAuthentication(null);
                                                        ((BaseFragmentActivity) getActivity()).setNewPage(new LoginFragment());
                                                    }
                                                }).setNegativeButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("cancel","Cancel").getValue(), null).create().show();
                                            }else {
                                                // When unsynchronised updates exist, the positive
                                                // button switches to the send tab; the negative one
                                                // only closes the dialog.
                                                new AlertDialog.Builder(getActivity())
                                                        .setMessage(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_no_disconnect","Vous ne pouvez pas vous déconnecter cả vous avez dé donées non synchronisée").getValue())
                                                        .setPositiveButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_syncronize","Synchoroniser").getValue(), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                               // Simulating a click runs the shared tab listener,
                                                               // which calls onTabChanged(mTab3) and shows
                                                               // SendFragment.
                                                               mTab3.performClick();
                                                            }
                                                        }).setNegativeButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("cancel","Cancel").getValue(), null).create().show();

                                            }
                                        }
                                        break;
                                    case R.id.menu_manager_error:
                                        // Opens the same error-management activity as the
                                        // error-tour dialog above.
                                        Intent intent = new Intent(getActivity(), com.pribedor.placeapp.activities.tournees.ManagerErrorActivity.class);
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
    public void onResume()
    {
        super.onResume();
        updateTab();
    }

    public void updateTab()
    {
        // Runs on every resume, so the search tab becomes available again once the updated tours
        // are gone.
        if (TourTableAdapter.getInstance(getActivity()).getUpdatedTour().size() > 0)
            mTab1.setEnabled(false);
        else
            mTab1.setEnabled(true);
    }

    /**
     * Hides the keyboard, then moves the selected state from the old tab to the new one and loads
     * that tab's child fragment.
     */
    private void onTabChanged(View v)
    {
        ((BaseFragmentActivity) getActivity()).hideKeyboard();
        // The check handles the first call from initComponents, when no tab has been selected yet.
        if (mSelectedTab != null)
        {
            mSelectedTab.setSelected(false);
        }
        mSelectedTab = v;
        mSelectedTab.setSelected(true);

        // Views other than the three tabs fall to the default case, which changes the selection
        // but leaves the title and content unchanged.
        switch (mSelectedTab.getId())
        {
            case R.id.inventory_tab1:
                mTvSectionTitle.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_recup_maximo","Récupération de Maximo").getValue());
                replace(R.id.frame_content, new SearchFragment());
                break;

            case R.id.inventory_tab2:
                mTvSectionTitle.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_tournee_to_do","Inventaires à réalis").getValue());
                replace(R.id.frame_content, new TodoFragment());
                break;

            case R.id.inventory_tab3:
                mTvSectionTitle.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_tournee_to_send","Inventaires à envoyer").getValue());
                replace(R.id.frame_content, new SendFragment());
                break;
            default:
                break;
        }
    }

    /**
     * Lets other code switch straight to the to-do tab through the same path as a tap.
     */
    public void showTodo()
    {
        onTabChanged(mTab2);
    }

    @Override
    protected void addListener()
    {
        // One listener serves all three tabs; onTabChanged tells them apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {onTabChanged(v);}
        };

        mTab1.setOnClickListener(onClickListener);
        mTab2.setOnClickListener(onClickListener);
        mTab3.setOnClickListener(onClickListener);
    }

    @Override
    public void onDestroyView()
    {
        // The activity may already be detached here, so the nav button set up in initComponents is
        // hidden only when it still exists.
        if(getActivity() != null)
            ((BaseFragmentActivity) getActivity()).hideNavBtnRight();

        tours=null;

        super.onDestroyView();
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {

    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {

    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Stores the translations without refreshing this screen; new values show up wherever text
        // is next looked up, such as the popup titles.
        ArrayList<Translation> translations = GetAdditionnalTraductionFileWSControl.parseTranslations(response);
        TranslationsDataHelper.getInstance(getActivity()).saveAll(translations);
    }
}
