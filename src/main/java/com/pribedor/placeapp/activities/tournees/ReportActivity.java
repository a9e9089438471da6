/*
 * Shows the reports of one tour, which arrives as the "data_detail" extra. The list can be
 * filtered by a PK range typed into two fields and by way codes picked in a dialog, and sorted by
 * begin or end PK through the column headers. mOriginReports keeps every report of the tour in the
 * current sort order. mListReport, the list the adapter shows, is rebuilt from it by sortData
 * after each sort, range change or way selection. onResume reloads everything from the database
 * and replays a click on the last chosen header, so the sort and filter return after the add or
 * detail screens close.
 */
package com.pribedor.placeapp.activities.tournees;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.tournees.ReportAdapter;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReportActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private Button mBtnAddReport;
    EditText mEdtDu, mEdtAu;
    TextView mTvDescription, mTvHeaderVoie, mTvHeaderDu, mTvHeaderAu;
    ImageView mBtnRefresh;
    View mViewDialogLoading;
    RecyclerView mListItems;
    Tour mTour;
    /**
     * mWayCodes holds every way code of the tour, mSelectedWayCodes the codes the filter keeps,
     * and mTempSelectedWayCodes the draft edited while the way dialog is open.
     */
    ArrayList<String> mWayCodes, mSelectedWayCodes, mTempSelectedWayCodes;
    ArrayList<Report> mListReport, mOriginReports;
    ReportAdapter mAdapter;
    /**
     * Multiplier for both comparators: with true, the larger PK comes first; with false, the
     * smaller PK comes first.
     */
    boolean isAccending = true;
    /**
     * Bounds of the PK range filter; when both are 0 the range test is skipped and every PK
     * passes.
     */
    float fromPK, toPK;
    /**
     * The header whose sort is active; clicking it again reverses the order, and loadData replays
     * a click on it.
     */
    View mItemSelected;

    @Override
    protected int initLayout() {
        return R.layout.activity_tournee_report;
    }

    @Override
    protected void initComponents() {
        final String backURL = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backURL, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mEdtDu = (EditText) findViewById(R.id.edt_filter_du);
        mEdtAu = (EditText) findViewById(R.id.edt_filter_au);
        mBtnRefresh = (ImageView) findViewById(R.id.btn_refresh);
        mViewDialogLoading = findViewById(R.id.view_dialog);
        mBtnAddReport = (Button) findViewById(R.id.btn_add_report);
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mEdtDu.setFilters(new InputFilter[]{new CustomInputFilter()});
        mEdtAu.setFilters(new InputFilter[]{new CustomInputFilter()});
        mListItems = (RecyclerView) findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(this, 1));

        TextView mTvFilterDu = (TextView) findViewById(R.id.tv_filter_du);
        mTvFilterDu.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_from_pk", mTvFilterDu.getText()
                .toString()).getValue());
        TextView mTvFilterAu = (TextView) findViewById(R.id.tv_filter_au);
        mTvFilterAu.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_to_pk", mTvFilterAu.getText()
                .toString()).getValue());
        TextView mTvHeaderPK = (TextView) findViewById(R.id.tv_header_pk);
        mTvHeaderPK.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_PK", mTvHeaderPK.getText()
                .toString()).getValue());
        mTvHeaderVoie = (TextView) findViewById(R.id.tv_header_voie);
        mTvHeaderVoie.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_ways", mTvHeaderVoie.getText
                ().toString()).getValue());
        mTvHeaderDu = (TextView) findViewById(R.id.tv_header_du);
        mTvHeaderDu.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_begin", mTvHeaderDu.getText()
                .toString()).getValue());
        mTvHeaderAu = (TextView) findViewById(R.id.tv_header_au);
        mTvHeaderAu.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_end", mTvHeaderAu.getText()
                .toString()).getValue());
        TextView mTvHeaderDom = (TextView) findViewById(R.id.tv_header_domaine);
        mTvHeaderDom.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_dom_tech", mTvHeaderDom
                .getText().toString()).getValue());
        mBtnAddReport.setText(TranslationsDataHelper.getInstance(this).getTranslation("add_report", mBtnAddReport
                .getText().toString()).getValue());

        // The tour extra must be present, since its fields are read straight away here and in
        // loadData.
        mTour = (Tour) getIntent().getSerializableExtra("data_detail");
        // A tour whose begin date is 0 cannot receive new reports.
        if (mTour.getBeginDate() == 0) {
            mBtnAddReport.setEnabled(false);
        }

        mBtnAddReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itAddReport = new Intent(ReportActivity.this, AddReportActivity.class);
                itAddReport.putExtra("tour_detail", mTour);
                startActivity(itAddReport);
            }
        });


        mEdtAu.setOnEditorActionListener(this);
        mEdtDu.setOnEditorActionListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // Each reload resets the range to the tour's own bounds and the way selection to all
        // codes, so a typed range or dialog choice does not survive leaving the screen.
        fromPK = mTour.getBeginPK();
        toPK = mTour.getEndPK();
        mOriginReports = ReportTableAdapter.getInstance(this).getByTourCode(mTour.getCode());
        mListReport = new ArrayList<>();
        mListReport.addAll(mOriginReports);
        mWayCodes = ReportTableAdapter.getInstance(this).getWayCode(mTour.getCode());
        mSelectedWayCodes = new ArrayList<>();
        mSelectedWayCodes.addAll(mWayCodes);
        setNavTitle(mTour.getCode());
        mTvDescription.setText(mTour.getDescription());
        // Commas from the formatter become dots so that Float.parseFloat in onEditorAction can
        // read the field, e.g. "12,5" becomes "12.5".
        mEdtDu.setText(MainFragment.NUMBER_FORMATTER.format(mTour.getBeginPK()).replaceAll(",", "."));
        mEdtAu.setText(MainFragment.NUMBER_FORMATTER.format(mTour.getEndPK()).replaceAll(",", "."));
        if (mAdapter != null) isAccending = !isAccending; // a reload keeps the order: the click below flips it back
        mListItems.setAdapter(mAdapter = new ReportAdapter(mListReport == null ? new ArrayList<Report>() : mListReport,
                new ReportAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent it = new Intent(ReportActivity.this, ReportDetailActivity.class);
                        // The position indexes mListReport, the filtered list on screen, not
                        // mOriginReports.
                        it.putExtra("report_detail", mListReport.get(position));
                        it.putExtra("tour_detail", mTour);
                        startActivity(it);
                    }
                }));
        // On the first load the list is sorted by begin PK. isAccending is still true because no
        // adapter existed before, and the replayed click flips it to false, so the smallest begin
        // PK shows first.
        if (mItemSelected == null) {
            mItemSelected = mTvHeaderDu;
        }
        // Clicking the stored header runs the sort and filter again.
        mItemSelected.performClick();
    }

    @Override
    protected void addListener() {
        mTvHeaderAu.setOnClickListener(this);
        mTvHeaderDu.setOnClickListener(this);
        mTvHeaderVoie.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only a repeat click on the active header reverses the order; switching to the other
        // header keeps the current direction.
        if (mItemSelected == view) {
            isAccending = !isAccending;
        }
        switch (view.getId()) {
            case R.id.btn_refresh:
                // Refresh shows the database rows in stored order, without the current sort or
                // filter, and resets both fields to the tour bounds. fromPK and toPK are unchanged
                // until the next editor action.
                mListReport.clear();
                mListReport.addAll(ReportTableAdapter.getInstance(this).getByTourCode(mTour.getCode()));
                mAdapter.notifyDataSetChanged();
                mEdtDu.setText(MainFragment.NUMBER_FORMATTER.format(mTour.getBeginPK()).replaceAll(",", "."));
                mEdtAu.setText(MainFragment.NUMBER_FORMATTER.format(mTour.getEndPK()).replaceAll(",", "."));
                break;
            case R.id.tv_header_du:
                // Clears the previous header's selected state so only one header looks selected.
                if (mItemSelected.isSelected()) {
                    mItemSelected.setSelected(false);
                }
                mItemSelected = mTvHeaderDu;
                mItemSelected.setSelected(true);
                // The result is 1 when emp2 has the larger begin PK. For begin PKs 3 and 7 with
                // isAccending true, compare returns 1, so 7 sorts before 3; with false it returns
                // -1 and 3 comes first.
                Collections.sort(mOriginReports, new Comparator<Report>() {
                    @Override
                    public int compare(final Report emp1, Report emp2) {
                        int result = 0;
                        if (emp2.getBeginPK() > emp1.getBeginPK()) {
                            result = 1;
                        } else if (emp2.getBeginPK() < emp1.getBeginPK()) {
                            result = -1;
                        }
                        return (isAccending ? 1 : -1) * result;
                    }
                });
                // Filtering runs after the sort so mListReport keeps the new order.
                sortData();
                break;
            case R.id.tv_header_au:
                if (mItemSelected.isSelected()) {
                    mItemSelected.setSelected(false);
                }
                mItemSelected = mTvHeaderAu;
                mItemSelected.setSelected(true);
                Collections.sort(mOriginReports, new Comparator<Report>() {
                    @Override
                    public int compare(final Report emp1, Report emp2) {
                        int result = 0;
                        if (emp2.getEndPK() > emp1.getEndPK()) {
                            result = 1;
                        } else if (emp2.getEndPK() < emp1.getEndPK()) {
                            result = -1;
                        }
                        return (isAccending ? 1 : -1) * result;
                    }
                });
                sortData();
                break;
            case R.id.tv_header_voie:
                // The dialog's labels and checked states are built in mWayCodes order, so the
                // index "which" in the callback maps back to the same code.
                String items[] = new String[mWayCodes.size()];
                mWayCodes.toArray(items);


                boolean[] selectedItems = new boolean[mWayCodes.size()];
                // Changes go to a copy so that closing the dialog without pressing the button
                // leaves the applied selection untouched.
                mTempSelectedWayCodes = new ArrayList<>();
                mTempSelectedWayCodes.addAll(mSelectedWayCodes);
                for (int i = 0; i < mWayCodes.size(); i++) {
                    if (mSelectedWayCodes.contains(mWayCodes.get(i))) {
                        selectedItems[i] = true;
                    } else {
                        selectedItems[i] = false;
                    }
                }
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMultiChoiceItems(items, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                String wayCode = mWayCodes.get(which);
                                if (isChecked) {
                                    mTempSelectedWayCodes.add(wayCode);
                                } else {
                                    mTempSelectedWayCodes.remove(wayCode);
                                }
                            }

                        }).setNegativeButton(TranslationsDataHelper.getInstance(this).getTranslation("ok", "OK").getValue(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                mSelectedWayCodes.clear();
                                mSelectedWayCodes.addAll(mTempSelectedWayCodes);
                                sortData();
                            }
                        }).create();

                dialog.show();
                break;
        }
    }


    /**
     * Rebuilds the shown list from mOriginReports in its current order. A report is kept when its
     * way code is selected and either both bounds are 0 or its begin or end PK falls inside
     * [fromPK, toPK]. With range 10–20, a report spanning 5–12 is kept because its end is inside.
     * A report spanning 5–25 is dropped, since neither end lies in the range.
     */
    private void sortData() {
        mListReport.clear();
        for (Report report : mOriginReports) {
            if (((fromPK == 0 && toPK == 0) || (report.getBeginPK() >= fromPK && report.getBeginPK() <= toPK) || ((report.getEndPK() >= fromPK && report.getEndPK() <= toPK))) && mSelectedWayCodes.contains(report.getWayCode())) {
                mListReport.add(report);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME_NULL covers the Enter key from a hardware keyboard. Either field's action rereads
        // both fields, so the range always reflects the two current texts.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            // An empty field sets its bound to 0; both empty turns the range filter off.
            if (mEdtDu.getText().toString().trim().length() == 0) {
                fromPK = 0;
            } else {
                try {
                    fromPK = Float.parseFloat(mEdtDu.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as a lone ".", keeps the previous bound.
                }
            }
            if (mEdtAu.getText().toString().trim().length() == 0) {
                toPK = 0;
            } else {
                try {
                    toPK = Float.parseFloat(mEdtAu.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as a lone ".", keeps the previous bound.
                }
            }

            sortData();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    /**
     * Limits the PK fields to at most three characters after the first decimal point by rejecting
     * any edit that would exceed it.
     */
    public static class CustomInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An insertion of exactly "." skips the check and is always accepted.
            if (!source.toString().equals(".")) {
                String destinationString = dest.toString();
                // Builds the text as it would be after the edit; dstart..dend is the replaced
                // range of the current text.
                String resultingTxt = destinationString.substring(0, dstart) + source + destinationString.substring(dend);

                // at most three digits after the decimal point
                int index = resultingTxt.indexOf('.');
                if (index >= 0) {
                    // Returning "" drops the inserted text. For "1.23" with "45" typed at the end,
                    // the result would be "1.2345", which has four decimals, so the edit is
                    // refused.
                    if (resultingTxt.substring(index + 1).length() > 3) {
                        return "";
                    }
                }
            }
            return source;
        }

    }
}
