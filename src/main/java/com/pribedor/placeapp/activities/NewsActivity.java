/*
 * Shows the news page: a back button, a configurable title and a NewsFragment set to the NEWS
 * list.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.NewsFragment;
import com.sollatra.cemacsf.R;

public class NewsActivity extends BaseActivity {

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

        // The "TabNews" config wins. Failing that, the "menu_news" translation is used, whose own
        // fallback is the key text itself.
        setNavTitle(mTAConfigs.getConfig("TabNews", mTATranslations.getTranslation("menu_news", "menu_news").getValue()));

        NewsFragment fragment = new NewsFragment();
        // NewsFragment.NEWS picks which list the fragment loads.
        fragment.setNewsList(NewsFragment.NEWS);
        setNewPage(fragment);
    }
}
