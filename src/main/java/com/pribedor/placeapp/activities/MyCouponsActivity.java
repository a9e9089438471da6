/*
 * Shows a coupon list passed in by the starting intent. The title comes from the "title" extra.
 * The "items" serializable extra is handed to a CouponsFragment as a raw ArrayList, and the back
 * button calls onBackPressed.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.CouponsFragment;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class MyCouponsActivity extends BaseActivity {

    @Override
    protected void addListener() {
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_store;
    }

    @Override
    protected void initComponents() {

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A missing "title" extra gives a null title.
        setNavTitle(getIntent().getStringExtra("title"));

        CouponsFragment fragment = new CouponsFragment();
        // The raw cast makes this compile without checking the element type; the elements must be
        // what CouponsFragment expects.
        fragment.setCoupons((ArrayList) getIntent().getSerializableExtra("items"));
        if (fragment != null) {
            setNewPage(fragment);
        }
    }
}
