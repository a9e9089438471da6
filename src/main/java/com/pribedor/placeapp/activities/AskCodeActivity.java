/*
 * Collects a registration form (names, email, birthday, city, country, phone and an optional
 * photo), checks it, and sends it through GetRegistrationWSControl, which reports back through the
 * WebServiceCommunicatorListener callbacks below. addListener uses the view fields that
 * initComponents fills, so it has to run after them. The photo comes either from the camera, which
 * writes to a timestamped file in the app's pictures folder, or from the gallery. filepath, mFile
 * and isFromGallery track the current photo so that only camera files are ever deleted. On send,
 * the file at filepath is read whole, Base64-encoded and sent with the fields, and the server's
 * result code decides whether the screen closes or the photo is cleared.
 */
package com.pribedor.placeapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetRegistrationWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AskCodeObject;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AskCodeActivity extends BaseActivity implements WebServiceCommunicatorListener {


    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    private EditText mEdtFirstName;
    private EditText mEdtLastName;
    private EditText mEdtEmail;
    private EditText mEdtBirthday;
    private EditText mEdtCity;
    private EditText mEdtCountry;
    private EditText mEdtTel;
    private Button mBtnSend;
    private Button mBtnPhoto;
    private ImageView mPhoto;
    /**
     * Holds the date the picker opens on and, after a pick, the chosen date that is written into
     * the birthday field.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Both the picker output and the send handler's parser use this "dd-MM-yyyy" pattern, so the
     * two must stay in step.
     */
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Path of the photo to send. When it is null or empty, the literal string "null" is sent in
     * place of image data.
     */
    private String filepath;
    /**
     * The current photo file. It is checked together with isFromGallery before any delete, so a
     * picked gallery image is left on disk.
     */
    private File mFile;
    private GetRegistrationWSControl mRegistrationWSControl;
    private LoadingDialog mLoadingDialog;
    private LinearLayout rootLayout;
    private boolean isFromGallery;//for delete file when choose and silde more
    /**
     * Caches decoded images in memory and on disc, shows the default background while loading, on
     * failure or for an empty URI, and downsamples by powers of two to save memory.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    @Override
    protected int initLayout() {
        return R.layout.activity_ask_code;
    }

    @Override
    protected void initComponents() {

        mRegistrationWSControl = new GetRegistrationWSControl(this, this);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        mEdtFirstName = (EditText) findViewById(R.id.edt_firt_name);
        mEdtLastName = (EditText) findViewById(R.id.edt_last_name);
        mEdtEmail = (EditText) findViewById(R.id.edt_email);
        mEdtBirthday = (EditText) findViewById(R.id.edt_birthday);
        mEdtCity = (EditText) findViewById(R.id.edt_city);
        mEdtCountry = (EditText) findViewById(R.id.edt_country);
        mEdtTel = (EditText) findViewById(R.id.edt_tel);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnPhoto = (Button) findViewById(R.id.btn_photo);
        mPhoto = (ImageView) findViewById(R.id.img_photo) ;
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        // Config colours are hex strings without the "#", so one is prefixed. Color.parseColor
        // throws IllegalArgumentException for a malformed value.
        String colorText = mTAConfigs.getConfig("color_nav_text");
        String colorBg = mTAConfigs.getConfig("color_nav");
        if (colorText != null) {
            mBtnSend.setTextColor(Color.parseColor("#" + colorText));
            mBtnPhoto.setTextColor(Color.parseColor("#" + colorText));
        }
        else {
            mBtnSend.setTextColor(Color.BLACK);
            mBtnPhoto.setTextColor(Color.BLACK);
        }
        if (colorBg != null) {
            mBtnSend.setBackgroundColor(Color.parseColor("#" + colorBg));
            mBtnPhoto.setBackgroundColor(Color.parseColor("#" + colorBg));
        }

        // The root falls back to black when color_bg is missing, while the buttons keep their
        // layout background when color_nav is missing.
        String colorBgRoot = mTAConfigs.getConfig("color_bg");
        if (colorBgRoot != null) {
            rootLayout.setBackgroundColor(Color.parseColor("#" + colorBgRoot));
        }
        else
            rootLayout.setBackgroundColor(Color.BLACK);

        // The birthday field cannot take focus, so no keyboard opens; taps reach the date-picker
        // listener set in addListener.
        mEdtBirthday.setFocusable(false);
        mEdtBirthday.setClickable(true);

        // The "send" translation assigned at the end of this method overwrites this label.
        mBtnSend.setText(mTATranslations.getTranslation("ask_send", "Send").getValue());
        mEdtFirstName.setHint(mTATranslations.getTranslation("your_firstname", "First name").getValue());
        mEdtLastName.setHint(mTATranslations.getTranslation("your_lastname", "Last name").getValue());
        mEdtEmail.setHint(mTATranslations.getTranslation("your_email", "Email").getValue());
        mEdtBirthday.setHint(mTATranslations.getTranslation("your_birthdate", "Birthdate").getValue());
        mEdtCity.setHint(mTATranslations.getTranslation("your_city", "City").getValue());
        mEdtCountry.setHint(mTATranslations.getTranslation("your_country", "Country").getValue());
        mEdtTel.setHint(mTATranslations.getTranslation("your_tel", "Tel").getValue());
        mBtnPhoto.setText(mTATranslations.getTranslation("upload", "Upload").getValue());
        mBtnSend.setText(mTATranslations.getTranslation("send", "Send").getValue());

        // The screen title comes from the launching intent's "title" extra.
        setNavTitle(getIntent().getStringExtra("title"));
    }

    /**
     * Checks fields in a fixed order and stops at the first problem, showing one toast for it:
     * first name, last name, email present, email format, then birthday. City, country and phone
     * may be empty. It returns true only when all five checks pass. For example, first name "Ann"
     * with an empty last name shows "Please enter Last name" and returns false.
     */
    private boolean validate() {

        boolean isValid = false;
        // Only the email is trimmed, so any other field holding just spaces counts as filled.
        String email = mEdtEmail.getText().toString().trim();
        String first_name = mEdtFirstName.getText().toString();
        String last_name = mEdtLastName.getText().toString();
        String birthday = mEdtBirthday.getText().toString();
        String city = mEdtCity.getText().toString();
        String country = mEdtCountry.getText().toString();
        String phone = mEdtTel.getText().toString();

        String text = "";

        if (first_name.length() == 0) {


            // The translated template's "[FIELD]" placeholder is replaced with the translated
            // label of the missing field.
            text = mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]").getValue()
                    .replace("[FIELD]", mTATranslations.getTranslation("your_firstname", "First name").getValue());


            Toast.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT).show();
        }
        else if (last_name.length() == 0) {
            text =  mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]").getValue()
                    .replace("[FIELD]", mTATranslations.getTranslation("your_lastname", "Last name").getValue());
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
        else if (email.length() > 0) {

            if (!isEmailValid(email)) {
                Toast.makeText(getApplicationContext(), mTATranslations.getTranslation("alert_email_format", "Wrong email format").getValue(), Toast.LENGTH_SHORT).show();
            }
            else if (birthday.length() == 0) {
                text =  mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]").getValue()
                        .replace("[FIELD]", mTATranslations.getTranslation("your_birthdate", "Birthdate").getValue());
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }

            else
                isValid = true;
        }
        else {

            text =  mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]").getValue()
                    .replace("[FIELD]", mTATranslations.getTranslation("your_email", "Your email").getValue());

            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
        return  isValid;

    }

    /**
     * Shows a chooser whose item 0 starts the camera and item 1 opens the gallery. The labels come
     * from a string array and are replaced by translations only when the array has at least two
     * entries.
     */
    public void onAddPhoto(View v) {

        String[] items = getResources().getStringArray(R.array.arr_take_picture);
        if (items.length > 1) {
            Translation translation1 = mTATranslations.getTranslation("take_picture", "Take picture");
            if (translation1 != null) {
                items[0] = translation1.getValue();
            }
            Translation translation2 = mTATranslations.getTranslation("choose_picture", "Choose from gallery");
            if (translation2 != null) {
                items[1] = translation2.getValue();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:


                        // The camera needs a runtime permission. If it is already granted the
                        // capture starts now; otherwise a request with code 10 is made, and
                        // onRequestPermissionsResult starts the capture once it is granted.
                        if (ContextCompat.checkSelfPermission(AskCodeActivity.this,
                                Manifest.permission.CAMERA)

                                == PackageManager.PERMISSION_GRANTED) {


                            onTakePhoto();

                        } else {


                            ActivityCompat.requestPermissions(AskCodeActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    10);
                        }


                        break;

                    case 1:
                        // Request code 2 marks the gallery pick in onActivityResult.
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
     * Stores the target path in filepath before launching the camera, so the code 1 branch of
     * onActivityResult can find the file the camera writes. Files are named like
     * IMG_20240101_120000.jpg inside the app-specific pictures directory, and mkdirs creates that
     * directory when it is missing.
     */
    private void onTakePhoto() {
        String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        File folder = new File(mediaStorageDir);
        folder.mkdirs();
        // Locale.US keeps the timestamp digits ASCII on any device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";
        Uri fileUri = Uri.fromFile(new File(filepath));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 10, the camera permission, is handled. A denial does nothing, and the
        // user must tap again.
        switch (requestCode) {

            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onTakePhoto();

                }
                return;
            }
        }
    }

    /**
     * Reads the whole file through loadFile and encodes it with Base64.DEFAULT, which inserts line
     * breaks. An IOException is printed and an empty string is returned in place of a thrown
     * error.
     */
    private String encodeFileToBase64Binary(String fileName){
        File file = new File(fileName);

        String encodedBase64 = "";

        try {
            encodedBase64 = Base64.encodeToString(
                    loadFile(file),
                    Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encodedBase64;
    }

    /**
     * Allocates an array of the file's size, cast to int, and reads into it in a loop because read
     * may return fewer bytes than asked. If end of file comes before the array is full, the stream
     * is closed and an IOException is thrown.
     */
    private byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        long length = file.length();
        byte[] bytes = new byte[(int)length];

        int offset = 0;
        int numRead = 0;
        // For example, a 10,000-byte file read as 8,192 and then 1,808 bytes ends the loop with
        // offset 10,000; a later read returning -1 also ends it.
        while (offset < bytes.length
                && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        if (offset < bytes.length) {
            is.close();
            throw new IOException("Could not completely read file "
                    +file.getName());
        }

        is.close();
        return bytes;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera capture started by onTakePhoto, and 2 is the gallery pick.
        switch (requestCode) {
            case 1:
                // filepath was set by onTakePhoto just before the capture started.
                if (resultCode == RESULT_OK && filepath != null && filepath.length() > 0) {
                    ImageLoader.getInstance().displayImage("file://" + filepath, mPhoto, mOptions);
                    // A previous photo file is deleted only when it came from the camera, before
                    // the new capture replaces it.
                    if(mFile != null && mFile.exists() && !isFromGallery){
                        mFile.delete();
                    }
                    isFromGallery = false;
                    mFile = new File(filepath);
                } else {
                    // On a cancelled or failed capture, filepath goes back to the last accepted
                    // photo, or null, so the unused new path is not sent.
                    filepath = mFile != null ? mFile.getPath() : null;
                }
                break;

            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    // Marks the photo as a gallery file so later clears and replacements never
                    // delete it.
                    isFromGallery = true;
                    // Utils.getPathFromGallery resolves the returned URI to a file path. When it
                    // returns null, the URI's own path is used.
                    filepath = Utils.getPathFromGallery(this, data.getData()) == null ? data.getData().getPath() : Utils.getPathFromGallery(this, data.getData());
                    ImageLoader.getInstance().displayImage("file://" + filepath, mPhoto,mOptions);
                    mFile = new File(filepath);
                }
                break;

            default:
                break;

        }
    }


    @Override
    protected void addListener() {

        // The back-logo URL from config is passed to showNavBtnLeft together with the ic_back
        // drawable.
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");


        mEdtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthDayDatePickerDialog(mEdtBirthday);
            }
        });

        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once the form passes, the birthday text is parsed with the same pattern the
                // picker writes and sent as epoch milliseconds. The photo's file name and Base64
                // content go with it, or the string "null" when there is no path.
                if (validate()) {
                    String nameFile =null;
                    String str_date=mEdtBirthday.getText().toString();
                    DateFormat formatter ;
                    formatter = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = null;
                    if(mFile != null)
                        nameFile = mFile.getName();
                    try {
                        date = (Date)formatter.parse(str_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Argument order: app code, language, first name, last name, birthday millis,
                    // trimmed email, city, phone, file name, photo data, country, device id.
                    mRegistrationWSControl.getRegistration(mSessionManager.getAppCode(),mSessionManager.getLanguage(),mEdtFirstName.getText().toString(),mEdtLastName.getText().toString(),date.getTime(),mEdtEmail.getText().toString().trim(),mEdtCity.getText().toString(),mEdtTel.getText().toString(),nameFile, TextUtils.isEmpty(filepath) ? "null" : encodeFileToBase64Binary(filepath),mEdtCountry.getText().toString(), mSessionManager.getDeviceID());

                }
            }
        });


        mBtnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPhoto(v);
            }
        });
    }

    /**
     * Seeds the picker from the field's text. An empty field or text that does not parse opens it
     * on today.
     */
    private void showBirthDayDatePickerDialog(final EditText textView) {

        if (textView.getText().toString().length() == 0) {
            mCalendar = Calendar.getInstance();
        }
        else {
            try {
                mCalendar.setTime(mDateFormater.parse(textView.getText().toString()));
            }
            catch (Exception ex) {
                mCalendar = Calendar.getInstance();
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar calendar = Calendar.getInstance();

                // The picked date is set at 00:00:00 on mCalendar.
                mCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                // a birthday in the future is clamped to today
                if (calendar.getTimeInMillis() < mCalendar.getTimeInMillis()) {
                    mCalendar = calendar;
                }
                // For example, 5 March 1990 is written as "05-03-1990".
                textView.setText(mDateFormater.format(mCalendar.getTime()));
            }
        },mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();

    }


    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The loading dialog was made non-cancelable, so it blocks input until the error or done
        // callback dismisses it.
        mLoadingDialog.show();

    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // Errors only dismiss the dialog, and the user sees no message.
        mLoadingDialog.dismiss();


    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {

        mLoadingDialog.dismiss();
        // Result codes: 1 finishes the screen (with a toast for lock types "FO" and "DO"), 2 means
        // the user exists, 3 is shown as an unknown error. On 2 and 3 an attached camera photo file
        // is deleted and the preview reset, so the user must pick a photo again. getPlaceLockType is
        // called without a null check.
        AskCodeObject item = GetRegistrationWSControl.parseGetRegistration(response);

            if (item.getOk() == 1) {
                if(item.getPlaceLockType().equals("FO")){
                    Toast.makeText(getApplicationContext(), mTATranslations.getTranslation("ask_send", "Ask send").getValue(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if (item.getPlaceLockType().equals("DO")){
                    Toast.makeText(getApplicationContext(), mTATranslations.getTranslation("acces_granted", "Access granted").getValue(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                    // This runs for every lock type, so a result of 1 always closes the screen,
                    // with a toast only for FO and DO.
                    finish();
            }

            else if (item.getOk() == 2) {
                Toast.makeText(getApplicationContext(), mTATranslations.getTranslation("user_exist", "User exists").getValue(), Toast.LENGTH_SHORT).show();
                if(mFile != null && mFile.exists()){
                    // Clearing filepath means a resend carries the "null" photo string unless a
                    // new photo is chosen.
                    filepath = null;
                    if (!isFromGallery) mFile.delete();
                    mFile = null;
                    mPhoto.setImageBitmap(null);
                    mPhoto.setImageResource(R.drawable.default_avatar);
                }
            }
            else if (item.getOk() == 3) {
                Toast.makeText(getApplicationContext(), mTATranslations.getTranslation("no_domain", "Unknown error").getValue(), Toast.LENGTH_SHORT).show();
                if(mFile != null && mFile.exists()){
                    filepath = null;
                    if (!isFromGallery) mFile.delete();
                    mFile = null;
                    mPhoto.setImageBitmap(null);
                    mPhoto.setImageResource(R.drawable.default_avatar);
                }
            }
    }

}
