/*
 * Shows one element's fields under its report: codes N1 to N4, line and way codes, begin and end
 * PK, serial number and manufacturer. initComponents translates the header labels and attaches tap
 * handlers, and loadData, run on every resume, reads the Element and Report from the
 * "element_detail" and "report_detail" extras and fills the values. The handlers read mElement and
 * the filled text views only when tapped, so they see whatever the latest loadData set. Each
 * handler opens showDialogValue, but only when there is a value to show.
 */
package com.pribedor.placeapp.activities.tournees;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.objects.tournee.Element;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

public class ElementDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView mTvElementCode;
    private TextView mTvDescription;
    private TextView mTvMaxN1;
    private TextView mTvMaxN2;
    private TextView mTvMaxN3;
    private TextView mTvMaxN4;
    private TextView mTvLineCode;
    private TextView mTvWayCode;
    private TextView mTvBeginPk;
    private TextView mTvSerialNumber;
    private TextView mTvEndPk;
    private TextView mTvMaxContructor;
    private Report mReport;
    private Element mElement;

    protected int initLayout() {
        return R.layout.activity_tournees_element_detail;
    }

    protected void initComponents() {
        String backUrl = this.mTAConfigs.getConfig("PlaceBackLogo");
        this.showNavBtnLeft(backUrl, R.drawable.ic_back, (v) -> {
            this.onBackPressed();
        });

        this.mTvElementCode = this.findViewById(R.id.tv_element_code);
        this.mTvDescription = this.findViewById(R.id.tv_description);
        this.mTvMaxN1 = this.findViewById(R.id.tv_max_n1);
        this.mTvMaxN2 = this.findViewById(R.id.tv_max_n2);
        this.mTvMaxN3 = this.findViewById(R.id.tv_max_n3);
        this.mTvMaxN4 = this.findViewById(R.id.tv_max_n4);
        this.mTvLineCode = this.findViewById(R.id.tv_line_code);
        this.mTvWayCode = this.findViewById(R.id.tv_way_code);
        this.mTvBeginPk = this.findViewById(R.id.tv_pk_begin);
        this.mTvSerialNumber = this.findViewById(R.id.tv_max_serial_number);
        this.mTvEndPk = this.findViewById(R.id.tv_pk_end);
        this.mTvMaxContructor = this.findViewById(R.id.tv_max_contructor);
        TextView tvMaxN1 = this.findViewById(R.id.tv_header_max_n1);
        tvMaxN1.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_n1", tvMaxN1.getText().toString()).getValue());
        // Tapping the N1 row shows the code as the title and its description as the message.
        // TextUtils.isEmpty is true for both null and "", so an element without a description
        // opens nothing. The N2 to N4 rows follow the same pattern with their own code and
        // description.
        this.findViewById(R.id.layout_n1).setOnClickListener((view) -> {
            if ( !TextUtils.isEmpty(mElement.getDescriptionN1())) {
                showDialogValue(mElement.getCodeN1(), mElement.getDescriptionN1());
            }
        });
        TextView tvMaxN2 = this.findViewById(R.id.tv_header_max_n2);
        tvMaxN2 .setText(TranslationsDataHelper.getInstance(this).getTranslation("max_n2", tvMaxN2.getText().toString()).getValue());
        this.findViewById(R.id.layout_n2).setOnClickListener((view) -> {
            if ( !TextUtils.isEmpty(mElement.getDescriptionN2())) {
                showDialogValue(mElement.getCodeN2(), mElement.getDescriptionN2());
            }
        });
        TextView tvMaxN3 = this.findViewById(R.id.tv_header_max_n3);
        tvMaxN3.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_n3 ", tvMaxN3.getText().toString()).getValue());
        this.findViewById(R.id.layout_n3).setOnClickListener((view) -> {
            if ( !TextUtils.isEmpty(mElement.getDescriptionN3())) {
                showDialogValue(mElement.getCodeN3(), mElement.getDescriptionN3());
            }
        });
        TextView tvMaxN4 = this.findViewById(R.id.tv_header_max_n4);
        tvMaxN4.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_n4", tvMaxN4.getText().toString()).getValue());
        this.findViewById(R.id.layout_n4).setOnClickListener((view) -> {
            if ( !TextUtils.isEmpty(mElement.getDescriptionN4())) {
                showDialogValue(mElement.getCodeN4(), mElement.getDescriptionN4());
            }
        });

        // Declared final so the click lambda can read the label's translated text, which becomes
        // the dialog title.
        final TextView tvFilterMaxLine = this.findViewById(R.id.tv_max_line);
        tvFilterMaxLine.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_line", tvFilterMaxLine.getText().toString()).getValue());
        tvFilterMaxLine.setOnClickListener(view -> {
            // Checks the trimmed length, so a value made only of spaces opens no dialog. The
            // message is the text loadData put in mTvLineCode.
            if (mTvLineCode.getText().toString().trim().length() != 0) {
                showDialogValue(tvFilterMaxLine.getText().toString(), mTvLineCode.getText().toString());
            }
        });
        final TextView tvFilterMaxWay = this.findViewById(R.id.tv_max_way);
        tvFilterMaxWay.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_way", tvFilterMaxWay.getText().toString()).getValue());
        // Works like the line label, using the way code text as the message.
        tvFilterMaxWay.setOnClickListener(view -> {
            if (mTvWayCode.getText().toString().trim().length() != 0) {
                showDialogValue(tvFilterMaxWay.getText().toString(), mTvWayCode.getText().toString());
            }
        });

        TextView tvPKBegin = this.findViewById(R.id.tv_header_pk_begin);
        tvPKBegin.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_pk_begin", tvPKBegin.getText().toString()).getValue());
        TextView tvPKEnd = this.findViewById(R.id.tv_header_pk_end);
        tvPKEnd.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_pk_end", tvPKEnd.getText().toString()).getValue());
        TextView tvSeries = this.findViewById(R.id.tv_header_max_serial_number);
        tvSeries.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_serial_number", tvSeries.getText().toString()).getValue());
        TextView tvContructor = this.findViewById(R.id.tv_header_max_contructor);
        tvContructor.setText(TranslationsDataHelper.getInstance(this).getTranslation("max_contructor", tvContructor.getText().toString()).getValue());
    }

    protected void addListener() {
    }

    protected void onResume() {
        super.onResume();
        this.loadData();
    }

    private void loadData() {
        // Both extras are read again on each resume, under the same keys ElementActivity uses when
        // it starts this screen.
        this.mElement = (Element) this.getIntent().getSerializableExtra("element_detail");
        this.mReport = (Report) this.getIntent().getSerializableExtra("report_detail");
        this.setNavTitle(this.mReport.getReportCode());
        this.mTvElementCode.setText(mElement.getParentCode());
        this.mTvDescription.setText(this.mReport.getDescription());
        this.mTvMaxN1.setText(mElement.getCodeN1());
        this.mTvMaxN2.setText(mElement.getCodeN2());
        this.mTvMaxN3.setText(mElement.getCodeN3());
        this.mTvMaxN4.setText(mElement.getCodeN4());
        this.mTvLineCode.setText(mElement.getParentCode());
        this.mTvWayCode.setText(mElement.getVoiceCode());
        // Concatenating with "" passes text to setText; a bare int argument would select setText's
        // string-resource-id overload.
        this.mTvBeginPk.setText("" + mElement.getBeginPK());
        this.mTvSerialNumber.setText(mElement.getSerialNumber());
        this.mTvEndPk.setText("" + mElement.getEndPK());
        this.mTvMaxContructor.setText(mElement.getManufacture());

    }

    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    /**
     * Builds a one-button dialog with the given title and message. The button label is the "ok"
     * translation with "Ok" as the second argument. Its listener does nothing because an
     * AlertDialog button dismisses the dialog by itself.
     */
    private void showDialogValue(String title, String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(value);
        builder.setPositiveButton(TranslationsDataHelper.getInstance(this).getTranslation("ok", "Ok").getValue(),   new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        });
        builder.create().show();
    }
}
