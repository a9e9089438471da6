/*
 * Lists the stores returned by StoreTableAdapter.getErrorStores and lets the user report each one
 * by mail. Exporting a row fills a translated mail template with the login, store location, error
 * message and push token, then opens a mail app. If that succeeds, the store and its inventory
 * rows are deleted, and the list is rebuilt. Tapping a row does nothing.
 */
package com.pribedor.placeapp.activities.inventory;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.inventory.ErrorAdapter;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;
import com.urbanairship.UAirship;

public class ManagerErrorActivity extends BaseFragmentActivity {
    RecyclerView mListItems;
    ErrorAdapter mAdapter;

    @Override
    protected int initLayout() {
        return R.layout.activity_inventory_manager_error;
    }

    @Override
    protected void initComponents() {
        setNavTitle((mTATranslations.getTranslation("manage_error2","Gestion des erreurs")).getValue());

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListItems = (RecyclerView) findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(this, 1));

        // Translate the controls
        TextView tvHeader = (TextView)findViewById(R.id.tv_error_header);
        tvHeader.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_store_not_synchonised", tvHeader.getText().toString()).getValue());


        // The list is filled here once, and again after each export.
        loadData();
    }

    /**
     * Builds a new adapter from the database on every call, so rows deleted by an export are gone
     * once it reloads.
     */
    private void loadData() {

        mAdapter = new ErrorAdapter(StoreTableAdapter.getInstance(this).getErrorStores(), new ErrorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onExport(Store item, int position) {

                // open the mail app to report the synchronisation error
                Intent emailIntent;
                if ("inventory.errors@company.example" == null) {
                    emailIntent = new Intent(Intent.ACTION_SEND);
                } else {
                    emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:inventory.errors@company.example"));
                }

                // mail subject
                String mailSubjet = mTATranslations.getTranslation("max_subject_mail_report_inventory","Erreur de synchronisation à Maximo").getValue();

                // mail content
                String mailBody = mTATranslations.getTranslation("max_body_mail_report_inventory","[LOGIN] a essayé de synchroniser son inventaire du magasin [MAGASINNOM].\n\n" +
                        "Numéro de device [NUMERODEVICE]\n\nLa synchronisation a échoué. Il a eu le message suivant\n[MESSAGEMAXIMO]").getValue();

                // replace the login, store name and error message
                mailBody = mailBody.replace("[LOGIN]", String.valueOf(SharedPreferenceHelper.getInstance(ManagerErrorActivity.this).getInventoryUsername()));
                // Each placeholder is replaced wherever it occurs, and a template without it is
                // left unchanged. The login goes through String.valueOf, so a null username
                // appears as the text "null".
                mailBody = mailBody.replace("[MAGASINNOM]",item.getLocation());
                mailBody = mailBody.replace("[MESSAGEMAXIMO]",item.getErrorMessage());

                // use the push token as the device number
                if (UAirship.shared().getPushManager().getGcmToken() != null)
                    mailBody = mailBody.replace("[NUMERODEVICE]",UAirship.shared().getPushManager().getGcmToken());
                else
                    mailBody = mailBody.replace("[NUMERODEVICE]","NULL");

                // add the body and the subject
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubjet);
                emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);

                // open the mail activity
                try {
                    // The store row and its inventory rows, both keyed by location, are deleted
                    // only if startActivity does not throw, e.g. when no app handles the mail
                    // intent. On failure the store stays in the list.
                    startActivity(emailIntent);
                    StoreTableAdapter.getInstance(ManagerErrorActivity.this).remove(item.getLocation());
                    InventoryTableAdapter.getInstance(ManagerErrorActivity.this).clear(item.getLocation());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // reload the data
                loadData();
            }
        });
        mListItems.setAdapter(mAdapter);
    }
    @Override
    protected void addListener() {
    }

}
