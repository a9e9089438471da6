/*
 * Shows the life entries stored for one report and opens AddCardLifeActivity to add another. The
 * report and tour come from the "report_detail" and "tour_detail" intent extras. The list is
 * reloaded from CardLifeTableAdapter in onResume, so entries added on the next screen appear on
 * return. Tapping an entry opens a dialog with its long description.
 */
package com.pribedor.placeapp.activities.tournees;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.tournees.LifeAdapter;
import com.pribedor.placeapp.controls.db.tournee.CardLifeTableAdapter;
import com.pribedor.placeapp.objects.tournee.CardLife;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Lists the life entries ("vie des fiches") of a report.
 */
public class CardLifeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RecyclerView mListItems;
	private TextView mTvNoData, mTvDescription, mTvLineCode;
    private Button mBtnAddLife;
    private Report mReport;
	private LifeAdapter mAdapter;
	private ArrayList<CardLife> mListCardLife;
	private Tour mTour;

    @Override
    protected int initLayout() {
        return R.layout.activity_tournee_life;
    }

    @Override
    protected void initComponents() {
        // Both extras are used without a null check, so the launching screen has to supply them.
        mReport = (Report) getIntent().getSerializableExtra("report_detail");
        mTour = (Tour) getIntent().getSerializableExtra("tour_detail");
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mListItems = (RecyclerView) findViewById(R.id.listItem);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
        mBtnAddLife = (Button) findViewById(R.id.btn_add_life);
        // entries can only be added once the tour has started
        if(mTour.getBeginDate() == 0)
            mBtnAddLife.setEnabled(false);
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mListItems.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(this, LinearLayout.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * A null result from the table is replaced by an empty list for the adapter, so the empty view
     * shows instead of the list. The click handler indexes mListCardLife directly; it is only
     * reachable when rows exist, which means that list is non-null.
     */
    private void loadData() {
        mListCardLife = CardLifeTableAdapter.getInstance(this).getAll(mReport.getLocalId());
        setNavTitle(mReport.getReportCode());
        mTvDescription.setText(mReport.getDescription());

        mListItems.setAdapter(mAdapter = new LifeAdapter(mListCardLife != null ? mListCardLife : new ArrayList<CardLife>(), new LifeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            	showDialogValue("Caractéristique", mListCardLife.get(position).getLongDescription());
            }
        }));
        updateView();
    }

    /**
     * The list and the "no data" text are shown one at a time, depending on whether the adapter
     * has any rows.
     */
    private void updateView() {
        if(mAdapter != null && mAdapter.getItemCount() > 0) {
            mListItems.setVisibility(View.VISIBLE);
            mTvNoData.setVisibility(View.GONE);
        } else {
            mListItems.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void addListener() {
        mBtnAddLife.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_life:
            	// Only the report is passed on; this screen reloads in onResume when the new
            	// entry's screen closes.
            	Intent it = new Intent(CardLifeActivity.this, AddCardLifeActivity.class);
            	it.putExtra("report_detail", mReport);
            	startActivity(it);
                break;
        }
    }

    /**
     * The positive button has an empty handler, and the standard AlertDialog behaviour closes the
     * dialog when it is tapped. Its label is the translated "ok", with "Ok" as the fallback.
     */
    private void showDialogValue(String title, String value) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(title);
		ad.setMessage(value);
		ad.setPositiveButton(TranslationsDataHelper.getInstance(this).getTranslation("ok", "Ok").getValue(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		ad.create().show();
    }
}
