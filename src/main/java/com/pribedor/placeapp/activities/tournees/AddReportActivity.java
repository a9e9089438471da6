/*
 * Collects the fields of a new road report, with up to two photos, and saves it to the local
 * report table for the tour passed in the launching intent. The form's text fields, the four
 * spinners over the TourneeConstant arrays and the two image slots are set up in initComponents
 * and loadData. Tapping an image records which slot is being filled and offers camera or gallery.
 * The camera path goes through a permission check and a FileProvider file, and both sources end in
 * onActivityResult, which stores the chosen file in the slot. The save button checks three
 * compulsory fields, builds a Report from every widget and hands it to ReportTableAdapter before
 * closing.
 */
package com.pribedor.placeapp.activities.tournees;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TourneeConstant;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for creating a Report.
 */
public class AddReportActivity extends BaseFragmentActivity implements View.OnClickListener, ApiListener<Report> {
    /**
     * mFile holds the file from the latest camera or gallery result; mFile1 and mFile2 are the
     * files for the two photo slots, read only when the report is saved, and stay null until a
     * photo is chosen for that slot.
     */
    private File mFile, mFile1, mFile2;
    /**
     * Path of the photo being captured (set before the camera starts) or the path resolved for a
     * gallery pick; it is kept in the saved instance state so a recreated activity can still find
     * the camera output.
     */
    private String filepath;
    private Spinner mSpWay, mSpnDomain, mSpnUrgent, mSpnRecipient;
    private Tour mTour;
    private ImageView mImgReport1, mImgReport2;
    /**
     * These two flags select which slot onActivityResult fills; onClick sets exactly one of them
     * to true before each photo request.
     */
    private boolean isChooseImage1;
    private boolean isChooseImage2;
    private boolean isFromGallery;
    private LoadingDialog mLoadingDialog;
    /**
     * Shared display options for both thumbnails: the default tour image stands in while loading,
     * on failure and for an empty URI, and IN_SAMPLE_POWER_OF_2 lets the image loader decode a
     * photo downsampled by a power of two, so large camera images fit the view.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.tourness_ic_image_default)
            .showImageOnFail(R.drawable.tourness_ic_image_default)
            .showImageForEmptyUri(R.drawable.tourness_ic_image_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
    private Button mBtnCancel, mBtnSave;
    private EditText mEdtRecapitulatif, mEdtCaracteristique, mEdtPKBegin, mEdtPKBeginY, mEdtPKEnd, mEdtPKEndY;

    @Override
    protected int initLayout() {
        return R.layout.activity_tournee_add_report;
    }

    /**
     * Each hint is replaced by its translation, with the layout's own hint as the fallback, and
     * that hint is later substituted into the "[FIELD]" alert text by the save handler. The views
     * must be found before loadData runs, because it attaches adapters to the spinners.
     */
    @Override
    protected void initComponents() {
        setNavTitle(TranslationsDataHelper.getInstance(this).getTranslation("max_create_report", "CRÉATION D'UN SIGNALEMENT").getValue());
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mSpWay = findViewById(R.id.sp_way);
        mSpnDomain = findViewById(R.id.sp_domain);
        mSpnUrgent = findViewById(R.id.sp_urgent);
        mSpnRecipient = findViewById(R.id.sp_recipient);
        mImgReport1 = findViewById(R.id.imageview1);
        mImgReport2 = findViewById(R.id.imageview2);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnSave = findViewById(R.id.btn_save);

        mEdtRecapitulatif = (EditText) findViewById(R.id.edt_max_recapitulatif);
        mEdtRecapitulatif.setHint(TranslationsDataHelper.getInstance(this).getTranslation("max_recapitulatif", mEdtRecapitulatif.getHint().toString()).getValue());
        // The summary is capped at 100 characters and the characteristics text at 32000.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(100);
        mEdtRecapitulatif.setFilters(filterArray);

        mEdtCaracteristique = (EditText) findViewById(R.id.edt_max_caracteristique);
        mEdtCaracteristique.setHint(TranslationsDataHelper.getInstance(this).getTranslation("max_caracteristique", mEdtCaracteristique.getHint().toString()).getValue());
        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(32000);
        mEdtCaracteristique.setFilters(filterArray);

        mEdtPKBegin = (EditText) findViewById(R.id.edt_pk_begin);
        mEdtPKBegin.setHint(TranslationsDataHelper.getInstance(this).getTranslation("max_pk_begin_form", mEdtPKBegin.getHint().toString()).getValue());
        // Filters apply in array order, so CustomInputFilter checks the edit first and
        // LengthFilter then caps the field at 9 characters; the largest value CustomInputFilter
        // accepts, "999.999", is 7 characters long.
        mEdtPKBegin.setFilters(new InputFilter[] {new CustomInputFilter(), new InputFilter.LengthFilter(9)});

        mEdtPKBeginY = (EditText) findViewById(R.id.edt_pk_beginy);
        // The Y fields get no input filter and are saved as free text.
        mEdtPKBeginY.setHint(TranslationsDataHelper.getInstance(this).getTranslation("max_beginy_form", mEdtPKBeginY.getHint().toString()).getValue());

        mEdtPKEnd = (EditText) findViewById(R.id.edt_pk_end);
        mEdtPKEnd.setHint(TranslationsDataHelper.getInstance(this).getTranslation("max_pk_end_form", mEdtPKEnd.getHint().toString()).getValue());
        mEdtPKEnd.setFilters(new InputFilter[] {new CustomInputFilter(), new InputFilter.LengthFilter(9)});

        mEdtPKEndY = (EditText) findViewById(R.id.edt_pk_endy);
        mEdtPKEndY.setHint(TranslationsDataHelper.getInstance(this).getTranslation("max_endy_form", mEdtPKEndY.getHint().toString()).getValue());

        loadData();
    }

