/*
 * Hosts a GroupEventFragment that lists the events passed in the Intent's "items" extra. The
 * screen title is the caller's "title" extra, and the back button in the nav bar calls
 * onBackPressed.
 */
package com.pribedor.placeapp.activities.intranet;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.intranet.GroupEventFragment;
import com.sollatra.cemacsf.R;

import java.util.List;

public class EventListActivity extends BaseActivity {
    @Override
    protected int initLayout() {
        return R.layout.activity_store;
    }

    @Override
    protected void initComponents() {
        String logo = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(logo, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        setNavTitle(getIntent().getStringExtra("title"));
        
        GroupEventFragment fragment = new GroupEventFragment();
        fragment.setEvents((List) getIntent().getSerializableExtra("items"));
        setNewPage(fragment);
    }

    @Override
    protected void addListener() {
        
    }
}
