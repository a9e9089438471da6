/*
 * Lists the tours whose synchronisation failed and lets the user report each one by mail. loadData
 * reads the failed tours from TourTableAdapter and installs a new ErrorAdapter. The adapter's
 * export callback builds the mail from a translated subject and body template, attaches the tour's
 * log file when it exists, and starts the mail app. It then deletes the tour from the table and
 * calls loadData again, so the list shrinks by one.
 */
package com.pribedor.placeapp.activities.tournees;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.tournees.ErrorAdapter;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;
import com.urbanairship.UAirship;

import java.io.File;

public class ManagerErrorActivity extends BaseFragmentActivity {

    RecyclerView mListItems;
    /**
     * Replaced by a new instance on every loadData call, so it always matches the latest database
     * read.
     */
    ErrorAdapter mAdapter;

    @Override
    protected int initLayout() {
        return R.layout.activity_tournee_manager_error;
    }

    @Override
    protected void initComponents() {
        // The string in each getTranslation call is the text used when no translation exists for
        // the key.
        setNavTitle(mTATranslations.getTranslation("manage_error2", "Gestion des erreurs").getValue());
        String backurl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backurl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mListItems = (RecyclerView) findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(this, 1));

        TextView mTvHeader = (TextView) findViewById(R.id.tv_error_header);
        // The header's layout text is the fallback, so the layout keeps its wording when the key
        // has no translation.
        mTvHeader.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_tournee_not_synchonised", mTvHeader.getText().toString()).getValue());

        loadData();
    }

    @Override
    protected void addListener() {
    }

    /**
     * Each call queries the database again and swaps in a new adapter instead of notifying the old
     * one, so rows deleted by an export disappear.
     */
    public void loadData() {
        mListItems.setAdapter(mAdapter = new ErrorAdapter(TourTableAdapter.getInstance(this).getErrorTours(), new ErrorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onExport(Tour tour, int position) {
                Intent exportTour = null;
                if ("reports@maintenance.example" == null) {
                    exportTour = new Intent(Intent.ACTION_SEND);
                } else {
                    exportTour = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:reports@maintenance.example"));
                }

                // The body template holds the placeholders [LOGIN], [CODETOURNEE], [ID] and
                // [MESSAGEMAXIMO], which are filled in below; a translated template that drops one
                // simply leaves that value out.
                String subject = mTATranslations.getTranslation("max_subject_mail_report_tournee", "Erreur de synchronisation à Maximo").getValue();
                String body = mTATranslations.getTranslation("max_body_mail_report_tournee", "[LOGIN] a essayé de synchroniser cette tournée [CODETOURNEE]. Identifiant du téléphone [ID] La synchronisation a échoué. Il a eu le message suivant [MESSAGEMAXIMO] Vous trouverez ci-joint le fichier d’export.").getValue();

                body = body.replace("[LOGIN]", SharedPreferenceHelper.getInstance(ManagerErrorActivity.this).getTourneeUsername());
                body = body.replace("[CODETOURNEE]", tour.getCode());
                body = body.replace("[MESSAGEMAXIMO]", tour.getError());
                // A missing push token is written as the literal text NULL so the placeholder
                // never stays in the body.
                body = body.replace("[ID]", UAirship.shared().getPushManager().getGcmToken() == null ? "NULL" :
                        UAirship.shared().getPushManager().getGcmToken());


                // The log is looked up as tournee-log/<tour code>.log under external storage; for
                // a tour coded T12 that is tournee-log/T12.log.
                File toAttach = new File(Environment.getExternalStorageDirectory(), "tournee-log");
                File toAttach2 = new File(toAttach, tour.getCode() + ".log");
                if (toAttach2.exists()) {
                    // The FileProvider authority is the package name plus ".fileprovider", so the
                    // mail app gets a content URI instead of a raw file path.
                    Uri log = FileProvider.getUriForFile(ManagerErrorActivity.this, getPackageName() + ".fileprovider", toAttach2);
                    exportTour.putExtra(Intent.EXTRA_STREAM, log);
                    exportTour.setClipData(ClipData.newRawUri(null, log)); // lets the mail app read it
                    // Without the grant flag the receiving app could not open the content URI.
                    exportTour.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                exportTour.putExtra(Intent.EXTRA_SUBJECT, subject);
                exportTour.putExtra(Intent.EXTRA_TEXT, body);
                // The tour is deleted once the mail app has opened; it leaves the error list even
                // if the user never sends the mail.
                try {
                    startActivity(exportTour);
                    // This runs only if startActivity did not throw, for example with
                    // ActivityNotFoundException when no app handles the mail; the tour then stays
                    // in the list.
                    TourTableAdapter.getInstance(ManagerErrorActivity.this).remove(tour.getCode());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs in every case, after a successful send hand-off or after a failure.
                loadData();
            }
        }));

    }
}
