/*
 * Lets the user add a life entry to a report: it shows the report's code, its description and its
 * two stored pictures, collects a required short summary and an optional long text, and lets each
 * of the two image slots take a photo from the camera or the gallery. Tapping a slot records which
 * slot is active, opens a chooser, and may first ask for camera permission. The activity result
 * then fills that slot's file and preview. Save writes any new slot images onto the report row,
 * stores a new CardLife linked to the report and closes the screen.
 */
package com.pribedor.placeapp.activities.tournees;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.db.tournee.CardLifeTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.tournee.CardLife;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddCardLifeActivity extends BaseFragmentActivity implements OnClickListener {
    /**
     * Images are cached in memory and on disk and decoded with a power-of-two sample size, so
     * large camera photos are shrunk for the preview. The default drawable shows while loading, on
     * failure and for an empty URI.
     */
    private DisplayImageOptions mOptions     = new DisplayImageOptions.Builder().cacheInMemory(true)
                                                     .cacheOnDisc(true)
                                                     .showImageOnLoading(R.drawable.tourness_ic_image_default)
                                                     .showImageOnFail(R.drawable.tourness_ic_image_default)
                                                     .showImageForEmptyUri(R.drawable.tourness_ic_image_default)
                                                     .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                                     .build();

    private LoadingDialog    mLoadingDialog;
    /**
     * Read from the "report_detail" extra and cast with no null check, so the launching intent
     * must supply it.
     */
    private Report           mReport;
    private ImageView        mImgReport1;
    private ImageView        mImgReport2;
    private Button           mBtnCancel;
    private Button           mBtnSave;
    private EditText         mEdtRecapitulatif;
    private EditText         mEdtCaracteristique;
    private TextView         mTvDescription;
    private boolean          isFromGallery;
    /**
     * Exactly one of the two flags is set true by onClick before the chooser opens, and
     * onActivityResult uses them to pick the slot. They are saved and restored with the instance
     * state.
     */
    private boolean          isChooseImage1;
    private boolean          isChooseImage2;
    /**
     * mFile holds the last picked file. mFile1 and mFile2 stay null until a photo lands in that
     * slot, and save only writes the slots that are non-null.
     */
    private File             mFile;
    private File             mFile1;
    private File             mFile2;

    /**
     * For the camera, this is the target file chosen before the camera starts. For the gallery, it
     * is the resolved or copied path of the picked image.
     */
    private String           filepath;

    @Override
    protected int initLayout() {
        return R.layout.activity_tournee_add_life;
    }

    @Override
    protected void initComponents() {
        mReport = (Report) getIntent().getSerializableExtra("report_detail");

        mImgReport1 = (ImageView) findViewById(R.id.imageview1);
        mImgReport2 = (ImageView) findViewById(R.id.imageview2);

        // The back button's image comes from the "PlaceBackLogo" config entry with ic_back as the
        // drawable, and it acts like the system back key.
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        this.showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEdtRecapitulatif = (EditText) findViewById(R.id.edt_max_recapitulatif);
        mEdtCaracteristique = (EditText) findViewById(R.id.edt_max_caracteristique);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnSave = (Button) findViewById(R.id.btn_save);

        mTvDescription = (TextView) findViewById(R.id.tv_description);

        // Set max length for edittext
        InputFilter[] filterArray = new InputFilter[1];
        // The summary is capped at 100 characters and the long text at 32000. The filters block
        // typing past the limit rather than trimming afterwards.
        filterArray[0] = new InputFilter.LengthFilter(100);
        mEdtRecapitulatif.setFilters(filterArray);

        // This looks the same view up again; the hint below takes its fallback from the field's
        // own hint and is set once more, further down, the same way.
        mEdtCaracteristique = (EditText) findViewById(R.id.edt_max_caracteristique);
        mEdtCaracteristique.setHint(TranslationsDataHelper.getInstance(this)
                .getTranslation("max_caracteristique", mEdtCaracteristique.getHint().toString()).getValue());

        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(32000);
        mEdtCaracteristique.setFilters(filterArray);

        // Each hint is replaced by its translation, with the layout's own hint as the fallback.
        // The summary hint also becomes the field name in the compulsory-field alert.
        mEdtRecapitulatif.setHint(TranslationsDataHelper.getInstance(this)
                .getTranslation("max_recapitulatif", mEdtRecapitulatif.getHint().toString()).getValue());
        mEdtCaracteristique.setHint(TranslationsDataHelper.getInstance(this)
                .getTranslation("max_caracteristique", mEdtCaracteristique.getHint().toString()).getValue());

        // Existing report pictures are previewed only when their paths are set. A file that fails
        // to load shows the default drawable.
        if (mReport.getPicture1Path() != null) {
            Picasso.with(this).load(new File(mReport.getPicture1Path()))
                    .error(R.drawable.tourness_ic_image_default).into(mImgReport1);
        }
        if (mReport.getPicture2Path() != null) {
            Picasso.with(this).load(new File(mReport.getPicture2Path()))
                    .error(R.drawable.tourness_ic_image_default).into(mImgReport2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title and description are set again after the camera or
        // gallery returns.
        loadData();
    }

    private void loadData() {
        setNavTitle(mReport.getReportCode());
        mTvDescription.setText(mReport.getDescription());
    }

    @Override
    protected void addListener() {
        mImgReport1.setOnClickListener(this);
        mImgReport2.setOnClickListener(this);

        mBtnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // 본문 필수
                if (mEdtRecapitulatif.getText().toString().trim().length() == 0) {
                    // Text made only of whitespace counts as empty. The alert replaces [FIELD]
                    // with the summary hint, so a hint of "Summary" gives "Please input Summary"
                    // when the fallback text is used.
                    showAlert(TranslationsDataHelper.getInstance(AddCardLifeActivity.this)
                            .getTranslation("max_alert_compulsory", "Please input [FIELD]").getValue()
                            .replace("[FIELD]", mEdtRecapitulatif.getHint().toString()));
                    return;
                }

                CardLife cardLife = new CardLife();
                Calendar calendar = Calendar.getInstance();
                cardLife.setDescription(mEdtRecapitulatif.getText().toString());
                cardLife.setLongDescription(mEdtCaracteristique.getText().toString());
                // The timestamp is the current time in milliseconds. Wrapping it in a Date and
                // calling getTime returns the same value.
                cardLife.setDate(new Date(calendar.getTimeInMillis()).getTime());
                cardLife.setLocalReportId(mReport.getLocalId());

                // Slot images are written to the report row before the card life is stored. A slot
                // left untouched in this session keeps the report's existing picture.
                if (mFile1 != null)
                    ReportTableAdapter.getInstance(getApplicationContext()).updateImage1(mReport.getLocalId(),
                            mFile1.getName(), mFile1.getAbsolutePath());
                if (mFile2 != null)
                    ReportTableAdapter.getInstance(getApplicationContext()).updateImage2(mReport.getLocalId(),
                            mFile2.getName(), mFile2.getAbsolutePath());

                // The screen closes right after storing, without setting a result for the caller.
                CardLifeTableAdapter.getInstance(AddCardLifeActivity.this).addOrUpdate(cardLife);

                finish();
            }
        });

        mBtnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Taps from both image views land here. The flags decide which slot the later activity
        // result fills.
        switch (v.getId()) {
        case R.id.imageview1:
            isChooseImage1 = true;
            isChooseImage2 = false;
            onAddPhoto();
            break;
        case R.id.imageview2:
            isChooseImage1 = false;
            isChooseImage2 = true;
            onAddPhoto();
            break;
        default:
            break;
        }
    }

    public void onAddPhoto() {
        // Index 0 must be the camera entry and index 1 the gallery entry, to match the dialog's
        // switch. The first two labels are swapped for translations only when the array has more
        // than one item and a translation exists.
        String[] items = getResources().getStringArray(R.array.arr_take_picture);
        if (items.length > 1) {
            Translation trans = mTATranslations.getTranslation("take_picture");
            if (trans != null) {
                items[0] = trans.getValue();
            }
            trans = mTATranslations.getTranslation("choose_picture");
            if (trans != null) {
                items[1] = trans.getValue();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // Without camera permission, the request is made with code 10 and the photo is
                    // taken from onRequestPermissionsResult. If the user denies it, nothing
                    // further happens.
                    if (ContextCompat.checkSelfPermission(AddCardLifeActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AddCardLifeActivity.this,
                                new String[] { Manifest.permission.CAMERA }, 10);
                    } else {
                        onTakePhoto();
                    }
                  
                    break;
                case 1:
                  
                    // Request code 2 marks a gallery pick in onActivityResult.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, 2);

                    break;
                }
            }
        });
        builder.show();
    }

    private void onTakePhoto() {
        // The app-specific pictures directory is used. mkdirs has no effect when the folder
        // already exists.
        String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

        File folder = new File(path);
        folder.mkdirs();

        // The name has one-second precision, following the pattern IMG_yyyyMMdd_HHmmss.jpg. Two
        // photos taken within the same second therefore share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        String imageFileName = "IMG_" + timeStamp + ".jpg";

        filepath = path + File.separator + imageFileName;

        // The authority must equal the package name plus ".fileprovider" as the manifest's
        // provider declares it. The camera writes the full image to this URI, so its result intent
        // is not read.
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filepath));
      

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // filepath and the slot flags must survive the activity being recreated while the camera
        // or gallery is in front. Otherwise the result would have no target.
        outState.putString("filepath", filepath);
        outState.putBoolean("isChooseImage1", isChooseImage1);
        outState.putBoolean("isChooseImage2", isChooseImage2);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        filepath = savedInstanceState.getString("filepath");
        isChooseImage1 = savedInstanceState.getBoolean("isChooseImage1");
        isChooseImage2 = savedInstanceState.getBoolean("isChooseImage2");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        switch (requestCode) {
        case 10:
            // Only the first entry is checked, because exactly one permission is requested with
            // code 10.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onTakePhoto();
            }
            break;
        }
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
      
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // filepath and the slot flags are kept in the saved state, so the result
                    // still applies when the activity is recreated while the camera runs.
                    if (filepath != null && filepath.length() > 0) {
                        isFromGallery = false;
                        mFile = new File(filepath);
                      
                        // Both flags are checked on their own. Since onClick sets just one of
                        // them, only one slot is filled, and neither is filled if no slot was
                        // tapped.
                        if (isChooseImage1) {
                            mFile1 = mFile;
                            ImageLoader.getInstance().displayImage(
                                    "file://" + filepath, mImgReport1, mOptions);
                        }
                        if (isChooseImage2) {
                            mFile2 = mFile;
                            ImageLoader.getInstance().displayImage(
                                    "file://" + filepath, mImgReport2, mOptions);
                        }
                    }
                }
                break;
    
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        isFromGallery = true;
                        // When the provider path can't be resolved, the image is copied into a
                        // local file instead; the lookup may run twice.
                        filepath = Utils.getPathFromGallery(this, data.getData()) == null
                                ? Utils.copyFromGallery(this, data.getData()) : Utils.getPathFromGallery(this, data.getData());
                        // A failed resolve and copy leaves filepath null and both slots and
                        // previews unchanged.
                        if (filepath == null) break;
                        // Both the file and the preview use this path as a plain file.
                        mFile = new File(filepath);
                      
                        if (isChooseImage1) {
                            mFile1 = mFile;
                            ImageLoader.getInstance().displayImage(
                                    "file://" + filepath, mImgReport1, mOptions);
                        }
                        if (isChooseImage2) {
                            mFile2 = mFile;
                            ImageLoader.getInstance().displayImage(
                                    "file://" + filepath, mImgReport2, mOptions);
                        }
                    }
                }
                break;
        }
    }
}