    /**
     * The tour read from the "tour_detail" extra supplies the tour code on save. Each spinner is
     * filled straight from a TourneeConstant array, so a spinner position is also the index into
     * that array when the save handler looks up the key. ArrayAdapter shows each element's
     * toString, here in red on a single line.
     */
    private void loadData() {
        mTour = (Tour) getIntent().getSerializableExtra("tour_detail");

        ArrayAdapter adapterWay = new ArrayAdapter(getApplicationContext(), android.R.layout
                .simple_list_item_1, TourneeConstant.WAYS) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.RED);
                text.setSingleLine(true);
                return view;
            }
        };
        mSpWay.setAdapter(adapterWay);
        // The selection listeners do nothing; the selected positions are read only when Save is
        // pressed.
        mSpWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter adapterDomain = new ArrayAdapter(getApplicationContext(), android.R.layout
                .simple_list_item_1, TourneeConstant.DOMAIN) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.RED);
                text.setSingleLine(true);
                return view;
            }
        };
        mSpnDomain.setAdapter(adapterDomain);
        mSpnDomain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter adapterUrgent = new ArrayAdapter(getApplicationContext(), android.R.layout
                .simple_list_item_1, TourneeConstant.URGENT) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.RED);
                text.setSingleLine(true);
                return view;
            }
        };
        mSpnUrgent.setAdapter(adapterUrgent);
        mSpnUrgent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter adapterRecipient = new ArrayAdapter(getApplicationContext(), android.R.layout
                .simple_list_item_1, TourneeConstant.RECIPIENTS) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.RED);
                text.setSingleLine(true);
                return view;
            }
        };
        mSpnRecipient.setAdapter(adapterRecipient);
        mSpnRecipient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void addListener() {
        // The activity's own onClick handles both image views and works out the slot from the view
        // id.
        mImgReport1.setOnClickListener(this);
        mImgReport2.setOnClickListener(this);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order (summary, then PK begin, then PK end), and only the
                // first empty field is reported. A field holding only spaces counts as empty
                // because the text is trimmed.
                if(mEdtRecapitulatif.getText().toString().trim().length() == 0) {
                    showAlert(TranslationsDataHelper.getInstance(AddReportActivity.this).getTranslation("max_alert_compulsory", "Please input [FIELD]").getValue().replace("[FIELD]", mEdtRecapitulatif.getHint().toString()));
                } else if(mEdtPKBegin.getText().toString().trim().length() == 0) {
                    showAlert(TranslationsDataHelper.getInstance(AddReportActivity.this).getTranslation("max_alert_compulsory", "Please input [FIELD]").getValue().replace("[FIELD]", mEdtPKBegin.getHint().toString()));
                } else if(mEdtPKEnd.getText().toString().trim().length() == 0) {
                    showAlert(TranslationsDataHelper.getInstance(AddReportActivity.this).getTranslation("max_alert_compulsory", "Please input [FIELD]").getValue().replace("[FIELD]", mEdtPKEnd.getHint().toString()));
                } else {
                    Report report = new Report();
                    Calendar calendar = Calendar.getInstance();
                    report.setDescription(mEdtRecapitulatif.getText().toString().trim());
                    report.setLongDescription(mEdtCaracteristique.getText().toString().trim());
                    // Each spinner position indexes the same array its adapter was built on, so
                    // position 0 of the way spinner maps to TourneeConstant.WAYS[0].getKey().
                    report.setWayCode(TourneeConstant.WAYS[mSpWay.getSelectedItemPosition()].getKey());
                    report.setDomainCode(TourneeConstant.DOMAIN[mSpnDomain.getSelectedItemPosition()].getKey());
                    report.setUrgentCode(TourneeConstant.URGENT[mSpnUrgent.getSelectedItemPosition()].getKey());
                    report.setReceptionCode(TourneeConstant.RECIPIENTS[mSpnRecipient.getSelectedItemPosition()].getKey());
                    // The creator code is the stored tournee username in upper case, so a stored
                    // "jdupont" is saved as "JDUPONT".
                    report.setCreateCode(SharedPreferenceHelper.getInstance(AddReportActivity.this).getTourneeUsername().toUpperCase());
                    report.setBeginY(mEdtPKBeginY.getText().toString().trim());
                    report.setEndY(mEdtPKEndY.getText().toString().trim());
                    // The report date is the current time in epoch milliseconds.
                    report.setReportDate(new Date(calendar.getTimeInMillis()).getTime());
                    report.setTourCode(mTour.getCode());
                    // A value that passes the emptiness check but is not a number, such as a lone
                    // "." let through by CustomInputFilter, throws NumberFormatException here. The
                    // exception is caught, so the report keeps whatever begin PK the Report class
                    // starts with.
                    try {
                        report.setBeginPK(Float.parseFloat(mEdtPKBegin.getText().toString()));
                    } catch (NumberFormatException e) {
                    }
                    try {
                        report.setEndPK(Float.parseFloat(mEdtPKEnd.getText().toString()));
                    } catch(NumberFormatException e) {
                    }
                    // A slot counts as updated only when a file was picked for it during this
                    // screen's life; otherwise its path and name are left unset.
                    if(mFile1 != null) {
                        report.setPicture1Path(mFile1.getPath());
                        report.setPicture1Name(mFile1.getName());
                        report.setUpdatedPic1(true);
                    } else {
                        report.setUpdatedPic1(false);
                    }
                    if(mFile2 != null) {
                        report.setPicture2Path(mFile2.getPath());
                        report.setPicture2Name(mFile2.getName());
                        report.setUpdatedPic2(true);
                    } else {
                        report.setUpdatedPic2(false);
                    }
                    // The report is written only to the local table through ReportTableAdapter,
                    // and the screen closes right after, with no confirmation.
                    ReportTableAdapter.getInstance(AddReportActivity.this).addOrUpdate(report);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The two flags are set as opposites so the result handler fills exactly one slot. A later
        // pick for the same slot replaces the earlier file.
        switch (view.getId()) {
            case R.id.imageview1:
                isChooseImage1 = true;
                isChooseImage2 = false;
                onAddPhoto();
                break;
            case R.id.imageview2:
                isChooseImage1 = false;
                isChooseImage2 = true;
                onAddPhoto();
            default:
                break;
        }

    }

    /**
     * The dialog labels come from the arr_take_picture resource. When it has at least two entries,
     * the first two are replaced by their translations where one exists. The handler relies on
     * that order: item 0 is the camera and item 1 is the gallery.
     */
    public void onAddPhoto() {
        String[] arrTake = getResources().getStringArray(R.array.arr_take_picture);
        if (arrTake.length > 1) {
            Translation trans = mTATranslations.getTranslation("take_picture");
            if (trans != null)
                arrTake[0] = trans.getValue();

            trans = mTATranslations.getTranslation("choose_picture");
            if (trans != null)
                arrTake[1] = trans.getValue();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(arrTake, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:// take photo
                        // Without the camera permission the request is made with code 10, and
                        // onRequestPermissionsResult then starts the capture if it is granted;
                        // when the permission is already held, the capture starts at once.
                        if (ContextCompat.checkSelfPermission(AddReportActivity.this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            onTakePhoto();
                        } else {
                            ActivityCompat.requestPermissions(AddReportActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    10);
                        }
                        break;
                    case 1:
                        // Request code 2 routes the gallery result to the second branch of
                        // onActivityResult.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, 2);
                        break;
                    default:
                        break;
                }

            }
        });

        builder.show();
    }

    /**
     * Builds a unique file in the app's external Pictures directory named "IMG_" plus a
     * yyyyMMdd_HHmmss timestamp and ".jpg". It exposes that file through the FileProvider
     * authority "<package>.fileprovider" as EXTRA_OUTPUT, so the camera app writes there. filepath
     * is set before the intent starts because the result intent carries no path; request code 1
     * matches the camera branch of onActivityResult.
     */
    private void onTakePhoto() {
        String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        File folderDir = new File(path);
        folderDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        filepath = path + File.separator + "IMG_" + timeStamp + ".jpg";
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filepath));
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(takePicture, 1);
    }

    /**
     * The activity may be recreated while the camera or gallery is in front. Saving the pending
     * path and the slot flags lets onActivityResult still place the photo in the right slot.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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

    /**
     * Only the first grant result is checked; if the permission is refused, nothing happens and no
     * photo is taken.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakePhoto();
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Relies on filepath having been set by onTakePhoto or restored from the saved
                // state; a null or empty path skips the result.
                if (resultCode == Activity.RESULT_OK && filepath != null && filepath.length() > 0) {
                    isFromGallery = false;
                    mFile = new File(filepath);
                    if(isChooseImage1) {
                        mFile1 = mFile;
                        ImageLoader.getInstance().displayImage("file://" + filepath, mImgReport1, mOptions);
                    }
                    if(isChooseImage2) {
                        mFile2 = mFile;
                        ImageLoader.getInstance().displayImage("file://" + filepath, mImgReport2, mOptions);
                    }
                }

                break;
            case 2:

                if (resultCode == RESULT_OK && data != null) {
                    isFromGallery = true;

                    // Prefers the path resolved by Utils and falls back to a local copy of the
                    // image when it gives null.
                    filepath = Utils.getPathFromGallery(this, data.getData()) == null ?
                                    Utils.copyFromGallery(this, data.getData()) : Utils.getPathFromGallery(this, data.getData());
                    // When neither the resolved path nor the copy is available, the branch ends
                    // with filepath null, and the slots keep their previous files.
                    if (filepath == null) break;
                    mFile = new File(filepath);

                    if(isChooseImage1) {
                        mFile1 = mFile;
                        ImageLoader.getInstance().displayImage("file://" + filepath, mImgReport1, mOptions);
                    }
                    if(isChooseImage2) {
                        mFile2 = mFile;
                        ImageLoader.getInstance().displayImage("file://" + filepath, mImgReport2, mOptions);
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * The ApiListener callbacks have empty bodies; saving happens only through ReportTableAdapter
     * in the save handler.
     */
    @Override
    public void onConnectionOpen(BaseTask task) {

    }

    @Override
    public void onConnectionSuccess(BaseTask task, Report data) {

    }

    @Override
    public void onConnectionError(BaseTask task, Exception e) {

    }


    /**
     * Rejects input that would give more than three decimals or a value above 999.999.
     */
    public static class CustomInputFilter implements InputFilter {
        /**
         * Builds the text the field would hold after the edit and rejects the edit by returning ""
         * when that text has more than three digits after the first '.' or parses above 999.999.
         * For example, typing "5" into "12.34" gives "12.345" and is kept, a further "6" gives
         * "12.3456" and is dropped, and "1000" is dropped. A source of exactly "." skips both
         * checks, and text that does not parse as a double is let through unchanged.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (!source.toString().equals(".")) {
                String destinationString = dest.toString().substring(0, dstart)
                        + source
                        + dest.toString().substring(dend);

                int pos = destinationString.indexOf('.');
                if(pos >= 0 && destinationString.substring(pos+1).length() > 3) {
                    return "";
                }

                try {
                    if (Double.parseDouble(destinationString) > 999.999) {
                        return "";
                    } else {
                        return source;
                    }
                } catch (NumberFormatException e) { }
            }
            return source;
        }
    }
}
