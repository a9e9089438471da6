/*
 * Shows the name of a Valeo product passed in the intent, with two buttons that open its tracking
 * screen (ValeoDetailActivity) or its PDF screen (ValeoPdfActivity). Both intents carry the same
 * product, this screen's title and has_network set to true.
 */
package com.pribedor.placeapp.activities.valeo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Valeo;
import com.sollatra.cemacsf.R;

/**
 * Shows a valeo product with links to its tracking and PDF screens.
 *
 */
public class ValeoViewActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog mLoadingDialog;

    private TextView mTvProductName;
    private Button mBtnTrack,mBtnViewPdf;

    private Valeo mValeo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the product is already there if the base class runs
        // initComponents, which reads its name, from that call.
        mValeo = (Valeo) getIntent().getSerializableExtra("valeo");
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_valeo_view;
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

        mBtnTrack = (Button) findViewById(R.id.btn_track);
        mBtnViewPdf = (Button) findViewById(R.id.btn_view_pdf);
        mTvProductName = (TextView) findViewById(R.id.tv_product_name);

        mBtnTrack.setText(mTATranslations.getTranslation("Valeo_check_product", "Track product").getValue());
        mBtnViewPdf.setText(mTATranslations.getTranslation("valeo_pdf", "View pdfs").getValue());
        // The label and the product name are split across two lines by the newline.
        mTvProductName.setText(mTATranslations.getTranslation("Valeo_product", "Product").getValue()+":\n"+mValeo.getProductName());

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
    }

    @Override
    protected void addListener() {
        mBtnTrack.setOnClickListener(this);
        mBtnViewPdf.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_track:
                Intent intent = new Intent(this,ValeoDetailActivity.class);
                intent.putExtra("valeo",mValeo);
                // Always true here, so ValeoDetailActivity opened from this screen takes the
                // web-service save path instead of storing locally.
                intent.putExtra("has_network",true);
                // Both target screens reuse this screen's navigation title, so the title stays the
                // same as the user moves on.
                intent.putExtra("title",getNavTitle());
                startActivity(intent);
                break;
            case R.id.btn_view_pdf:
                Intent intent2 = new Intent(this,ValeoPdfActivity.class);
                intent2.putExtra("valeo",mValeo);
                intent2.putExtra("has_network",true);
                intent2.putExtra("title",getNavTitle());
                startActivity(intent2);
                break;
        }
    }


}
