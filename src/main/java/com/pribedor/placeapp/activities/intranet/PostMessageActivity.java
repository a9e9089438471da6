/*
 * Lets the signed-in member write a text message, attach an optional photo and send it either to
 * one contact or to the current group through the intranet web service controls. initComponents
 * reads the intent extras to choose the recipient mode: a group, a fixed contact id, a single
 * passed contact, or the member's contacts fetched into a spinner. A photo comes either from the
 * camera, written to the app's external pictures folder, or from the gallery. mFile and
 * isFromGallery track it so that only camera captures get deleted. When a photo is attached,
 * posting first encodes it to Base64 and then sends the message. The web service callbacks show
 * and hide a loading dialog, fill the spinner, and finish with RESULT_OK once a post succeeds.
 */
package com.pribedor.placeapp.activities.intranet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetContactWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupWSControl;
import com.pribedor.placeapp.controls.ws.IntranetMessageWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class PostMessageActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {

    private EditText mEdtComment;
    private View mBtnPost;
    private Spinner mSpnContacts;
    /**
     * Recipient choices for the spinner; after setAdapter runs, index 0 holds a blank placeholder
     * contact, so real contacts start at index 1.
     */
    private List<IntranetContact> mContacts;
    private View mBtnAdd;
    /**
     * Photo currently attached to the message; it stays null until a camera or gallery result
     * arrives.
     */
    private File mFile;
    /**
     * Path of the photo. For the camera it is set before the capture starts, so the result handler
     * knows where the image was written.
     */
    private String filepath;
    private LoadingDialog mLoadingDialog;
    /**
     * Recipient id passed in the intent; when it is non-null, postMessage uses it instead of the
     * spinner selection.
     */
    private String contactId;
    /**
     * True when mFile was picked from the gallery; such files are left on disk, while camera
     * captures are deleted when replaced or when the screen is destroyed.
     */
    private boolean isFromGallery;
    /**
     * Taken from the "is_group" extra; it routes posting to the group web service and hides the
     * recipient spinner.
     */
    boolean isGroup;

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private final static int CAMERA_REQUEST = 1;
    private final static int IMAGE_REQUEST = 2;
    /**
     * Request code for the runtime camera permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 10;

    @Override
    protected int initLayout() {
        return R.layout.activity_intranet_post_message;
    }

    @Override
    protected void initComponents() {
        setNavTitle(getIntent().getStringExtra("title"));

        mEdtComment = (EditText) findViewById(R.id.edt_comment);
        mBtnPost = findViewById(R.id.btn_post);
        mBtnAdd = findViewById(R.id.btn_add);
        ((ImageView) mBtnAdd).setImageResource(IntranetIconsHelper.getInstance(IntranetDashboardFragment.CONFIGS.get("IntraIcon")).getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_IC_ATTACHMENT));
        mSpnContacts = (Spinner) findViewById(R.id.spn_contacts);
        mLoadingDialog = new LoadingDialog(this);
        // The dialog cannot be cancelled by the user; it is dismissed only in onConnectionDone or
        // onConnectionError.
        mLoadingDialog.setCancelable(false);

        mEdtComment.setHint(mTATranslations.getTranslation("comment", "Comment").getValue());
        // Nav bar buttons
        final String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostMessageActivity.this.onBackPressed();
            }
        });

        // The recipient mode is checked in order: group first, then a fixed contact_id, then a
        // passed contact object, and otherwise the contact list is fetched. Only the last two show
        // the spinner.
        isGroup = getIntent().getBooleanExtra("is_group", false);
        if (isGroup)
            mSpnContacts.setVisibility(View.GONE);
        else if (getIntent().hasExtra("contact_id")) {
            contactId = getIntent().getStringExtra("contact_id");
            mSpnContacts.setVisibility(View.GONE);
        } else {
            mSpnContacts.setVisibility(View.VISIBLE);
            if (getIntent().hasExtra("contact")) {
                mContacts = new ArrayList<>();
                // With a passed contact the list becomes [placeholder, contact] after
                // setAdapter(1). The spinner selects that contact and is disabled, so the
                // recipient cannot be changed.
                mContacts.add((IntranetContact) getIntent().getSerializableExtra("contact"));
                setAdapter(1);
                mSpnContacts.setEnabled(false);
            } else {
                // The member's contacts come back in onConnectionDone with the
                // INTRANET_GET_MY_CONTACT flag, which fills the spinner.
                IntranetContactWSControl intranetContactWSControl = new IntranetContactWSControl(this, this);
                intranetContactWSControl.getMyContact(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID());
            }
        }
    }

    @Override
    protected void addListener() {
        mBtnPost.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                onAddPhoto(v);
                break;
            case R.id.btn_post:
                // Position 0 is the blank placeholder that setAdapter inserts, so selecting it
                // means no recipient was chosen. Text that is empty or only whitespace is silently
                // ignored. A direct post also needs either a contact list or a fixed contactId.
                if (mSpnContacts.getSelectedItemPosition() == 0)
                    Toast.makeText(getApplicationContext(), "Aucun destinataire choisi", Toast.LENGTH_SHORT).show();
                else if (isGroup) {
                    if (mEdtComment.getText().toString().trim().length() > 0)
                        postGroupMessage();

                } else if (mEdtComment.getText().toString().trim().length() > 0 && ((mContacts != null && mContacts.size() > 0) || (contactId != null && contactId.length() > 0)))
                    postMessage();
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Shown when each web service request opens; the Base64 encoding step that runs before a
        // post has no dialog of its own.
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // On an error only the dialog is closed; no message is shown and the screen stays open, so
        // the user can tap post again.
        mLoadingDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mLoadingDialog.dismiss();



        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MY_CONTACT) {

            // Get contacts list and add them to the spinner adapter
            mContacts = IntranetContactWSControl.getContacts(response);
            // With no contacts there is nobody to send to, so the post and attach buttons are
            // hidden instead of showing an empty spinner.
            if (mContacts.size() > 0) {
                setAdapter(0);
            } else {
                mBtnPost.setVisibility(View.GONE);
                mBtnAdd.setVisibility(View.GONE);
            }
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_POST_MESSAGE) {
            // A successful direct or group post returns RESULT_OK with an empty intent and closes
            // the screen.
            setResult(RESULT_OK, new Intent());
            finish();
        }
        else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_POST_MESSAGE) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Puts a blank contact at the front of mContacts and binds the list to the spinner, selecting
     * selectedPosition. Pass 0 to force a choice or 1 to preselect a single contact.
     */
    private void setAdapter(int selectedPosition) {
        if (mSpnContacts != null) {
            // This changes the shared list itself, so spinner positions and mContacts indexes stay
            // aligned. postMessage relies on this when it reads mContacts.get(selectedPosition).
            mContacts.add(0, new IntranetContact());
            ArrayAdapter<IntranetContact> adapter = new ArrayAdapter<IntranetContact>(this, R.layout.spinner_item, mContacts) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    tv.setTextColor(Utils.getIntranetTextColor(PostMessageActivity.this));
                    IntranetContact item = getItem(position);
                    // The shown text is "first last", with empty parts left out. A contact with
                    // only a first name shows it followed by a space, and the placeholder shows an
                    // empty row.
                    String s = TextUtils.isEmpty(item.getFirstName()) ? "" : item.getFirstName() + " ";
                    s += TextUtils.isEmpty(item.getLastName()) ? "" : item.getLastName();
                    tv.setText(s);
                    return tv;
                }
            };
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            mSpnContacts.setAdapter(adapter);
            mSpnContacts.setSelection(selectedPosition);
        }
    }

    public void onAddPhoto(View v) {

        // Translations replace the first two dialog entries only when the resource array has at
        // least two items and each translation exists; otherwise the resource text is kept.
        String[] items = getResources().getStringArray(R.array.arr_take_picture);
        if (items.length > 1) {
            Translation translation = mTATranslations.getTranslation("take_picture");
            if (translation != null) items[0] = translation.getValue();
            translation = mTATranslations.getTranslation("choose_picture");
            if (translation != null) items[1] = translation.getValue();
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Without the camera permission it is requested first, and
                        // onRequestPermissionsResult starts the capture if the user grants it.
                        if (ContextCompat.checkSelfPermission(PostMessageActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                            onTakePhoto();
                        }
                        else {
                            ActivityCompat.requestPermissions(PostMessageActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSIONS);
                        }
                        break;
                    case 1:
                        // The picked image comes back in onActivityResult under IMAGE_REQUEST,
                        // with its content URI in the result data.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, IMAGE_REQUEST);
                        break;
                }
            }
        });
        builder.show();
    }

    private void onTakePhoto() {

        // Uses the app's own external pictures directory; mkdirs does nothing when the folder
        // already exists.
        String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

        File folder = new File(mediaStorageDir);
        folder.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Gives a path like IMG_<yyyyMMdd_HHmmss>.jpg, so each capture gets a file name based on
        // the second it was taken.
        filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";
        Uri fileUri = Uri.fromFile(new File(filepath));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to fileUri, so the result handler
        // reads filepath rather than the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode){
            case REQUEST_CAMERA_PERMISSIONS:
                // If the permission is denied or the result is empty, nothing happens and the user
                // stays on the form.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    onTakePhoto();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK && filepath != null && filepath.length() > 0) {
                    // A new capture replaces the previous one; an earlier camera file is deleted,
                    // but a gallery file is kept because it belongs to the user's gallery.
                    if (mFile != null && mFile.exists() && !isFromGallery)
                        mFile.delete();
                    isFromGallery = false;
                    mFile = new File(filepath);
                    // The preview is decoded at a reduced, power-of-two sample size rather than at
                    // the camera's full resolution.
                    ImageLoader.getInstance().displayImage("file://" + mFile.getAbsolutePath(), (ImageView) findViewById(R.id.imgPhoto), new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build());
                }
                break;
            case IMAGE_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    isFromGallery = true;
                    // Resolves the gallery URI to a file path with Utils.getPathFromGallery, and
                    // falls back to the URI's own path when that helper returns null.
                    filepath = Utils.getPathFromGallery(this, data.getData()) == null ? data.getData().getPath() : Utils.getPathFromGallery(this, data.getData());
                    mFile = new File(filepath);
                    ImageLoader.getInstance().displayImage("file://" + mFile.getAbsolutePath(), (ImageView) findViewById(R.id.imgPhoto), new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a camera capture that was never sent, or was sent and is no longer needed;
        // gallery images are left alone.
        if (mFile != null && mFile.exists() && !isFromGallery)
            mFile.delete();
        super.onDestroy();
    }

    private void postMessage() {
        // With an attachment the file is encoded to Base64 first, and the message is only sent
        // from onSuccess. If encoding fails, a toast shows the error and nothing is posted.
        if (mFile != null && mFile.exists())
            new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                @Override
                public void onSuccess(String base64) {
                    String filename = mFile.getName();
                    // The send time in milliseconds is added before the extension; for example
                    // IMG_1.jpg at 42 ms becomes IMG_1_42.jpg.
                    int extensionPosition = filename.lastIndexOf('.');
                    if (extensionPosition >= 0 && extensionPosition < filename.length())
                        filename = filename.substring(0, extensionPosition) + "_" + new Date().getTime() + filename.substring(extensionPosition);
                    // The recipient is contactId when one was passed; otherwise it is the contact
                    // at the spinner's selected position in the placeholder-prefixed list.
                    new IntranetMessageWSControl(PostMessageActivity.this, PostMessageActivity.this).postMessage(mSessionManager.getAppCode(), mSessionManager.getLanguage(), "0", String.valueOf(mSessionManager.getIntranetMemberID())
                            , contactId == null ? mContacts.get(mSpnContacts.getSelectedItemPosition()).getId() : contactId
                            , mEdtComment.getText().toString() , filename, base64 );
                }

                @Override
                public void onError(String description) {
                    Toast.makeText(PostMessageActivity.this, description, Toast.LENGTH_LONG).show();
                }
            }).execute(mFile);
        else {
            // Without an attachment the same request is sent with an empty file name and empty
            // Base64 data.
            new IntranetMessageWSControl(this, this).postMessage(mSessionManager.getAppCode(), mSessionManager.getLanguage(), "0", String.valueOf(mSessionManager.getIntranetMemberID())
                    , contactId == null ? mContacts.get(mSpnContacts.getSelectedItemPosition()).getId() : contactId
                    , mEdtComment.getText().toString(), "", "");
        }

    }
    /**
     * Works like postMessage, but sends to the group service with the id of
     * GroupDashboardActivity.GROUP as the target, so that static must be set before a group post.
     */
    private void postGroupMessage() {
        if (mFile != null && mFile.exists())
            new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                @Override
                public void onSuccess(String base64) {
                    String filename = mFile.getName();
                    int extensionPosition = filename.lastIndexOf('.');
                    if (extensionPosition >= 0 && extensionPosition < filename.length())
                        filename = filename.substring(0, extensionPosition) + "_" + new Date().getTime() + filename.substring(extensionPosition);
                    // The file name is timestamped the same way as in postMessage before the group
                    // post is sent.
                    new IntranetGroupWSControl(PostMessageActivity.this, PostMessageActivity.this).postMessage(mSessionManager.getAppCode(), mSessionManager.getLanguage(), "0", String.valueOf(mSessionManager.getIntranetMemberID())
                            ,GroupDashboardActivity.GROUP.getId()
                            , mEdtComment.getText().toString() , filename, base64 );
                }

                @Override
                public void onError(String description) {
                    Toast.makeText(PostMessageActivity.this, description, Toast.LENGTH_LONG).show();
                }
            }).execute(mFile);
        else {
            new IntranetGroupWSControl(this, this).postMessage(mSessionManager.getAppCode(), mSessionManager.getLanguage(), "0", String.valueOf(mSessionManager.getIntranetMemberID())
                    , GroupDashboardActivity.GROUP.getId()
                    , mEdtComment.getText().toString(), "", "");
        }

    }

}
