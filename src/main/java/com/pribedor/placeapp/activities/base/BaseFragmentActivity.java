package com.pribedor.placeapp.activities.base;

/**
 * Host of the fragment screens (dashboard, modules). It adds nothing to BaseActivity: fragments
 * cast their host to it, so every activity that hosts such fragments extends it.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
