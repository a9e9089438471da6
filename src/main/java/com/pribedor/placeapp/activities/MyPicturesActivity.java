/*
 * Shows a picture gallery passed in by the starting intent. The "title" extra becomes the nav
 * title. The "pictures" serializable extra and the "position" int extra go to a GalleryFragment.
 * The back button calls onBackPressed.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.GalleryFragment;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class MyPicturesActivity extends BaseActivity {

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

        GalleryFragment fragment = new GalleryFragment();
        // position defaults to 0, the first picture, when the extra is absent; the raw cast leaves
        // element types unchecked.
        fragment.setLstGallery((ArrayList) getIntent().getSerializableExtra("pictures"), getIntent().getIntExtra("position", 0));
        if (fragment != null) {
            setNewPage(fragment);
        }
    }
}
