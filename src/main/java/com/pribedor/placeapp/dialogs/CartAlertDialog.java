/*
 * Shows a titleless dialog after an item is added to the cart, offering three choices: continue
 * shopping, edit the cart, or check out. onCreate builds the dialog in a fixed order. Views are
 * looked up first, then given translated labels and click handlers, then recoloured from
 * configuration, so setDynamicColor depends on both earlier steps. Each button closes the dialog:
 * checkout also opens CartActivity, edit sends a broadcast, and continue may finish the calling
 * activity.
 */
package com.pribedor.placeapp.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

public class CartAlertDialog extends Dialog implements android.view.View.OnClickListener{
    
    /** visual tree components **/
    private Button mBtnContinue, mBtnEdit, mBtnCheckout;
    
    private TextView mTvTitle;
    
    /**
     * Kept so clicks can finish the calling activity or send broadcasts through it.
     */
    private Activity mActivity;
    
    private TranslationsDataHelper mTATranslation;
    
    private ConfigsDataHelper mTAConfigs;

    public CartAlertDialog(Activity context) {
        super(context);
        mActivity = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_cart_alert);
        
        initUI();
        initAction();
        setDynamicColor();
    }
    
    private void initUI() {
        mBtnContinue = (Button) findViewById(R.id.btn_continue);
        mBtnEdit = (Button) findViewById(R.id.btn_edit);
        mBtnCheckout = (Button) findViewById(R.id.btn_checkout);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }
    
    private void initAction() {
        // Both helpers are obtained through getInstance with the dialog's context; each label
        // lookup is keyed by the first argument, with an English text as the second.
        mTATranslation = TranslationsDataHelper.getInstance(getContext());
        mTAConfigs = ConfigsDataHelper.getInstance(getContext());
        
        mBtnContinue.setText(mTATranslation.getTranslation("continue_shopping", "Continue shopping").getValue());
        mBtnEdit.setText(mTATranslation.getTranslation("edit_cart", "Edit your cart").getValue());
        mBtnCheckout.setText(mTATranslation.getTranslation("proceed_checkout", "Proceed to checkout").getValue());
        mTvTitle.setText(mTATranslation.getTranslation("item_add", "1 item added to Cart").getValue());

        mBtnContinue.setOnClickListener(this);
        mBtnEdit.setOnClickListener(this);
        mBtnCheckout.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void setDynamicColor() {
        String tmpColor;
        int color;
        
        // Colour settings are stored as hex without the '#', so a value such as 1E88E5 becomes
        // #1E88E5; Color.parseColor throws IllegalArgumentException on text it cannot parse.
        tmpColor = mTAConfigs.getConfig("color_nav", null);
        if(tmpColor != null) {
            color = Color.parseColor("#"+tmpColor);
            findViewById(R.id.ln_cart_alert_bg).setBackgroundColor(color);
        }
        
        // This lookup uses the one-argument getConfig; a null result leaves the default text
        // colours.
        tmpColor = mTAConfigs.getConfig("color_nav_text");
        if(tmpColor != null) {
            color = Color.parseColor("#"+tmpColor);
            mTvTitle.setTextColor(color);
            mBtnContinue.setTextColor(color);
            mBtnCheckout.setTextColor(color);
            mBtnEdit.setTextColor(color);
        }
        
        tmpColor = mTAConfigs.getConfig("color_active", null);
        if(tmpColor != null) {
            color = Color.parseColor("#"+tmpColor);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable;
            // this check is why NewApi is suppressed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBtnContinue.setBackground(Utils.generateStalistButton(color));
                mBtnCheckout.setBackground(Utils.generateStalistButton(color));
                mBtnEdit.setBackground(Utils.generateStalistButton(color));
            } else {
                mBtnContinue.setBackgroundDrawable(Utils.generateStalistButton(color));
                mBtnCheckout.setBackgroundDrawable(Utils.generateStalistButton(color));
                mBtnEdit.setBackgroundDrawable(Utils.generateStalistButton(color));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mBtnContinue) {
            dismiss();
            // Continue shopping also closes the calling detail activity, returning to the screen
            // beneath it; the main screen stays.
            if (!(mActivity instanceof DashboardFragmentActivity))
                mActivity.finish();
        } else if(v == mBtnCheckout) {
            // Starts CartActivity through the dialog's context, with _key_base_fragment set to 1,
            // and then closes the dialog.
            Intent i = new Intent(getContext(), CartActivity.class);
            i.putExtra("_key_base_fragment", 1);
            getContext().startActivity(i);
            dismiss();
        } else if(v == mBtnEdit) {
            // The dialog only sends the com.pribedor.placeapp.viewCards broadcast through the
            // activity and then closes; any reaction happens in whichever receiver listens for it.
            mActivity.sendBroadcast(new Intent("com.pribedor.placeapp.viewCards"));
            dismiss();
        }
    }
    
}
