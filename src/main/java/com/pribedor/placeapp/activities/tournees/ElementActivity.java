/*
 * Lists the elements that belong to one report of one tour. loadData runs on every resume: it
 * takes the Report and Tour from the "report_detail" and "tour_detail" extras, queries the element
 * table by the tour and report codes, and installs a fresh adapter. Tapping a row starts
 * ElementDetailActivity with the report and the tapped element. updateView then swaps between the
 * list and the no-data text according to the adapter's item count.
 */
package com.pribedor.placeapp.activities.tournees;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.tournees.ElementAdapter;
import com.pribedor.placeapp.controls.db.tournee.ElementTableAdapter;
import com.pribedor.placeapp.objects.tournee.Element;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ElementActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RecyclerView mListItems;
    private Button mBtnAddReport;
    private Button mBtnMaxLife;
    TextView mTvDescription;
    private TextView mTvRecipientCode;
    private TextView mTvPKBegin;
    private TextView mTvBeginY;
    private TextView mTvPKEnd;
    private TextView mTvEndY;
    private TextView mTvReportDate;
    private TextView mTvDomaineCode;
    private TextView mTvLineCode;
    private TextView mTvWayCode;
    private TextView mTvCaracteristique;
    private TextView mTvCretorCode;
    private TextView mTvNoData;
    private TextView mTvUrgentCode;
    private ElementAdapter mAdapter;
    private Report mReport;
    private Tour mTour;
    private ArrayList<Element> mListElement;
    private ImageView mImgReport1, mImgReport2;

    protected int initLayout() {
        return R.layout.activity_tournee_element;
    }

    protected void initComponents() {
        String backUrl = this.mTAConfigs.getConfig("PlaceBackLogo");
        this.showNavBtnLeft(backUrl, R.drawable.ic_back, (v) -> this.onBackPressed());

        this.mListItems = this.findViewById(R.id.listItem);
        this.mTvNoData = this.findViewById(R.id.tv_no_data);
        this.mTvDescription = this.findViewById(R.id.tv_description);
        // 1 is the vertical orientation constant, the same value CounterActivity passes as
        // RecyclerView.VERTICAL.
        this.mListItems.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.mListItems.addItemDecoration(new DividerDecoration(this, 1));
        TextView tvElement = this.findViewById(R.id.tv_max_element_list);
        tvElement.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_element_list", tvElement.getText().toString()).getValue());
        TextView tvMaxCode = this.findViewById(R.id.tv_max_code);
        tvMaxCode.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_code", tvMaxCode.getText().toString()).getValue());
        TextView tvPKBegin = this.findViewById(R.id.tv_max_pk_begin);
        tvPKBegin.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_pk_begin", tvPKBegin.getText().toString()).getValue());
        TextView tvPKEnd = this.findViewById(R.id.tv_max_pk_end);
        tvPKEnd.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_pk_end", tvPKEnd.getText().toString()).getValue());
    }

    protected void addListener() {
    }

    protected void onResume() {
        super.onResume();
        this.loadData();
    }

    private void loadData() {
        this.mReport = (Report) this.getIntent().getSerializableExtra("report_detail");
        this.mTour = (Tour) this.getIntent().getSerializableExtra("tour_detail");
        // A null tour or report code is sent to the query as an empty string. The report code also
        // becomes the screen title and the description fills the header text.
        this.mListElement = ElementTableAdapter.getInstance(this).getByTourAndReportCode(this.mTour.getCode() == null ? "" : this.mTour.getCode(), this.mReport.getReportCode() == null ? "" : this.mReport.getReportCode());
        this.setNavTitle(this.mReport.getReportCode());
        this.mTvDescription.setText(this.mReport.getDescription());
        // A null query result becomes an empty list for the adapter, so no rows exist. As a
        // result, the click callback, which indexes mListElement directly, runs only when that
        // field is the very list the adapter shows.
        this.mAdapter = new ElementAdapter(this.mListElement == null ? new ArrayList<>() : this.mListElement, (position) -> {
            Intent it = new Intent(this, ElementDetailActivity.class);
            it.putExtra("report_detail", this.mReport);
            // These extra keys are the ones ElementDetailActivity reads back; the tour is not
            // forwarded.
            it.putExtra("element_detail", (Serializable) this.mListElement.get(position));
            this.startActivity(it);
        });
        this.mListItems.setAdapter(this.mAdapter);
        this.updateView();
    }

    /**
     * Runs after the adapter is set, so it checks the count of the list just loaded. Any count
     * above zero shows the list, and zero or a missing adapter shows the no-data text instead.
     */
    private void updateView() {
        if (this.mAdapter != null && this.mAdapter.getItemCount() > 0) {

            this.mListItems.setVisibility(View.VISIBLE);
            this.mTvNoData.setVisibility(View.GONE);
        } else {

            this.mListItems.setVisibility(View.GONE);
            this.mTvNoData.setVisibility(View.VISIBLE);
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {

        }

    }
}
