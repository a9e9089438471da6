/*
 * Shows one gallery category. The category object arrives serialized in the launching intent under
 * "category", and its title becomes the nav title. A GalleryFragment given that category fills the
 * page, and the left nav button closes the activity.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.GalleryFragment;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.sollatra.cemacsf.R;

public class GalleryActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.activity_store;
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initComponents() {
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Requires the "category" extra to be present, since the cast value is used at once with
        // no null check.
        GalleryCategory category = (GalleryCategory)getIntent().getSerializableExtra("category");
        setNavTitle(category.getTitle());

        GalleryFragment fragment = new GalleryFragment();
        fragment.setCategory(category);
        setNewPage(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
