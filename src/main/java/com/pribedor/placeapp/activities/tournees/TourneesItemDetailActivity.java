/*
 * Shows a tour and drives its two one-way state changes, begin and end. The Tour arrives as the
 * "data_detail" extra, and loadData, run on each resume, renders its fields. loadData also decides
 * which of the begin and end rows are clickable, based on the begin date (0 means not started) and
 * the end flag. Confirming begin stamps the current time, saves the tour and flags it updated in
 * the tour table, deletes the tour's old location file, seeds it with the current position when
 * one is known, and starts UpdateLocationService. Confirming end sets the end flag and an end
 * date, then saves the same way. Other rows open the tour's counters or reports, or show the line
 * and way descriptions in a simple dialog.
 */
package com.pribedor.placeapp.activities.tournees;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.services.UpdateLocationService;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TourneesItemDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    TextView mTvDescripton;
    TextView mTvFromToPk;
    TextView mTvLineCode;
    TextView mTvWayCode;
    TextView mTvBeginDate;
    TextView mTvEndDate;
    TextView mTvLinkedReport;
    TextView mTvLinkedCounter;
    ImageView mImgBegin;
    ImageView mImgEnd;

    /**
     * Never reloaded from the database. The dialogs mutate this instance and save it, so each
     * onResume redraws from memory.
     */
    Tour mTour;
    /**
     * The underscore is a literal between hours and minutes that is later replaced by the
     * translated "h", e.g. time "14_30" is shown as "14h30".
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH_mm");

    @Override
    protected int initLayout() {
        return R.layout.activity_tournees_item_detail;
    }

    @Override
    protected void initComponents() {
        // This screen and the counter and report screens it opens all use the "data_detail" key,
        // unlike the report detail screen.
        mTour = (Tour) getIntent().getSerializableExtra("data_detail");
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvDescripton = (TextView) findViewById(R.id.tv_description);
        mTvFromToPk = (TextView) findViewById(R.id.tv_begin_to_pk);
        mTvLineCode = (TextView) findViewById(R.id.tv_line_code);
        mTvWayCode = (TextView) findViewById(R.id.tv_way_code);
        mTvBeginDate = (TextView) findViewById(R.id.tv_begin_date);
        mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
        mTvLinkedReport = (TextView) findViewById(R.id.tv_linked_report);
        mTvLinkedCounter = (TextView) findViewById(R.id.tv_linked_counter);
        mImgBegin = (ImageView) findViewById(R.id.img_begin_date);
        mImgEnd = (ImageView) findViewById(R.id.img_end_date);
        //init text translation
        mTvLinkedReport.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_linked_report", mTvLinkedReport.getText().toString()).getValue());
        mTvLinkedCounter.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_linked_counter", mTvLinkedCounter.getText().toString()).getValue());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        setNavTitle(mTour.getCode());
        mTvDescripton.setText(mTour.getDescription());
        // Builds a label of the form "Du PK <begin> au PK <end>", with each word translatable and
        // each number's comma turned into a dot.
        mTvFromToPk.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_from_pk", "Du PK").getValue()+" " + MainFragment.NUMBER_FORMATTER.format(mTour.getBeginPK()).replaceAll(",", ".") +" "+ TranslationsDataHelper.getInstance(this).getTranslation("max_to_pk", "au PK").getValue()+" " + MainFragment.NUMBER_FORMATTER.format(mTour.getEndPK()).replaceAll(",", "."));
        mTvLineCode.setText(mTour.getLineCode());
        mTvWayCode.setText(mTour.getWayCode());

        // Not started: the begin row stays clickable and shows the pending icon.
        if (mTour.getBeginDate() == 0) {
            if (mTour.getEndDate() == 0) {
                //don't allow ending before the tour has begun
                findViewById(R.id.view_end_date).setEnabled(false);
            }
            mImgBegin.setImageResource(R.drawable.tourness_ic_status_detail);

        } else {
            // Started: the begin time is shown with a checked icon, and the row is disabled so the
            // begin date cannot be set again.
            mTvBeginDate.setText(mDateFormat.format(new Date(mTour.getBeginDate())).replace("_", TranslationsDataHelper.getInstance(this).getTranslation("h", "h").getValue()));
            mImgBegin.setImageResource(R.drawable.inventory_ic_checkbox_checked);
            findViewById(R.id.view_begin_date).setEnabled(false);
        }
        // The end row is enabled only when the tour is started and not ended. Once ended, it is
        // disabled and shows the checked icon and the end date.
        if (!mTour.isEnd()) {
            //if begin date is 0 the tour can't be ended
            if (mTour.getBeginDate() == 0) {
                findViewById(R.id.view_end_date).setEnabled(false);

            } else {
                findViewById(R.id.view_end_date).setEnabled(true);

            }
            mImgEnd.setImageResource(R.drawable.tourness_ic_status_detail);
        } else {
            mImgEnd.setImageResource(R.drawable.inventory_ic_checkbox_checked);
            // The end date is shown only when the end flag is set, so a stored end date without
            // the flag is not displayed.
            mTvEndDate.setText(mDateFormat.format(new Date(mTour.getEndDate())).replace("_", TranslationsDataHelper.getInstance(this).getTranslation("h", "h").getValue()));
            findViewById(R.id.view_end_date).setEnabled(false);
        }
    }

    @Override
    protected void addListener() {
        findViewById(R.id.btn_linked_counter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goto counter screen
                Intent it = new Intent(TourneesItemDetailActivity.this, CounterActivity.class);
                it.putExtra("data_detail", mTour);
                startActivity(it);
            }
        });

        findViewById(R.id.btn_linked_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to report screen
                Intent it = new Intent(TourneesItemDetailActivity.this, ReportActivity.class);
                it.putExtra("data_detail", mTour);
                startActivity(it);
            }
        });
        // Reachable only while the begin date is 0, because loadData disables this row once the
        // tour has started.
        findViewById(R.id.view_begin_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show dialog ask to begin tour
                AlertDialog.Builder builder = new AlertDialog.Builder(TourneesItemDetailActivity.this);
                builder.setMessage("Etes vous sûr de démarrer votre tournée, vous ne pourrez plus modifier cette date ?");

                builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                builder.setPositiveButton("Enregistrer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A single Calendar reading feeds both the label and the stored begin
                        // date, so the two always match.
                        Calendar calendar = Calendar.getInstance();
                        //update begin Date
                        mTvBeginDate.setText(mDateFormat.format(new Date(calendar.getTimeInMillis())).replace("_", TranslationsDataHelper.getInstance(TourneesItemDetailActivity.this).getTranslation("h", "h").getValue()));
                        mTour.setBeginDate(calendar.getTimeInMillis());
                        //update tour object into DB
                        TourTableAdapter.getInstance(TourneesItemDetailActivity.this).addOrUpdate(mTour);
                        // After the full row is saved, the tour is also flagged as updated by its
                        // code.
                        TourTableAdapter.getInstance(TourneesItemDetailActivity.this).setUpdated(mTour.getCode(), true);
                        //tour begin then delete old location tour file
                        File file = UpdateLocationService.getTourReportFile(getApplicationContext(), mTour);
                        // Deleting the file makes recorded positions start from this begin. A null
                        // or absent file is simply skipped.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        //allow end date
                        findViewById(R.id.view_end_date).setEnabled(true);
                        // The rows are toggled directly because loadData does not run again until
                        // the next resume.
                        findViewById(R.id.view_begin_date).setEnabled(false);
                        // A position is written only when a cached location exists with neither
                        // coordinate exactly 0. What gets written is a fresh
                        // Utils.getCurrentLocation result, not the cached value.
                        if (Commons.currentLocation != null && Commons.currentLocation.latitude != 0 && Commons.currentLocation.longitude != 0){
                            LatLng location = Utils.getCurrentLocation(TourneesItemDetailActivity.this);
                            UpdateLocationService.writeToFile(getApplicationContext(), mTour, location.latitude, location.longitude);
                        }
                        // The service is started only after the location file has been reset and
                        // seeded.
                        startService(new Intent(TourneesItemDetailActivity.this, UpdateLocationService.class));

                        mImgBegin.setImageResource(R.drawable.inventory_ic_checkbox_checked);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Reachable only while the tour is started and not yet ended, per loadData.
        findViewById(R.id.view_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show dialog alert if user want to finish tour
                AlertDialog.Builder builder = new AlertDialog.Builder(TourneesItemDetailActivity.this);
                builder.setMessage("\u00a0Etes vous sûr d’avoir fini votre tournée, vous ne pourrez plus modifier cette date ?");

                builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                builder.setPositiveButton("Enregistrer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Calendar calendar = Calendar.getInstance();
                        mTour.setEnd(true);
                        // An existing end date is kept, and the calendar is moved to it so the
                        // label shows the stored time rather than now. A 0 end date is replaced
                        // with the current time.
                        if (mTour.getEndDate() == 0) {
                            mTour.setEndDate(calendar.getTimeInMillis());
                        } else {
                            calendar.setTimeInMillis(mTour.getEndDate());
                        }
                        //update end Date
                        mTvEndDate.setText(mDateFormat.format(new Date(calendar.getTimeInMillis())).replace("_", TranslationsDataHelper.getInstance(TourneesItemDetailActivity.this).getTranslation("h", "h").getValue()));
                        //update tour object into DB
                        TourTableAdapter.getInstance(TourneesItemDetailActivity.this).addOrUpdate(mTour);
                        TourTableAdapter.getInstance(TourneesItemDetailActivity.this).setUpdated(mTour.getCode(), true);
                        // The end row itself is disabled by loadData on the next resume, once the
                        // end flag is true.
                        mImgEnd.setImageResource(R.drawable.inventory_ic_checkbox_checked);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // These label rows open the dialog only when a description exists. The code text views
        // below open it unconditionally.
        findViewById(R.id.tv_ligne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTour.getLineDescription()!=null)
                    showDialogValue("Ligne", mTour.getLineDescription());
            }
        });
        findViewById(R.id.tv_voie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTour.getWayDescription()!=null)
                    showDialogValue("Voie", mTour.getWayDescription());
            }
        });
        mTvLineCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogValue("Ligne", mTour.getLineDescription());
            }
        });

        mTvWayCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogValue("Voie", mTour.getWayDescription());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Shows the value with the key as the title and a translated OK button whose handler does
     * nothing beyond the default dismissal.
     */
    private void showDialogValue(String key, String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(key);
        builder.setMessage(value);
        builder.setPositiveButton(TranslationsDataHelper.getInstance(this).getTranslation("ok", "Ok").getValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
