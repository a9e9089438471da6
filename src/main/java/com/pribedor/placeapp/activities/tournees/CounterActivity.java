/*
 * Shows the counters of one tour, read from the counter table by the tour's code. Two headers sort
 * the list by begin or end PK, and two fields narrow it to a PK range. Every change works in place
 * on mListCounter, which is the list the adapter holds, and is followed by notifyDataSetChanged.
 * onResume reloads the data and replays the last header click through onClick, where mItemSelected
 * and isAccending hold the sort state across reloads. Finishing either field re-reads the table
 * and keeps counters whose begin or end PK lies in the range, while the refresh button reloads
 * every counter of the tour in table order.
 */
package com.pribedor.placeapp.activities.tournees;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.tournees.CounterAdapter;
import com.pribedor.placeapp.controls.db.tournee.CounterTableAdapter;
import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.tournee.Counter;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CounterActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    ImageView mBtnRefresh;
    EditText mEdtDu, mEdtAu;
    TextView mTvDescription, mTvHeaderDu, mTvHeaderAu;
    Tour mTour;
    /**
     * Range bounds used by sortData. Both start at 0 and change only when onEditorAction parses
     * the fields, so a refresh or reload that rewrites the field text leaves them as they were.
     */
    float fromPK, toPK;
    ArrayList<Counter> mListCounter;

    View mItemSelected;
    RecyclerView mListItems;
    CounterAdapter mAdapter;
    /**
     * Sign applied to every comparator result. It starts true, but with the header listeners
     * attached the first loadData replays a click on the already-selected begin header. onClick
     * flips the flag for a repeated header, so the first sort runs with false.
     */
    boolean isAccending = true;

    View mViewDialogLoading;

    @Override
    protected int initLayout() {
        return R.layout.activity_tournee_counters;
    }

    @Override
    protected void initComponents() {
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, v -> onBackPressed());
        mEdtDu = findViewById(R.id.edt_filter_du);
        mEdtAu = findViewById(R.id.edt_filter_au);
        mTvDescription = findViewById(R.id.tv_description);
        mBtnRefresh = findViewById(R.id.btn_refresh);
        mViewDialogLoading = findViewById(R.id.view_dialog);
        mEdtDu.setFilters(new InputFilter[] { new ReportActivity.CustomInputFilter() });
        mEdtAu.setFilters(new InputFilter[] { new ReportActivity.CustomInputFilter() });
        mListItems = findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(this, RecyclerView.VERTICAL));

        TextView tvFilterDu = findViewById(R.id.tv_filter_du);
        tvFilterDu.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_from_pk", tvFilterDu.getText().toString()).getValue());
        TextView tvFilterAu = findViewById(R.id.tv_filter_au);
        tvFilterAu.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_to_pk", tvFilterAu.getText().toString()).getValue());
        TextView tvHeaderCode = findViewById(R.id.tv_header_code);
        tvHeaderCode.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_compteur", tvHeaderCode.getText().toString()).getValue());
        TextView tvHeaderPK = findViewById(R.id.tv_header_pk);
        tvHeaderPK.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_PK", tvHeaderPK.getText().toString()).getValue());
        mTvHeaderDu = findViewById(R.id.tv_header_du);
        mTvHeaderDu.setText(TranslationsDataHelper.getInstance(this).getTranslation("begin", mTvHeaderDu.getText().toString()).getValue());
        // The begin header starts out selected and recorded as the last sort column, which gives
        // the first loadData a header to replay.
        mTvHeaderDu.setSelected(true);
        mItemSelected = mTvHeaderDu;
        mTvHeaderAu = findViewById(R.id.tv_header_au);
        mTvHeaderAu.setText(TranslationsDataHelper.getInstance(this).getTranslation("end", mTvHeaderAu.getText().toString()).getValue());
        TextView tvHeaderReleve = findViewById(R.id.tv_header_releve);
        tvHeaderReleve.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_releve", tvHeaderReleve.getText().toString()).getValue());

        mEdtAu.setOnEditorActionListener(this);
        mEdtDu.setOnEditorActionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // The tour is re-read from the "data_detail" extra on every resume; its code selects the
        // counters and becomes the title.
        mTour = (Tour) getIntent().getSerializableExtra("data_detail");
        mListCounter = CounterTableAdapter.getInstance(this).getByTourCode(mTour.getCode());
        if (mListCounter == null)
            mListCounter = new ArrayList<>();
        setNavTitle(mTour.getCode());
        mTvDescription.setText(mTour.getDescription());
        // Any comma in the formatted PK becomes a dot, the only decimal mark Float.parseFloat in
        // onEditorAction accepts, so "12,5" turns into "12.5".
        mEdtDu.setText(MainFragment.NUMBER_FORMATTER.format(mTour.getBeginPK()).replaceAll(",","."));
        mEdtAu.setText(MainFragment.NUMBER_FORMATTER.format(mTour.getEndPK()).replaceAll(",","."));
        // mListCounter is an empty list when the table returns null, so the adapter and the later
        // sort and refresh code share the same list instance.
        if (mAdapter != null) isAccending = !isAccending; // a reload keeps the order: the click below flips it back
        // Each resume installs a new adapter over the freshly loaded list, replacing the previous
        // one.
        mListItems.setAdapter(mAdapter = new CounterAdapter(mListCounter, position -> {

        }));
        if (mItemSelected == null)
            mItemSelected = mTvHeaderDu;
        // Replays the last header click so the reloaded list gets sorted again.
        mItemSelected.performClick();
    }

    @Override
    protected void addListener() {
        mTvHeaderDu.setOnClickListener(this);
        mTvHeaderAu.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicking the header that is already selected reverses the order, while switching to the
        // other header keeps the current direction. loadData's replayed click takes this path,
        // which is why it flips the flag beforehand on reloads.
        if (mItemSelected == view)
            isAccending = !isAccending;

        switch (view.getId()) {
            // Refresh refills the same list in table order without re-sorting and rewrites both
            // fields from the tour's PKs. mItemSelected is never the refresh button, so the flag
            // above stays as it was.
            case R.id.btn_refresh:
                mListCounter.clear();
                ArrayList<Counter> listCounters = CounterTableAdapter.getInstance(this).getByTourCode(mTour.getCode());
                if (listCounters != null)
                    mListCounter.addAll(listCounters);
                mAdapter.notifyDataSetChanged();
                mEdtDu.setText(MainFragment.NUMBER_FORMATTER.format(mTour.getBeginPK()).replaceAll(",","."));
                mEdtAu.setText(MainFragment.NUMBER_FORMATTER.format(mTour.getEndPK()).replaceAll(",","."));
                break;
            case R.id.tv_header_du:
                // The previous header is deselected before the new one is marked, so only one
                // header shows as selected.
                if (mItemSelected.isSelected())
                    mItemSelected.setSelected(false);

                mItemSelected = mTvHeaderDu;
                mItemSelected.setSelected(true);

                Collections.sort(mListCounter, new Comparator<Counter>() {
                    @Override
                    public int compare(Counter emp1, Counter emp2) {
                        // result is 1 when emp2's begin PK is larger, -1 when it is smaller and 0
                        // when they are equal. For begin PKs 3 and 8, compare(3, 8) is 1 times the
                        // sign, so flipping isAccending swaps which of the two comes first.
                        // Collections.sort is stable, so equal PKs keep their table order.
                        int result = emp2.getBeginPK() > emp1.getBeginPK() ? 1 : (emp2.getBeginPK() < emp1.getBeginPK() ? -1 : 0);
                        return result * (isAccending ? 1 : -1);
                    }
                });
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_header_au:
                if (mItemSelected.isSelected())
                    mItemSelected.setSelected(false);

                mItemSelected = mTvHeaderAu;
                mItemSelected.setSelected(true);

                Collections.sort(mListCounter, new Comparator<Counter>() {
                    @Override
                    public int compare(Counter emp1, Counter emp2) {
                        // The same three-way comparison, applied to end PK.
                        int result = emp2.getEndPK() > emp1.getEndPK() ? 1 : (emp2.getEndPK() < emp1.getEndPK() ? -1 : 0);
                        return result * (isAccending ? 1 : -1);
                    }
                });
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Rebuilds mListCounter in place from a fresh table read and keeps only the counters inside
     * the fromPK–toPK range. The result stays in table order, so a header sort shown before is
     * lost until a header is clicked again.
     */
    private void sortData() {
        mListCounter.clear();
        ArrayList<Counter> listCounters = CounterTableAdapter.getInstance(this).getByTourCode(mTour.getCode());
        for (int i = 0; i < listCounters.size(); i++) {
            // && binds tighter than ||, so the test reads as (begin in range) or (end in range),
            // both inclusive. With fromPK 10 and toPK 20, counter 5–12 stays, 15–30 stays, and
            // 5–25 is dropped because neither end falls inside.
            if (listCounters.get(i).getBeginPK() >= fromPK && listCounters.get(i).getBeginPK() <= toPK || listCounters.get(i).getEndPK() >= fromPK && listCounters.get(i).getEndPK() <= toPK) {
                mListCounter.add(listCounters.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the keyboard's Done action and IME_NULL, which is what an Enter key press
        // reports. Either field triggers this, and both fields are read each time.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            // A blank field, after trimming, sets its bound to 0.
            if (mEdtDu.getText().toString().trim().length() == 0) {
                fromPK = 0;
            }
            else {
                try {
                    fromPK = Float.parseFloat(mEdtDu.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as a lone ".", keeps the previous bound.
                }
            }
            if (mEdtAu.getText().toString().trim().length() == 0) {
                toPK = 0;
            }
            else {
                try {
                    toPK = Float.parseFloat(mEdtAu.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as a lone ".", keeps the previous bound.
                }
            }

            sortData();
        }
        // Returning false leaves the action unconsumed, so the framework's default handling for it
        // still runs.
        return false;
    }
}
