/*
 * Shows one report read-only. The Report and Tour arrive as serializable intent extras, and
 * initComponents binds the views and translates the static labels. On each resume the report is
 * re-read from the local database by its local id, and loadData then fills every field and up to
 * two photos. The element and life actions forward both objects to further screens. The add action
 * replaces this screen with the add-report form for the same tour, and it stays disabled while the
 * tour's begin date is 0.
 */
package com.pribedor.placeapp.activities.tournees;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This activity is used to show detail of Report object
 */

public class ReportDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView mTvLineCode;
    private TextView mTvWayCode;
    private TextView mTvPKBegin;
    private TextView mTvPKEnd;
    private TextView mTvBeginY;
    private TextView mTvEndY;
    private TextView mTvDescription;
    private TextView mTvCaracteristique;
    private TextView mTvCretorCode;
    private TextView mTvRecipientCode;
    private TextView mTvDomaineCode;
    private TextView mTvUrgentCode;
    private TextView mTvReportDate;
    private ImageView mImgReport1;
    private ImageView mImgReport2;

    private Button mBtnMaxLife;
    private Button mBtnAddReport;

    /**
     * Starts as the intent extra and is replaced by the database copy on every onResume, so the
     * extras forwarded to other screens carry whichever copy is current.
     */
    Report mReport;
    Tour mTour;
    /**
     * Renders a millisecond timestamp as day/month/year followed by 24-hour hours and minutes,
     * using the default locale.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @Override
    protected int initLayout() {
        return R.layout.activity_tournees_report_detail;
    }

    @Override
    protected void initComponents() {
        // These extra keys must match what the caller put, and the same keys are reused when
        // forwarding to the element and life screens.
        mReport = (Report) getIntent().getSerializableExtra("report_detail");
        mTour = (Tour) getIntent().getSerializableExtra("tour_detail");
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mBtnMaxLife= (Button) findViewById(R.id.btn_max_life);
        mBtnAddReport= (Button) findViewById(R.id.btn_add_report);

        mTvLineCode = (TextView) findViewById(R.id.tv_line_code);
        mTvWayCode = (TextView) findViewById(R.id.tv_way_code);
        mTvPKBegin = (TextView) findViewById(R.id.tv_pk_begin_value);
        mTvPKEnd = (TextView) findViewById(R.id.tv_pk_end_value);
        mTvBeginY = (TextView) findViewById(R.id.tv_begin_y);
        mTvEndY = (TextView) findViewById(R.id.tv_end_y);
        mTvCaracteristique = (TextView) findViewById(R.id.tv_caracteristique);
        mTvCretorCode = (TextView) findViewById(R.id.tv_creator_code);
        mTvRecipientCode = (TextView) findViewById(R.id.tv_recipient_code);
        mTvDomaineCode = (TextView) findViewById(R.id.tv_domaine_code);
        mTvUrgentCode = (TextView) findViewById(R.id.tv_urgent_code);
        mTvReportDate = (TextView) findViewById(R.id.tv_report_date);

        mImgReport1 = (ImageView) findViewById(R.id.img_report_1);
        mImgReport2 = (ImageView) findViewById(R.id.img_report_2);

        //init text translations
        mBtnMaxLife.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_life", mBtnMaxLife.getText().toString()).getValue());
        // Each label passes its current layout text as the fallback, so a key with no translation
        // keeps the text from the layout.
        mBtnAddReport.setText(TranslationsDataHelper.getInstance(this).getTranslation("add_report", mBtnAddReport.getText().toString()).getValue());
        // A begin date of 0 means the tour has not been started on the tour detail screen, and
        // reports cannot be added until it has.
        if (mTour.getBeginDate() == 0){
            mBtnAddReport.setEnabled(false);
        }

        TextView tvFilterMaxLine = (TextView) findViewById(R.id.tv_max_line);
        tvFilterMaxLine.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_line", tvFilterMaxLine.getText().toString()).getValue());

        TextView tvFilterMaxWay = (TextView) findViewById(R.id.tv_max_way);
        tvFilterMaxWay.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_way", tvFilterMaxWay.getText().toString()).getValue());

        TextView tvPKBegin = (TextView) findViewById(R.id.tv_pk_begin);
        tvPKBegin.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_pk_begin", tvPKBegin.getText().toString()).getValue());

        TextView tvPKEnd = (TextView) findViewById(R.id.tv_pk_end);
        tvPKEnd.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_pk_end", tvPKEnd.getText().toString()).getValue());

        TextView tvPKCaracteristique = (TextView) findViewById(R.id.tv_max_caracteristique);
        tvPKCaracteristique.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_caracteristique", tvPKCaracteristique.getText().toString()).getValue());

        TextView tvPKElement = (TextView) findViewById(R.id.tv_element);
        tvPKElement.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_elements", tvPKElement.getText().toString()).getValue());

    }

    @Override
    protected void onResume() {
        super.onResume();
        //reload Report object when it changes
        mReport = ReportTableAdapter.getInstance(getApplicationContext()).getByLocalId(mReport.getLocalId());
        // mReport.getLocalId() dereferences the report from the intent, so that extra is required.
        // Reloading on every resume makes the screen show what the database holds when the user
        // returns from a screen opened here.
        loadData();
    }

    private void loadData() {
        setNavTitle(mReport.getReportCode());
        mTvLineCode.setText(mReport.getLineCode());
        mTvWayCode.setText(mReport.getWayCode());
        // The formatter may use a comma as the decimal separator depending on locale, and
        // replaceAll turns it into a dot, e.g. "12,5" becomes "12.5".
        mTvPKBegin.setText(MainFragment.NUMBER_FORMATTER.format(mReport.getBeginPK()).replaceAll(",", "."));
        mTvPKEnd.setText(MainFragment.NUMBER_FORMATTER.format(mReport.getEndPK()).replaceAll(",", "."));
        // A null Y is shown as "0" after the translated label, e.g. "Y: 0" when the max_y key
        // falls back to "Y:".
        mTvBeginY.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_y", "Y:").getValue() + " " + (mReport.getBeginY() == null ? "0" : mReport.getBeginY()));
        mTvEndY.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_y", "Y:").getValue() + " " + (mReport.getEndY() == null ? "0" : mReport.getEndY()));
        mTvDescription.setText(mReport.getDescription());
        mTvCaracteristique.setText(mReport.getLongDescription());
        mTvCretorCode.setText(mReport.getCreateCode());
        mTvRecipientCode.setText(mReport.getReceptionCode());
        mTvDomaineCode.setText(mReport.getDomainCode());
        mTvUrgentCode.setText(mReport.getUrgentCode());
        // The report date is treated as epoch milliseconds.
        mTvReportDate.setText(mDateFormat.format(new Date(mReport.getReportDate())));

        // Picasso loads the file asynchronously and shows the default drawable if it cannot be
        // read. A null path skips the load, leaving whatever the ImageView already shows.
        if (mReport.getPicture1Path() != null)
            Picasso.with(this).load(new File(mReport.getPicture1Path())).error(R.drawable.tourness_ic_image_default).into(mImgReport1);

        if (mReport.getPicture2Path() != null)
            Picasso.with(this).load(new File(mReport.getPicture2Path())).error(R.drawable.tourness_ic_image_default).into(mImgReport2);

    }


    @Override
    protected void addListener() {
        findViewById(R.id.view_element).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go to Element screen
                Intent it = new Intent(ReportDetailActivity.this, ElementActivity.class);
                it.putExtra("report_detail", mReport);
                it.putExtra("tour_detail", mTour);
                startActivity(it);
            }
        });

        mBtnMaxLife.setOnClickListener(this);
        mBtnAddReport.setOnClickListener(this);
    }

    /**
     * Both buttons register this activity as their listener, so dispatch is by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_report:
                //go to report add screen
                // 1. only need to finish current report screen
                finish();
                // 2. start to add report screen
                Intent itAddReport= new Intent(this, AddReportActivity.class);
                // Only the tour is forwarded. finish() was called first, so backing out of the add
                // screen returns to whatever lies beneath this report screen rather than to it.
                itAddReport.putExtra("tour_detail", mTour);
                startActivity(itAddReport);
                break;

            case R.id.btn_max_life:
                //go to card life
                Intent itLife= new Intent(this, CardLifeActivity.class);
                // The life screen receives the same pair of extras, under the same keys, as the
                // element screen.
                itLife.putExtra("report_detail", mReport);
                itLife.putExtra("tour_detail", mTour);
                startActivity(itLife);
                break;
        }
    }
}
