/*
 * Hosts the intranet section: a bar of icon tabs that swaps a child fragment into one content
 * frame, plus a settings button in the navigation bar. CONFIGS is a static map of intranet
 * settings that other screens also read, such as the contact screen for its tab colours. It is
 * saved with the instance state and restored in onCreate, so it survives recreation. The config
 * values choose the icon set and decide which optional tabs are shown, and initComponents reads
 * the map directly, so it must be set by then. An OK result from the settings screen sends the app
 * to the login page, and any other result goes to the current child.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.intranet.ConfigActivity;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.Map;

public class IntranetDashboardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The selected tab view, null until the first click, which addListener triggers on Home.
     */
    private View mSelectedTab;
    private IntranetIconsHelper mIconHelper;

    /**
     * initComponents reads this without null checks, so it must be filled before this fragment's
     * views are set up.
     */
    public static Map<String, String> CONFIGS;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as Serializable, so the map's runtime type must implement that interface for the
        // save to work.
        outState.putSerializable("configs", (Serializable) CONFIGS);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overwrites CONFIGS only when a saved copy exists; on a fresh start the current static
        // value is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey("configs")) {
            CONFIGS = (Map<String, String>) savedInstanceState.getSerializable("configs");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet, container, false);
    }

    @Override
    protected void initComponents() {
        // The icon set is chosen by the "IntraIcon" config value.
        mIconHelper = IntranetIconsHelper.getInstance(CONFIGS.get("IntraIcon"));
        ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_setting_nav_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5001 is the request code that onActivityResult matches in order to open the
                // login page.
                startActivityForResult(new Intent(getActivity(), ConfigActivity.class), 5001);
            }
        });

        // Optional tabs stay visible only when their config value is exactly "true", so a missing
        // key hides them. Hidden tabs still get click listeners in addListener.
        if(!"true".equals(CONFIGS.get("IntraIsContact"))){
            getView().findViewById(R.id.tab_contact).setVisibility(View.GONE);
        }
        if(!"true".equals(CONFIGS.get("IntraIsMessage"))){
            getView().findViewById(R.id.tab_message).setVisibility(View.GONE);
        }
        if(!"true".equals(CONFIGS.get("IntraIsEvent"))){
            getView().findViewById(R.id.tab_event).setVisibility(View.GONE);
        }

        ((ImageView)getView().findViewById(R.id.tab_home)).setImageResource(mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_HOME));
        ((ImageView)getView().findViewById(R.id.tab_message)).setImageResource(mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_MESSAGE));
        ((ImageView)getView().findViewById(R.id.tab_event)).setImageResource(mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_EVENT));
        ((ImageView)getView().findViewById(R.id.tab_group)).setImageResource(mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_GROUP));
        ((ImageView)getView().findViewById(R.id.tab_contact)).setImageResource(mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_CONTACT));
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.tab_home).setOnClickListener(this);
        getView().findViewById(R.id.tab_message).setOnClickListener(this);
        getView().findViewById(R.id.tab_event).setOnClickListener(this);
        getView().findViewById(R.id.tab_group).setOnClickListener(this);
        getView().findViewById(R.id.tab_contact).setOnClickListener(this);

        //Select Home
        getView().findViewById(R.id.tab_home).performClick();
    }

    @Override
    public void onClick(View v) {
        // Each tab puts a new fragment into frm_intranet_content, but only when it is not already
        // selected, so tapping it again keeps the current child and its state.
        switch (v.getId()) {
            case R.id.tab_message:
                if (mSelectedTab != v) {
                    if(mSelectedTab!=null){
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction().replace(R.id.frm_intranet_content, new IntranetMessageFragment()).commit();
                }

                break;
            case R.id.tab_contact:
                if (mSelectedTab != v) {
                    if(mSelectedTab!=null){
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction().replace(R.id.frm_intranet_content, new IntranetContactFragment()).commit();
                }
                break;
            case R.id.tab_event:
                // The event tab is different: tapping it while the event fragment is shown toggles
                // that fragment's calendar mode and swaps the tab icon to match, instead of
                // reloading.
                Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.frm_intranet_content);
                if (currentFragment instanceof IntranetEventFragment){
                    ((IntranetEventFragment) currentFragment).setIsShowCalendar(!((IntranetEventFragment) currentFragment).isShowCalendar());
                    if(!((IntranetEventFragment) currentFragment).isShowCalendar()) {
                        ((ImageView) v).setImageResource(mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_EVENT));
                    }else{
                        ((ImageView) v).setImageResource(mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_EVENT_CALENDAR));
                    }
                }else {
                    // Otherwise it selects the tab, resets it to the plain event icon and shows a
                    // new event fragment.
                    if (mSelectedTab != null) {
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    ((ImageView) v).setImageResource(mIconHelper.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_EVENT));
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction().replace(R.id.frm_intranet_content, new IntranetEventFragment()).commit();
                }
                break;
            case R.id.tab_group:
                if (mSelectedTab != v) {
                    if(mSelectedTab != null){
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction().replace(R.id.frm_intranet_content, new IntranetGroupFragment()).commit();
                }
                break;
            case R.id.tab_home:
                if (mSelectedTab != v) {
                    if(mSelectedTab != null){
                        mSelectedTab.setSelected(false);
                    }
                    mSelectedTab = v;
                    mSelectedTab.setSelected(true);
                    getChildFragmentManager().beginTransaction().replace(R.id.frm_intranet_content, new IntranetHomeFragment()).commit();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the settings screen hides the settings button and replaces the whole
        // page with the login fragment.
        if(resultCode == Activity.RESULT_OK && requestCode == 5001) {
            ((BaseActivity) getActivity()).hideNavBtnRight();

            ((BaseFragmentActivity)getActivity()).setNewPage(new LoginFragment());
        }else {
            // Any other result, including a cancelled settings screen, is passed on to the child
            // currently in the content frame.
            Fragment f = getChildFragmentManager().findFragmentById(R.id.frm_intranet_content);
            if (f != null)
                f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
