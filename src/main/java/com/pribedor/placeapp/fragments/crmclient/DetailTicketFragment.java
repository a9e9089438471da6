/*
 * Shows one CRM ticket's category, description and exchange thread, and lets the user post a text
 * comment with an optional photo attached. Project and ticket come back from the arguments in
 * initComponents, which binds the views and calls loadData to fill the list and wire the send and
 * attach buttons. An attachment comes from the camera, written to a timestamped file in the app's
 * external pictures folder after a CAMERA permission check, or from the gallery, copied into that
 * folder; either is resized in the background and held in mFile. Sending needs a non-empty
 * comment, encodes any attachment to base64 first, and hands the AddTicketExchangeTask result to
 * onConnectionSuccess, which appends the exchange and deletes the attachment. mFile is the state
 * shared by these callbacks: it is deleted when replaced, after a successful send and when the
 * view is destroyed.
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
import com.pribedor.placeapp.activities.crmclient.DetailProjectActivity;
import com.pribedor.placeapp.adapters.crmclient.CRMClientTicketExchangeAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.ws.crm.client.AddTicketExchangeTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.pribedor.placeapp.objects.crmclient.Ticket;
import com.pribedor.placeapp.objects.crmclient.TicketExchange;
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
import java.util.Locale;

public class DetailTicketFragment extends BaseFragment implements View.OnClickListener, ApiListener {

    //private variables
    private Ticket mTicket;
    /**
     * The ticket's own exchange list, handed to the adapter in loadData; onConnectionSuccess reads
     * its size to scroll to the end after a send.
     */
    private ArrayList<TicketExchange> mTicketExchange;
    private Project mProject;
    /**
     * Attachment waiting to be sent, or null when there is none; onActivityResult sets it and
     * deleteCurrentPhoto deletes and clears it.
     */
    private File mFile;
    private TranslationsDataHelper mTATranslations;

    //private views
    private TextView mTvCategory;
    private TextView mTvDescription;
    private EditText mEdtComment;
    private ImageView mImvSend, mImvFile;
    private RecyclerView mListItems;
    private CRMClientTicketExchangeAdapter mAdapter;

    // Camera Capture constants
    public static final int SELECT_PHOTO = 2;
    public static final int CAPTURE_IMAGE = 1;

    /**
     * Path chosen in onTakePhoto before the camera starts; the CAPTURE_IMAGE result reads this
     * field rather than the result intent, and the gallery branch overwrites it with the picked
     * file's path.
     */
    private String filepath;

    // Loading dialog
    private LoadingDialog mDialog;


    /**
     * Create new instance
     * @return DetailTicketFragment
     */
    public static DetailTicketFragment newInstance(Project project, Ticket item) {
        // Project and ticket are set on fields and in the arguments, from which initComponents
        // takes them back if the system recreates the fragment.
        DetailTicketFragment myFragment = new DetailTicketFragment();
        myFragment.mProject = project;
        myFragment.mTicket = item;
        Bundle args = new Bundle();
        args.putSerializable("project", project);
        args.putSerializable("ticket", item);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Only inflates the layout; initComponents finds the views through getView(), so it needs this
     * view to exist already.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_crm_client_ticket_detail, container, false);
        return v;
    }


    @Override
    protected void initComponents() {
        // The arguments are read again here, replacing the fields newInstance set, so a recreated
        // fragment still has its project and ticket.
        mProject = (Project) getArguments().getSerializable("project");
        mTicket = (Ticket) getArguments().getSerializable("ticket");

        mTATranslations = TranslationsDataHelper.getInstance(getActivity());

        mDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user can't dismiss it while a task is still running.
        mDialog.setCancelable(false);

        mTvCategory = (TextView) getView().findViewById(R.id.tv_text_category_content);
        mTvDescription = (TextView) getView().findViewById(R.id.tv_text_description_content);
        mEdtComment = (EditText) getView().findViewById(R.id.edt_message);
        mImvSend = (ImageView) getView().findViewById(R.id.imv_send);
        mImvFile = (ImageView) getView().findViewById(R.id.imv_attach_file);

        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        loadData();
    }


    /**
     * Fills the header text, builds the adapter over the ticket's exchange list and sets the
     * activity title. The cast means this fragment must be hosted by DetailProjectActivity. The
     * click listeners are registered here, since addListener is empty.
     */
    public void loadData()
    {
        mTvCategory.setText(mTicket.getCategoryName());
        mTvDescription.setText(mTicket.getDescription());

        mTicketExchange = mTicket.getTicketExchanges();

        mAdapter = new CRMClientTicketExchangeAdapter(getContext(), mTicketExchange);
        mListItems.setAdapter(mAdapter);

        // Scrolls only when there are exchanges: with 5 it goes to index 4, while a null or empty
        // list is skipped so no position -1 is requested.
        if(mTicketExchange != null && mTicketExchange.size() > 0)
            mListItems.scrollToPosition(mTicketExchange.size() -1);

        ((DetailProjectActivity)getActivity()).setTitle(mTicket.getTitle());

        mImvSend.setOnClickListener(this);
        mImvFile.setOnClickListener(this);

    }


    @Override
    protected void addListener() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {

            case R.id.imv_attach_file:
                onAddPhoto();
                break;

            case R.id.imv_send:
                // length() counts characters, so a comment of spaces still sends; an empty comment
                // sends nothing, even with a file attached.
                if(mEdtComment.length() > 0)
                {
                    // Shown before any work starts; onConnectionSuccess or onConnectionError
                    // dismisses it.
                    mDialog.show();

                    // With an attachment the file is encoded by CreateBase64FromFile first, and
                    // the task starts from its callback instead of here.
                    if(mFile != null)
                    {
                        //get base 64 string of file
                        CreateBase64FromFile createBase64FromFile = new CreateBase64FromFile(getActivity(), new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                            @Override
                            public void onSuccess(String fileBase64String) {
                                // The file name keeps only letters, digits and dots: "my photo
                                // (1).jpg" is sent as "myphoto1.jpg".
                                new AddTicketExchangeTask(
                                        getActivity(),
                                        DetailTicketFragment.this,
                                        CRMClientConfigsHelper.getInstance().getUserId(),
                                        mProject.getId(),
                                        mTicket.getId(),
                                        mEdtComment.getText().toString(),
                                        mFile.getName().replaceAll("[^a-zA-Z0-9.]+", ""),
                                        fileBase64String
                                ).execute();
                            }

                            @Override
                            public void onError(String error) {
                                // If encoding fails the comment is still sent, with an empty file
                                // name and empty data; mFile stays set until a send succeeds.
                                new AddTicketExchangeTask(
                                        getActivity(),
                                        DetailTicketFragment.this,
                                        CRMClientConfigsHelper.getInstance().getUserId(),
                                        mProject.getId(),
                                        mTicket.getId(),
                                        mEdtComment.getText().toString(),
                                        "",
                                        ""
                                ).execute();
                            }
                        });
                        createBase64FromFile.execute(mFile);
                    }
                    else
                    {
                        // No attachment, so the file name and data are empty strings.
                        new AddTicketExchangeTask(
                                getActivity(),
                                DetailTicketFragment.this,
                                CRMClientConfigsHelper.getInstance().getUserId(),
                                mProject.getId(),
                                mTicket.getId(),
                                mEdtComment.getText().toString(),
                                "",
                                ""
                        ).execute();
                    }

                }
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseTask task) {

    }

    /**
     * Only AddTicketExchangeTask results are handled. A null result leaves the typed comment and
     * the attachment in place, so the user can send again.
     */
    @Override
    public void onConnectionSuccess(BaseTask task, Object result) {

        if (mDialog.isShowing()) mDialog.dismiss();

        if (task instanceof AddTicketExchangeTask) {
            TicketExchange item = (TicketExchange) result;
            if (item != null) {
                mAdapter.addTicketExchange(item);
                mEdtComment.setText("");
                // Scrolls to the last index of the exchange list so the new message is visible.
                mListItems.scrollToPosition(mTicketExchange.size() - 1);

                // The sent file is deleted and the attach icon goes back to its default image, so
                // the next send goes without a file.
                deleteCurrentPhoto();
                mImvFile.setImageDrawable(getResources().getDrawable(R.drawable.btn_attach_file));
            }
        }
    }

    /**
     * The comment and the attachment are kept on error, so sending again needs no retyping or new
     * photo.
     */
    @Override
    public void onConnectionError(BaseTask task, Exception e) {
        if (mDialog.isShowing()) mDialog.dismiss();
        if (task instanceof AddTicketExchangeTask)
            ((BaseActivity)getActivity()).showNetworkError();
    }


    /**
     * Sets the host's nav bar on each resume: the left button goes back through
     * DetailProjectActivity and the right button is hidden.
     */
    @Override
    public void onResume() {

        ((BaseActivity)getActivity()).showNavBtnLeft(null, R.drawable.ic_back, new View.OnClickListener() {
            public void onClick(View v) {
                ((DetailProjectActivity)getActivity()).onBackPressed();
            }
        });
        ((BaseActivity)getActivity()).hideNavBtnRight();

        super.onResume();
    }


    /**
     * Option index 0 must be the camera and index 1 the gallery, matching the switch below. The
     * resource array's labels are replaced by translations when they exist.
     */
    public void onAddPhoto()
    {
        String[] options = getResources().getStringArray(R.array.arr_take_picture);
        // The guard makes sure both indexes 0 and 1 exist before they are overwritten.
        if (options.length > 1) {
            Translation take_picture = mTATranslations.getTranslation("take_picture");
            if (take_picture != null) {
                options[0] = take_picture.getValue();
            }

            Translation add_picture = mTATranslations.getTranslation("choose_picture");
            if (add_picture != null) {
                options[1] = add_picture.getValue();
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // The camera needs the CAMERA permission; without it a request goes out with
                    // code 10, and onRequestPermissionsResult starts onTakePhoto once it is
                    // granted.
                    case 0: {
                        // Take picture
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            onTakePhoto();
                        } else {
                            ActivityCompat.requestPermissions(
                                    getActivity(),
                                    new String[]{Manifest.permission.CAMERA},
                                    10);
                        }

                        break;
                    }
                    case 1:
                        // Gallery pick limited to images; the result arrives under SELECT_PHOTO.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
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

    /**
     * Records which source made the current attachment: true for the gallery, false for the
     * camera.
     */
    private boolean isFromGallery = false;

    /**
     * Both branches delete any earlier attachment, point mFile at the new image and resize it in
     * the background behind the loading dialog. After that the attach icon shows as selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode)
        {
            case CAPTURE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled capture, or no path from onTakePhoto, leaves the earlier
                    // attachment untouched.
                    if (filepath != null && filepath.length() > 0) {

                        isFromGallery = false;

                        // The earlier attachment is deleted before mFile is replaced, so only one
                        // file is ever held.
                        if (mFile != null && mFile.exists())
                            mFile.delete();

                        mFile = new File(filepath);

                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mDialog.show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                // If the camera wrote no file the resize is skipped, but mFile is
                                // still set to the path.
                                if (mFile.exists())
                                    Utils.resizeImage(getActivity(), mFile);

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                mDialog.dismiss();
                                mImvFile.setImageResource(R.drawable.ic_attach_file_selected);
                            }
                        }.execute();
                    }

                }
                break;

            case SELECT_PHOTO:
                // A missing result intent is treated like a cancel.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    isFromGallery = true;

                    // The file deleted here is a copy the app made in its own folder.
                    if (mFile != null && mFile.exists())
                        mFile.delete();

                    // getPathFromGallery resolves the content Uri to a file path; when it gives
                    // null, the Uri's own path is used instead.
                    filepath = Utils.getPathFromGallery(getActivity(), data.getData()) == null ? data.getData().getPath() : Utils.getPathFromGallery(getActivity(), data.getData());
                    mFile = new File(filepath);

                    // Copy file to the app's pictures folder
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

                            // If the resolved file does not exist nothing is copied, and mFile
                            // keeps the resolved path.
                            if (mFile.exists()) {


                                // Copies go into the same app pictures folder as camera photos.
                                String mediaStorageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

                                File destFolder = new File(mediaStorageDir);
                                destFolder.mkdirs();

                                // Generate the path for the next photo
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                                // Locale.US keeps the timestamp digits ASCII, giving names of the
                                // form IMG_yyyyMMdd_HHmmss.jpg.
                                String newpath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";


                                try {
                                    File newFile = new File(newpath);
                                    Utils.copyFileUsingFileStreams(mFile, newFile);

                                    Utils.resizeImage(getActivity(), newFile);
                                    // mFile moves to the copy only after copy and resize both
                                    // succeed; on IOException it is cleared so the gallery original
                                    // is never deleted.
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
                            mImvFile.setImageResource(R.drawable.ic_attach_file_selected);

                        }
                    }.execute();
                }
        }

    }


    /**
     * Code 10 comes from the camera option in onAddPhoto; a denied or empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakePhoto();
                }

                break;
        }
    }

    /**
     * Does nothing but clear the field when there is no file or it is already gone.
     */
    public void deleteCurrentPhoto() {
        if (mFile != null && mFile.exists())
            mFile.delete();

        mFile = null;
    }

    @Override
    public void onDestroyView() {
        // Leaving the screen deletes an attachment that was never sent.
        deleteCurrentPhoto();
        super.onDestroyView();
    }

    /**
     * Builds a timestamped path in the app's external pictures folder and stores it in filepath,
     * because the CAPTURE_IMAGE branch reads it back. The camera is told to write there through
     * EXTRA_OUTPUT.
     */
    private void onTakePhoto() {
        String mediaStorageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

        // Create the storage directory if it does not exist
        File folder = new File(mediaStorageDir);
        // mkdirs returns false when the folder already exists; the result is not checked.
        folder.mkdirs();
        // Generate the path for the photo
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";

        Uri outputFileUri = Uri.fromFile(new File(filepath));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, CAPTURE_IMAGE);
    }
}
