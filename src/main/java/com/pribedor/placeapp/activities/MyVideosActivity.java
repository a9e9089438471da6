/*
 * Shows a video list passed in by the starting intent. The "title" extra becomes the nav title,
 * and the "items" serializable extra is handed to a VideosFragment as a raw ArrayList. The back
 * button calls onBackPressed.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.VideosFragment;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class MyVideosActivity extends BaseActivity {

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

        setNavTitle(getIntent().getStringExtra("title"));

        VideosFragment fragment = new VideosFragment();
        // The raw cast leaves the element type unchecked; the elements must be what VideosFragment
        // expects.
        fragment.setVideos((ArrayList) getIntent().getSerializableExtra("items"));
        if (fragment != null) {
            setNewPage(fragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass, which in a FragmentActivity also passes results on to
        // the fragments that started requests.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
