/*
 * Activity that returns 0 as its layout id and leaves its setup and listener hooks empty.
 */
package com.pribedor.placeapp.activities.crmclient;

import com.pribedor.placeapp.activities.base.BaseActivity;

public class MainActivity extends BaseActivity {
    @Override
    protected int initLayout() {
        return 0;
    }

    @Override
    protected void initComponents() {

    }

    @Override
    protected void addListener() {

    }
}
