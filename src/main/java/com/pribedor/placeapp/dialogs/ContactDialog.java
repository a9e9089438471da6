/*
 * Shows one contact's title, name and address in a titleless dialog with action buttons. Only two
 * actions are active. The call button appears when the contact has a non-empty phone number and
 * opens the dialer. The map button offers a choice between the in-app map screen and an external
 * navigation app. The email, website, Facebook and Twitter buttons are always hidden.
 */
package com.pribedor.placeapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

public class ContactDialog extends Dialog {
    
    /** visual tree components **/
    TextView tvTitle;
    TextView tvName;
    TextView tvAddress;
    
    View btnCall;
    View btnEmail;
    View btnMaps;
    View btnWebsite;
    View btnFacebook;
    View btnTwitter;
    
    private Activity mActivity;
    /**
     * The contact's fields are read again inside each click handler, so they reflect the object at
     * click time.
     */
    private MyContact mContact;

    private TranslationsDataHelper mTATranslation;

    private ConfigsDataHelper mTAConfigs;
    
    public ContactDialog(Activity context, MyContact contact) {
        super(context);
        mActivity = context;
        mContact = contact;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must precede setContentView, as window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nearme);
        
        initAction();
    }
    
    @SuppressWarnings("deprecation")
    private void initAction() {
        mTATranslation = TranslationsDataHelper.getInstance(mActivity);
        mTAConfigs = ConfigsDataHelper.getInstance(mActivity);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        
        btnCall = findViewById(R.id.btn_call);
        btnEmail = findViewById(R.id.btn_email);
        btnMaps = findViewById(R.id.btn_map);
        btnWebsite = findViewById(R.id.btn_website);
        btnFacebook = findViewById(R.id.btn_facebook);
        btnTwitter = findViewById(R.id.btn_twitter);
        
        // mContact must be non-null here; its title, name and address go straight into the views.
        tvTitle.setText(mContact.getTitle());
        tvName.setText(mContact.getName());
        tvAddress.setText(mContact.getAddress());
        // A null number and an empty string both hide the call button, so a contact without a
        // number shows no dial action.
        if(mContact.getTel() == null || mContact.getTel().length()<=0) {
            btnCall.setVisibility(View.GONE);
        } else {
            btnCall.setVisibility(View.VISIBLE);
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only pre-fills the dialer and does not place the call, so no
                    // call permission is required; if no activity can be started, the exception is
                    // caught and nothing is shown.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+mContact.getTel()));
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }
        btnEmail.setVisibility(View.GONE);
        btnMaps.setVisibility(View.VISIBLE);
        btnMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });
        btnWebsite.setVisibility(View.GONE);
        
        btnFacebook.setVisibility(View.GONE);
        
        btnTwitter.setVisibility(View.GONE);
    }

    private void showMap() {
        TranslationsDataHelper taTranslation = TranslationsDataHelper.getInstance(getContext());
        // The positive button opens the in-app map and the negative one opens external navigation.
        // The prompt text is a fixed French string, while the button labels come from translations
        // with French texts as the second argument.
        new AlertDialog.Builder(getContext())
        .setMessage("Choisissez")
        .setPositiveButton(taTranslation.getTranslation("road_1", "Afficher la carte").getValue(), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The map screen receives the contact's address and title as extras under the keys
                // "address" and "title".
                Intent i = new Intent(getContext(), MapDirectionFragmentActivity.class);
                i.putExtra("address", mContact.getAddress());
                i.putExtra("title", mContact.getTitle());
                getContext().startActivity(i);
            }
        })
        .setNegativeButton(taTranslation.getTranslation("road_2", "Navigateur GPS").getValue(), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The address is appended as is to a google.navigation: URI; if no app handles
                    // it, startActivity throws and a toast is shown instead.
                    Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("google.navigation:q="+mContact.getAddress()));
                    getContext().startActivity(i);
                } catch (Exception e) {
                    MessageManager.showToast(getContext(), "Can't open navigation app!");
                }
            }
        })
        .show();
    }

    /**
     * Opens BrowserActivity with the URL and title passed as the _url and _title extras.
     */
    private void openBrowser(String title, String url) {
        Intent intent = new Intent(getContext(), BrowserActivity.class);
        intent.putExtra("_url", url);
        intent.putExtra("_title", title);
        getContext().startActivity(intent);
    }
    
    
}
