/*
 * Lets a member attach a photo, give it a title, description and category, and upload it to the
 * current intranet group. initComponents builds the form from translated labels and configured
 * colors and fills the category spinner from the intent's "categories" list. The add button opens
 * a camera-or-gallery chooser, and the result handler stores the chosen image in filepath and
 * mFile. Posting checks both text fields, base64-encodes mFile through CreateBase64FromFile and
 * sends it with IntranetGroupPhotoWSControl, whose callbacks drive the loading dialog and end the
 * activity with RESULT_OK. A photo the activity captured itself is deleted when a new capture
 * replaces it or when the activity is destroyed; gallery images are never deleted.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class PostPhotoActivity extends BaseActivity implements View.OnClickListener,
        WebServiceCommunicatorListener
{
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; they must stay
     * distinct from each other and from the camera permission request code 10.
     */
    public static final int SELECT_PHOTO = 2;
    public static final int CAPTURE_IMAGE = 1;

    private EditText mEdtTitle;
    private EditText mEdtDescription;
    private Button mBtnPost;
    private Button mBtnAdd;
    private ImageView mImageView;
    /**
     * The photo to upload; it is assigned only in onActivityResult and read by postPhoto and
     * onDestroy.
     */
    private File mFile;
    private Spinner mSpnCategories;
    private List<GroupDocumentCategory> mCategories;
    /**
     * False means mFile is the activity's own camera capture, which the code is allowed to delete;
     * true protects a gallery image from deletion.
     */
    private boolean isFromGallery = false;
    /**
     * For a capture this is set before the camera starts, because the capture branch of
     * onActivityResult reads the path from here rather than from the result intent.
     */
    private String filepath;

    private LoadingDialog mLoadingDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_intranet_group_post_photo;
    }

    @Override
    protected void initComponents() {
        setNavTitle(getIntent().getStringExtra("title"));

        mEdtTitle = (EditText) findViewById(R.id.edt_title);
        mEdtDescription = (EditText) findViewById(R.id.edt_description);
        mBtnPost = (Button) findViewById(R.id.btn_post);
        mBtnAdd = (Button) findViewById(R.id.btn_add);
        mImageView = (ImageView) findViewById(R.id.img_photo);
        mSpnCategories = (Spinner) findViewById(R.id.spn_categories);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mEdtTitle.setHint(mTATranslations.getTranslation("titre", "Title")
                .getValue());

        mEdtDescription.setHint(mTATranslations.getTranslation("description",
                "Description").getValue());

        mBtnAdd.setText(mTATranslations.getTranslation("add", "Add Photo")
                .getValue());

        mBtnPost.setText(mTATranslations.getTranslation("post", "Post")
                .getValue());

        // The base background and nav text color are set first; the config-driven block below
        // replaces both when its colors are present.
        setBtnBackground(mBtnAdd);

        // Color text button
        mBtnAdd.setTextColor(getColorNavText());

        // This replaces the label set a few lines above, so the add button shows the add_file
        // translation.
        mBtnAdd.setText(mTATranslations.getTranslation("add_file", "Add file")
                .getValue());

        String strColorNavNor = mTAConfigs.getConfig("color_nav", null);
        String strColorNavAct = mTAConfigs.getConfig("color_active", null);

        // Both colors are required; each button gets its own IStateListDrawable built from the
        // normal and active colors.
        if (strColorNavNor != null && strColorNavAct != null) {
            // View.setBackground only exists from API 16 (JELLY_BEAN), so older devices fall back
            // to the deprecated setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBtnAdd.setBackground(new IStateListDrawable(strColorNavNor,
                        strColorNavAct));

                mBtnPost.setBackground(new IStateListDrawable(strColorNavNor,
                        strColorNavAct));
            } else {
                mBtnAdd.setBackgroundDrawable(new IStateListDrawable(strColorNavNor,
                        strColorNavAct));

                mBtnPost.setBackgroundDrawable(new IStateListDrawable(
                        strColorNavNor,
                        strColorNavAct));
            }
        }

        String colorTextNavi = mTAConfigs.getConfig("color_nav_text", null);
        if (colorTextNavi != null) {
            // The config stores the color without its hash, so "FF0000" becomes "#FF0000";
            // Color.parseColor throws IllegalArgumentException on a malformed value.
            int textColor = Color.parseColor("#" + colorTextNavi);

            mBtnAdd.setTextColor(textColor);
            mBtnPost.setTextColor(textColor);
        }

        // Unchecked cast of the list the caller put in the intent; the spinner adapter and
        // postPhoto both index into this same list.
        mCategories = (List<GroupDocumentCategory>) getIntent()
                .getSerializableExtra("categories");
        setAdapter();
    }

    @Override
    protected void addListener() {
        mBtnPost.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_add:
                onAddPhoto(v);
                break;
            case R.id.btn_post:
                // The title is checked before the description, and only the first empty field is
                // reported. With the default text and a hint of "Title" the toast reads "Please
                // enter Title". The length test uses the untrimmed text, so whitespace-only input
                // passes and is trimmed to empty when sent.
                if (mEdtTitle.getText().toString().length() == 0) {
                    String message = mTATranslations.getTranslation(
                            "compulsory_field", "Please enter [FIELD]")
                            .getValue();
                    Toast.makeText(this,
                            message.replace("[FIELD]", mEdtTitle.getHint()),
                            Toast.LENGTH_LONG).show();
                } else if (mEdtDescription.getText().toString().length() == 0) {
                    String message = mTATranslations.getTranslation(
                            "compulsory_field", "Please enter [FIELD]")
                            .getValue();
                    Toast.makeText(
                            this,
                            message.replace("[FIELD]", mEdtDescription.getHint()),
                            Toast.LENGTH_LONG).show();
                } else {
                    postPhoto();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The dialog was made non-cancelable, so the form stays blocked until onConnectionError or
        // onConnectionDone dismisses it.
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
                                  String message) {
        // Only the dialog is closed; the form keeps its contents so the user can post again.
        mLoadingDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
                                 String result) {
        mLoadingDialog.dismiss();

        // Only the add-photo call finishes the activity, returning RESULT_OK to whoever started it
        // for a result.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_ADD_PHOTO) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    public void onAddPhoto(View v) {
        String[] items = getResources().getStringArray(R.array.arr_take_picture);

        // Index 0 must stay the camera entry and index 1 the gallery entry, because the click
        // handler below switches on those positions; translations replace a label only when they
        // exist.
        if (items.length > 1) {
            Translation tsl = mTATranslations.getTranslation("take_picture");
            if (tsl != null) {
                items[0] = tsl.getValue();
            }

            tsl = mTATranslations.getTranslation("choose_picture");
            if (tsl != null) {
                items[1] = tsl.getValue();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which)
                {
                    case 0:
                        // Camera permission is checked at run time; when missing it is requested
                        // with code 10, and onRequestPermissionsResult starts the capture once it
                        // is granted.
                        if (ContextCompat
                                .checkSelfPermission(
                                        PostPhotoActivity.this,
                                        android.Manifest.permission.CAMERA
                                ) != PackageManager.PERMISSION_GRANTED) {

                            // do not have permission
                            // ask for it
                            ActivityCompat
                                    .requestPermissions(
                                            PostPhotoActivity.this,
                                            new String[] { android.Manifest.permission.CAMERA },
                                            10);

                        } else {
                            onTakePhoto();
                        }
                        break;
                    case 1:
                        Intent photoPickerIntent = new Intent(
                                Intent.ACTION_PICK);

                        // ACTION_PICK limited to any image MIME type; the chosen item comes back
                        // under SELECT_PHOTO.
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;
                    default:
                        break;
                }
            }
        });

        builder.show();
    }

    private void onTakePhoto() {

        // Uses the app-specific pictures folder; mkdirs creates it when absent and its return
        // value is ignored because an existing folder also returns false.
        String mediaStorageDir = getExternalFilesDir(
                Environment.DIRECTORY_PICTURES).getPath();

        File folder = new File(mediaStorageDir);

        folder.mkdirs();

        // Locale.US keeps the digits ASCII whatever the device locale, giving names of the form
        // IMG_yyyyMMdd_HHmmss.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date());

        filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp
                + ".jpg";

        Uri fileUri = Uri.fromFile(new File(filepath));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to filepath instead of returning a
        // thumbnail.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(cameraIntent, CAPTURE_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults
    ) {
        switch (requestCode) {
            case 10:
                // An empty grantResults array means the request was interrupted; a denial simply
                // does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakePhoto();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK && data != null) {
                    isFromGallery = true;

                    // Resolves the picked URI to a file path through Utils.getPathFromGallery,
                    // falling back to the raw URI path when that returns null; the helper is
                    // called twice.
                    filepath = Utils.getPathFromGallery(this, data.getData()) == null ?
                            data.getData().getPath() :
                            Utils.getPathFromGallery(
                                    this, data.getData());
                    mFile = new File(filepath);
                    ImageLoader.getInstance().displayImage("file://" + filepath,
                            mImageView);
                }
                break;
            case CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Guards against a result arriving when no capture path was prepared.
                    if (filepath != null && filepath.length() > 0) {
                        // Only delete the previous file if it was a captured one
                        if (mFile != null && mFile.exists() && !isFromGallery) {
                            mFile.delete();
                        }
                        // The new file is a capture, so it becomes deletable on replacement or in
                        // onDestroy.
                        isFromGallery = false;
                        mFile = new File(filepath);
                        ImageLoader.getInstance().displayImage(
                                "file://" + filepath, mImageView);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setAdapter() {
        if (mSpnCategories != null) {
            ArrayAdapter<GroupDocumentCategory> adapter =
                    new ArrayAdapter<GroupDocumentCategory>(
                            this, R.layout.spinner_item, mCategories)
                    {
                        @Override
                        public View getView(
                                int position, View convertView,
                                ViewGroup parent
                        ) {
                            // super.getView inflates spinner_item, whose root must be a TextView
                            // for this cast; the row shows getTitle in the intranet text color.
                            // Drop-down rows use spinner_dropdown_item with the adapter's default
                            // rendering.
                            TextView tv = (TextView) super.getView(position, convertView,
                                    parent);

                            tv.setTextColor(Utils.getIntranetTextColor(
                                    PostPhotoActivity.this));

                            GroupDocumentCategory item = getItem(position);
                            tv.setText(item.getTitle());

                            return tv;
                        }
                    };

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            mSpnCategories.setAdapter(adapter);
        }
    }

    private void postPhoto() {
        // Encoding runs through execute, and the upload starts only in onSuccess once the base64
        // string is ready.
        new CreateBase64FromFile(this,
                new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                    @Override
                    public void onSuccess(String base64String) {
                        String name = mFile.getName();
                        // A millisecond timestamp is inserted before the extension, so "photo.png"
                        // becomes "photo_123456789.png"; a name with no dot is sent unchanged.
                        int index = name.lastIndexOf('.');

                        if (index >= 0 && index < name.length()) {
                            name = name.substring(0, index) + "_"
                                    + new Date().getTime()
                                    + name.substring(index);
                        }

                        // The spinner position indexes mCategories directly, which works because
                        // the adapter was built from the same list in the same order; the group id
                        // comes from the static GroupDashboardActivity.GROUP.
                        new IntranetGroupPhotoWSControl(PostPhotoActivity.this,
                                PostPhotoActivity.this)
                                .postPhoto(
                                        mSessionManager.getAppCode(),
                                        GroupDashboardActivity.GROUP.getId(),
                                        mCategories.get(
                                                mSpnCategories
                                                        .getSelectedItemPosition())
                                                .getId(),
                                        mSessionManager.getIntranetMemberID(),
                                        mEdtTitle.getText().toString().trim(),
                                        mEdtDescription.getText().toString()
                                                .trim(),
                                        mSessionManager.getLanguage(), name,
                                        base64String);
                    }

                    @Override
                    public void onError(String message) {
                        // On encoding failure the message is shown and no request is sent.
                        Toast.makeText(PostPhotoActivity.this, message,
                                Toast.LENGTH_LONG).show();
                    }
                }).execute(new File[]{mFile});
    }

    @Override
    protected void onDestroy() {
        // A captured photo is removed when the activity ends; a gallery image belongs to the
        // user's library and is left in place.
        if (mFile != null && mFile.exists() && !isFromGallery) {
            mFile.delete();
        }

        super.onDestroy();
    }
}
