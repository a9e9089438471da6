/*
 * Shows the message thread of one CRM client project and lets the user send a text message with an
 * optional photo attachment. On setup, messages are fetched from the server with GetMessagesTask
 * when the project's message version differs from its old version, and otherwise read from the
 * local MessageTableAdapter table. Server results come back through the ApiListener callbacks,
 * which refresh the list or append the sent message. A photo comes from the camera or the gallery
 * through onAddPhoto and onActivityResult, is resized on a background thread and kept in mFile.
 * The send click then encodes mFile to Base64 before AddMessageTask runs, and the file is deleted
 * once the send succeeds.
 */
package com.pribedor.placeapp.fragments.crmclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.crmclient.CRMClientMessageAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crmclient.MessageTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.client.AddMessageTask;
import com.pribedor.placeapp.controls.ws.crm.client.GetMessagesTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.crmclient.Message;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageFragment extends BaseFragment implements View.OnClickListener, ApiListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera capture from a gallery pick.
     */
    public static final int CAPTURE_IMAGE = 1;
    public static final int SELECT_PHOTO = 2;
    private TextView mTvMessages;
    private TextView mTvDocuments;
    private TextView mTvTickets;
    private TextView mTvFactures;
    private EditText mEdtMessage;
    private ImageView mImvSend;
    private ImageView mImvAttachFile;
    private RecyclerView mListItems;
    private CRMClientMessageAdapter mAdapter;
    private LoadingDialog mDialog;

    private TranslationsDataHelper mTATranslations;

    /**
     * Backing list handed to the adapter; reloads assign a new list here and push it to the
     * adapter with replaceData.
     */
    private List<Message> mMessages;
    /**
     * Path the camera is told to write to, set by onTakePhoto before the camera starts and read
     * back under CAPTURE_IMAGE; for a gallery pick it holds the resolved source path.
     */
    private String filepath;
    /**
     * Current attachment file, null when nothing is attached; send reads it, and
     * deleteCurrentPhoto removes it from disk and clears it.
     */
    private File mFile;
    private boolean isFromGallery = false;

    private Project mProject;

    /**
     * The project is held in a field and in the arguments, from which initComponents takes it
     * back when the system recreates the fragment.
     */
    public static MessageFragment newInstance(Project project) {
        MessageFragment fragment = new MessageFragment();
        fragment.mProject = project;
        Bundle args = new Bundle();
        args.putSerializable("project", project);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_crm_client_message, container, false);
        return v;
    }

    @Override
    protected void initComponents() {
        // The project is read back from the arguments, replacing the field set in newInstance, so
        // a fragment recreated by the system still has it.
        mProject = (Project) getArguments().getSerializable("project");
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);
        mTvMessages = (TextView) getView().findViewById(R.id.tv_messages);
        mTvDocuments = (TextView) getView().findViewById(R.id.tv_documents);
        mTvTickets = (TextView) getView().findViewById(R.id.tv_tickets);
        mTvFactures = (TextView) getView().findViewById(R.id.tv_factures);
        mEdtMessage = (EditText) getView().findViewById(R.id.edt_message);
        mImvSend = (ImageView) getView().findViewById(R.id.imv_send);
        mImvAttachFile = (ImageView) getView().findViewById(R.id.imv_attach_file);
        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);

        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        mMessages = new ArrayList<>();
        mAdapter = new CRMClientMessageAdapter(getContext(), mMessages,
                CRMClientConfigsHelper.getInstance().getUsername());
        mListItems.setAdapter(mAdapter);

        // Differing versions mean the server has newer messages. On success the list is re-read
        // from MessageTableAdapter rather than taken from the task's data.
        if (mProject.getMessageVersion() != mProject.getOldMessageVersion()) {
            mDialog.show();
            new GetMessagesTask(getActivity(), this,
                    CRMClientConfigsHelper.getInstance().getUserId(),
                    mProject.getId(), mProject.getMessageVersion()).execute();
        } else {
            mMessages = MessageTableAdapter.getInstance().getByProjectById(mProject.getId());
            // The table lookup can return null, for example when nothing is stored for the
            // project, so an empty list stands in to keep size checks and the adapter safe.
            if (mMessages == null) {
                mMessages = new ArrayList<>();
            }
            mAdapter.replaceData(mMessages);
            // Scrolls to the newest message, the last one in the list; the size check avoids
            // scrolling to -1 on an empty thread.
            if (mMessages.size() > 0)
                mListItems.scrollToPosition(mMessages.size() - 1);
        }
    }

    @Override
    protected void addListener() {
        // Re-scrolls to the last message on every layout change, such as the list shrinking when
        // the soft keyboard opens, so the newest message stays visible.
        mListItems.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mListItems.scrollToPosition(
                        mMessages.size() - 1
                );
            }
        });
        mImvSend.setOnClickListener(this);
        mImvAttachFile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_attach_file:
                onAddPhoto();
                break;
            case R.id.imv_send:
                // Without a network nothing is sent and only a translated toast is shown, with an
                // English fallback text.
                if (!Utils.isNetworkConnected(getActivity())) {
                    showToast(mTATranslations.getTranslation("network_need", "Please connect to your network!").getValue());
                    break;
                }
                // An empty text field sends nothing, even when a photo is attached.
                if (mEdtMessage.length() > 0) {
                    mDialog.show();

                    if (mFile != null) {
                        // The attachment is Base64-encoded off the send path; the message task
                        // starts only from the delegate callbacks.
                        new CreateBase64FromFile(getActivity(), new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                            @Override
                            public void onSuccess(String result) {
                                // Characters other than ASCII letters, digits and dots are
                                // stripped from the file name, e.g. "my photo-1.jpg" becomes
                                // "myphoto1.jpg".
                                new AddMessageTask(getActivity(), MessageFragment.this,
                                        CRMClientConfigsHelper.getInstance().getUserId(),
                                        mProject.getId(), mEdtMessage.getText().toString(),
                                        mFile.getName().replaceAll("[^a-zA-Z0-9.]+", ""),
                                        result).execute();
                            }

                            @Override
                            public void onError(String error) {
                                // When encoding fails the text is still sent, with an empty file
                                // name and empty data, so the message goes out without its
                                // attachment.
                                new AddMessageTask(getActivity(), MessageFragment.this,
                                        CRMClientConfigsHelper.getInstance().getUserId(),
                                        mProject.getId(), mEdtMessage.getText().toString(),
                                        "", "").execute();
                            }
                        }).execute(mFile);
                    } else {
                        // No attachment: the text is sent with empty file name and file data.
                        new AddMessageTask(getActivity(), this, CRMClientConfigsHelper.getInstance().getUserId(),
                                mProject.getId(), mEdtMessage.getText().toString(), "", "").execute();
                    }
                }
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseTask task) {

    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        try {
            // The loading dialog is dismissed only if showing, since this callback follows both
            // loading and sending.
            if (mDialog.isShowing())
                mDialog.dismiss();
            // GetMessagesTask and AddMessageTask are told apart by type, because both report to
            // this same listener.
            if (task instanceof GetMessagesTask) {
                mMessages = MessageTableAdapter.getInstance().getByProjectById(mProject.getId());
                if (mMessages == null) {
                    mMessages = new ArrayList<>();
                }
                mAdapter.replaceData(mMessages);
                if (mMessages.size() > 0)
                    mListItems.scrollToPosition(mMessages.size() - 1);
                // Matching the versions makes the next initComponents read from the local table
                // instead of fetching again.
                mProject.setOldMessageVersion(mProject.getMessageVersion());
                // Other screens are told through this broadcast that project data changed and
                // should be reloaded.
                getActivity().sendBroadcast(new Intent(HomeFragment.ACTION_RELOAD_DATA));
            } else if (task instanceof AddMessageTask) {
                Message messasge = (Message) data;
                if (messasge != null) {
                    // A null result leaves the typed text and the attachment in place, so the user
                    // can send again.
                    mAdapter.addMessage(messasge);
                    mEdtMessage.setText("");
                    mListItems.scrollToPosition(mMessages.size() - 1);
                    // After a successful send the local photo file is deleted and the attach icon
                    // reset, so it is not sent twice.
                    deleteCurrentPhoto();
                    mImvAttachFile.setImageDrawable(getResources().getDrawable(R.drawable.btn_attach_file));
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        // Any failure closes the dialog; the cast requires the host activity to be a BaseActivity.
        mDialog.dismiss();
        if (task instanceof GetMessagesTask || task instanceof AddMessageTask) {
            ((BaseActivity) getActivity()).showNetworkError();
        }
    }

    public void onAddPhoto() {
        // Index 0 of the options means take a picture and index 1 means choose one; their labels
        // are replaced by translations only when the array has at least two entries and a
        // translation exists.
        String[] items = getResources().getStringArray(R.array.arr_take_picture);
        if (items.length > 1) {
            Translation takePicture = mTATranslations.getTranslation("take_picture");
            if (takePicture != null) {
                items[0] = takePicture.getValue();
            }
            Translation addPicture = mTATranslations.getTranslation("choose_picture");
            if (addPicture != null) {
                items[1] = addPicture.getValue();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The camera opens at once when permission is already granted; otherwise
                        // the request uses code 10, which onRequestPermissionsResult checks before
                        // calling onTakePhoto.
                        if (ContextCompat.checkSelfPermission(
                                getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            onTakePhoto();
                        } else {
                            ActivityCompat.requestPermissions(
                                    getActivity(),
                                    new String[]{Manifest.permission.CAMERA}, 10);
                        }
                        break;
                    case 1:
                        // Opens the system picker for any image type; the result arrives under
                        // SELECT_PHOTO.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAPTURE_IMAGE:
                // Proceeds only if onTakePhoto set filepath and the camera reported success; a
                // cancelled capture keeps the previous attachment.
                if (resultCode == Activity.RESULT_OK && filepath != null && filepath.length() > 0) {
                    isFromGallery = false;
                    // Any earlier attachment file is deleted before being replaced, so only one
                    // pending photo exists.
                    if (mFile != null && mFile.exists()) mFile.delete();
                    mFile = new File(filepath);
                    // Resizing runs on a background thread while the blocking loading dialog is
                    // shown, and the attach icon switches to its selected state afterwards.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            if (mFile.exists()) {
                                // The camera image lives in the app's own pictures folder, so it
                                // is resized in place.
                                Utils.resizeImage(getActivity(), mFile);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            mDialog.dismiss();
                            mImvAttachFile.setImageResource(R.drawable.ic_attach_file_selected);
                        }
                    }.execute();
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    isFromGallery = true;
                    if (mFile != null && mFile.exists()) mFile.delete();
                    // The gallery URI is resolved to a file path with Utils.getPathFromGallery,
                    // falling back to the URI's own path when that returns null.
                    filepath = Utils.getPathFromGallery(getActivity(), data.getData()) == null ? data.getData().getPath() : Utils.getPathFromGallery(getActivity(), data.getData());
                    mFile = new File(filepath);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            if (mFile.exists()) {
                                // The copy goes into the same app pictures folder the camera uses,
                                // creating it if needed.
                                String mediaStorageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
                                File folder = new File(mediaStorageDir);
                                folder.mkdirs();
                                // The copy gets a name built from the current time in Locale.US
                                // with a fixed pattern, so digits are not localised.
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                                String newpath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";
                                try {
                                    File newFile = new File(newpath);
                                    // The picked image is copied into the app's pictures folder
                                    // and resized there, so the gallery source itself is never
                                    // resized. mFile is moved to the copy only after both steps
                                    // succeed; on an IOException it is cleared.
                                    Utils.copyFileUsingFileStreams(mFile, newFile);
                                    Utils.resizeImage(getActivity(), newFile);
                                    mFile = newFile;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mFile = null;
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            mDialog.dismiss();
                            mImvAttachFile.setImageResource(R.drawable.ic_attach_file_selected);
                        }
                    }.execute();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Denial, or an empty result from an interrupted request, leaves the camera closed
                // with no message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakePhoto();
                }
                break;
        }
    }

    /**
     * Removes the pending attachment from disk and clears the field; called after a successful
     * send and when the view is destroyed.
     */
    public void deleteCurrentPhoto() {
        if (mFile != null && mFile.exists())
            mFile.delete();
        mFile = null;
    }

    @Override
    public void onDestroyView() {
        // Leaving the screen discards any unsent attachment file.
        deleteCurrentPhoto();
        super.onDestroyView();
    }

    /**
     * Builds a timestamped "IMG_" JPEG path in the app's external pictures folder and passes it to
     * the camera as EXTRA_OUTPUT, so the full image is written there and read back under
     * CAPTURE_IMAGE.
     */
    private void onTakePhoto() {
        // create Intent to take a picture and return control to the calling application
        String mediaStorageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        File folder = new File(mediaStorageDir);
        folder.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";

        Uri fileUri = Uri.fromFile(new File(filepath));
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, CAPTURE_IMAGE);
    }
}
