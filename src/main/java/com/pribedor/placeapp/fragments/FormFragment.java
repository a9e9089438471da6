/*
 * Hosts a two-page ViewPager of form screens, with the new form on page 0 and saved forms on page
 * 1, plus two tab labels whose colors follow the selected page. initComponents registers a
 * broadcast receiver, reads the colors and labels, and attaches FormPagerAdapter; addListener
 * links page swipes and tab taps. A badge on the my-form tab shows the number of saved forms and
 * is refreshed on resume and whenever the removed-form broadcast arrives. Activity and permission
 * results are forwarded to the fragment on the current page.
 */
package com.pribedor.placeapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.controls.db.FormsSaveTableAdapter;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class FormFragment extends BaseFragment {

    private ViewPager mPager;

    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslation;

    private int mSelectedBackgroundColor, mNormalBackgroundColor;
    private int mSelectedTextColor, mNormalTextColor;

    private TextView mTabMyForm, mTabNewForm;
    private TextView mTvMyFormNotificationCount;

    /**
     * Refreshes the saved-form badge on each broadcast. It is registered in initComponents and
     * unregistered in onDestroyView, and those two calls must stay paired, because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private BroadcastReceiver mBroadcastRemovedForm = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNumber();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_form, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadData(false);
    }

    public void loadData(boolean isReLoad) {

    }

    @Override
    protected void initComponents() {
        getActivity().registerReceiver(mBroadcastRemovedForm, new IntentFilter("com.sollatra.cemacsf.REMOVED_LOCAL_FORM"));

        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mTATranslation = TranslationsDataHelper.getInstance(getActivity());

        mTvMyFormNotificationCount = ((TextView) getView().findViewById(R.id.tv_myform_notification_count));

        mPager = (ViewPager) getView().findViewById(R.id.viewpager);

        mTabMyForm = (TextView) getView().findViewById(R.id.tab_my_form);
        mTabMyForm.setText(mTATranslation.getTranslation("my_form", "My Form").getValue());
        mTabNewForm = (TextView) getView().findViewById(R.id.tab_new_form);
        mTabNewForm.setText(mTATranslation.getTranslation("new_form", "New Form").getValue());


        // Colors are config hex strings without a leading hash, and parseColor throws
        // IllegalArgumentException on a malformed value. Selected and normal text use the same
        // key, so with the defaults only the background differs: #323232 against #d4d4d4, both
        // with white text.
        mSelectedBackgroundColor = Color.parseColor("#" + mTAConfigs.getConfig("color_nav", "323232"));
        mSelectedTextColor = Color.parseColor("#" + mTAConfigs.getConfig("color_nav_text", "ffffff"));

        mNormalTextColor = Color.parseColor("#" + mTAConfigs.getConfig("color_nav_text", "ffffff"));
        mNormalBackgroundColor = Color.parseColor("#" + mTAConfigs.getConfig("color_active", "d4d4d4"));

        mPager.setAdapter(new FormPagerAdapter(getChildFragmentManager()));

        changeTab(0);
    }

    /**
     * Position 0 (new form) gives the new-form tab the selected colors and the my-form tab the
     * normal ones; any other position does the reverse.
     */
    private void changeTab(int position) {
        if (position == 0) {
            mTabMyForm.setTextColor(mNormalTextColor);
            ((View) mTabMyForm.getParent()).setBackgroundColor(mNormalBackgroundColor);

            mTabNewForm.setTextColor(mSelectedTextColor);
            ((View) mTabNewForm.getParent()).setBackgroundColor(mSelectedBackgroundColor);
        } else {
            mTabMyForm.setTextColor(mSelectedTextColor);
            ((View) mTabMyForm.getParent()).setBackgroundColor(mSelectedBackgroundColor);

            mTabNewForm.setTextColor(mNormalTextColor);
            ((View) mTabNewForm.getParent()).setBackgroundColor(mNormalBackgroundColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateNumber();
    }

    public void updateNumber() {
        // Queries the database on each call; a count of zero hides the badge instead of showing 0.
        int count = new FormsSaveTableAdapter(getActivity()).getSavedFormCount();

        if (count == 0) {
            mTvMyFormNotificationCount.setVisibility(View.GONE);
        } else {
            mTvMyFormNotificationCount.setVisibility(View.VISIBLE);
            mTvMyFormNotificationCount.setText(String.valueOf(count));
        }

    }

    @Override
    protected void addListener() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

        ((View) mTabMyForm.getParent()).setOnClickListener(new View.OnClickListener() {
            // Tab taps follow the adapter order: my-form goes to page 1 and new-form to page 0.
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(1);
            }
        });

        ((View) mTabNewForm.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver added in initComponents before the view is torn down.
        getActivity().unregisterReceiver(mBroadcastRemovedForm);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment instance on the current page, taken from the adapter's list, receives the
        // result directly, so only the visible page sees it.
        super.onActivityResult(requestCode, resultCode, data);

        ((FormPagerAdapter) mPager.getAdapter()).getItem(mPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ((FormPagerAdapter) mPager.getAdapter()).getItem(mPager.getCurrentItem()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class FormPagerAdapter extends FragmentPagerAdapter {

        /**
         * The list order defines the page positions that changeTab and the tab click handlers rely
         * on.
         */
        private List<Fragment> mFragments;

        public FormPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments = new ArrayList<>();
            mFragments.add(new FormNewFormFragment());
            mFragments.add(new FormMyFormFragment());
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same stored instance each time rather than creating a new fragment,
            // which the result forwarding above depends on.
            return mFragments.get(position);
        }
    }
}
