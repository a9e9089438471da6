/*
 * Shows the product name from a Valeo object passed in the intent, with one button for each PDF
 * path the product holds. A button whose path is empty or null is hidden. Tapping a button asks
 * the system to view that path as a local file of type application/pdf. If no installed app can
 * handle it, a store listing for a PDF reader opens instead.
 */
package com.pribedor.placeapp.activities.valeo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Valeo;
import com.sollatra.cemacsf.R;

import java.io.File;

/**
 * Opens the PDF documents of a valeo product.
 *
 */
public class ValeoPdfActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog mLoadingDialog;

    private TextView mTvProductName;
    private Button mBtnSetUp,mBtnKey;

    private Valeo mValeo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the product is already there if the base class runs
        // initComponents, which reads it, from that call.
        mValeo = (Valeo) getIntent().getSerializableExtra("valeo");
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_valeo_pdf;
    }

    @Override
    protected void initComponents() {
        setNavTitle(getIntent().getStringExtra("title"));
        String ic_back = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(ic_back, R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSetUp = (Button) findViewById(R.id.btn_setup);
        mBtnKey = (Button) findViewById(R.id.btn_key);
        mTvProductName = (TextView) findViewById(R.id.tv_product_name);

        mBtnSetUp.setText(mTATranslations.getTranslation("valeo_setup_guide", "See Install & Use Guide").getValue());
        mBtnKey.setText(mTATranslations.getTranslation("valeo_key_message", "See Key Message PDF").getValue());
        // The name goes on its own line after the translated "Product:" label.
        mTvProductName.setText(mTATranslations.getTranslation("Valeo_product", "Product").getValue()+":\n"+mValeo.getProductName());

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        // TextUtils.isEmpty is true for both null and "", so without a key message path the button
        // is hidden and its click branch cannot run with an empty path.
        if(TextUtils.isEmpty(mValeo.getKeyPdf())){
            mBtnKey.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(mValeo.getSetUpPdf())){
            mBtnSetUp.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
        mBtnSetUp.setOnClickListener(this);
        mBtnKey.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_setup:
                try {
                    // The path is treated as a local file and turned into a file URI.
                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the
                    // user leaves it.
                    File pdfFile = new File(mValeo.getSetUpPdf());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No PDF viewer installed: open the store page of a reader
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"));
                    startActivity(i);
                }
                break;
            case R.id.btn_key:
                try {
                    // Same steps as the setup guide branch, using the key message path.
                    File pdfFile = new File(mValeo.getKeyPdf());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Same fallback as the setup guide branch when no app can view PDFs.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader"));
                    startActivity(i);
                }
        }
    }


}
