/*
 * Hosts the cart flow in one frame, R.id.frame_main, swapping between cart, checkout and
 * validation fragments through setNewPage. The KEY_BASE_FRAGMENT intent extra picks the first page
 * and also decides what back does from checkout. A broadcast with action
 * "com.pribedor.placeapp.payment" closes the screen; it is registered in onCreate and unregistered
 * in onDestroy. Web-service callbacks open a progress bar when a request starts and return to
 * checkout when creating the cart command fails.
 */
package com.pribedor.placeapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.fragments.carts.CartsFragment;
import com.pribedor.placeapp.fragments.carts.CheckoutFragment;
import com.pribedor.placeapp.fragments.carts.ValidateFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

public class CartActivity extends BaseActivity implements WebServiceCommunicatorListener {

    /**
     * The value 0 opens the cart first; any other value, or no extra, opens checkout.
     */
    public static final String KEY_BASE_FRAGMENT = "_key_base_fragment";
    public static final int BASE_FRAGMENT_CART = 0;
    public static final int BASE_FRAGMENT_CHECKOUT = 1;


    private String mSCartHeader;
    private String mSCheckoutHeader;

    /**
     * Remembers the starting page so that back from checkout either closes the screen or returns
     * to the cart.
     */
    private int baseFragment = BASE_FRAGMENT_CHECKOUT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openCart and openCheckout set the title from the header fields filled in initComponents,
        // so those must be set before this runs.
        initAction();

        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(openPaymentBroastCast, new IntentFilter("com.pribedor.placeapp.payment"));
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_store;
    }

    @Override
    protected void initComponents() {
        // The cart header comes from the "menu_cart" config, with its translation as the default.
        mSCartHeader = mTAConfigs.getConfig("menu_cart", mTATranslations.getTranslation("menu_cart", "menu_cart").getValue());
        mSCheckoutHeader = mTATranslations.getTranslation("delivery_address", "Your Address").getValue();

       String backUrl = mTAConfigs.getConfig("PlaceBackLogo");

        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void addListener() {

    }

    private void initAction() {

        baseFragment = getIntent().getIntExtra(KEY_BASE_FRAGMENT, BASE_FRAGMENT_CHECKOUT);
        switch (baseFragment) {
            case BASE_FRAGMENT_CART:
                openCart();
                break;
            default:
                openCheckout();
                break;
        }
    }

    /**
     * When checkout is already in the frame only the title changes; otherwise a new fragment
     * replaces the page. openValidate and openCart follow the same rule.
     */
    public void openCheckout() {
        setNavTitle(mSCheckoutHeader);
        Fragment frm = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (frm != null && (frm instanceof CheckoutFragment)) {
            CheckoutFragment checkoutFragment = (CheckoutFragment) frm;
        }
        else {
            CheckoutFragment checkoutFragment = new CheckoutFragment();
            if (checkoutFragment != null) {
                this.setNewPage(checkoutFragment);
            }
        }
    }
    public void openValidate() {
        // This title is a fixed French string, not taken from translations.
        setNavTitle("R\u00e9capitulatif");
        Fragment frm = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (frm != null && (frm instanceof ValidateFragment)) {
            ValidateFragment checkoutFragment = (ValidateFragment) frm;
        }
        else {
            ValidateFragment checkoutFragment = new ValidateFragment();
            if (checkoutFragment != null) {
                this.setNewPage(checkoutFragment);
            }
        }
    }


    public void openCart() {
        setNavTitle(mSCartHeader);
        Fragment frm = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (frm != null && (frm instanceof CartsFragment)) {
            CartsFragment cartsFragment = (CartsFragment) frm;
        }
        else {
            CartsFragment cartsFragment = new CartsFragment();
            if (cartsFragment != null) {
                this.setNewPage(cartsFragment);
            }
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back goes from validation to checkout, and from checkout it either closes the screen or
        // returns to the cart, as baseFragment says. Any other page closes the screen.
        Fragment frm = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (frm != null && frm instanceof ValidateFragment) {
            openCheckout();
        }
        else if (frm != null && frm instanceof CheckoutFragment) {
            if (baseFragment == BASE_FRAGMENT_CHECKOUT) {
                finish();
            }
            else {
                openCart();
            }
        }

        else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including the payment broadcast, plays the slide-out animation.
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }


    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        if (!isFinishing()) {
            openProgressBar(null);
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // Only a CREATE_CART_COMMAND error returns to checkout; other errors are ignored here.
        if (!isFinishing() && flag == WebServiceCommunicator.WebServiceFlag.CREATE_CART_COMMAND) {
            openCheckout();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        if (!isFinishing()) {
        }
    }

    /**
     * Closes the screen on any matching broadcast, whatever its extras hold.
     */
    private BroadcastReceiver openPaymentBroastCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(openPaymentBroastCast);
        super.onDestroy();
    }
}
