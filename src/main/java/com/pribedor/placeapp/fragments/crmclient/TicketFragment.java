/*
 * Shows a project's tickets in a list filtered by status, and lets the user reply to a ticket with
 * a comment and an optional photo. initComponents fills the list from the local ticket table. When
 * the project's ticket version differs from the last one loaded, it first runs GetTicketTask, and
 * onConnectionSuccess then re-reads the table and filters it through reloadData. A reply goes from
 * the adapter's send callback, through an optional Base64 encoding of the attached photo, to
 * AddTicketExchangeTask, whose result is appended to the ticket at the recorded list position. The
 * photo comes from the camera or the gallery through onAddPhoto and onActivityResult, and is held
 * in mFile, one at a time, until it is sent or the view is destroyed, when the file is deleted.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.crmclient.DetailProjectActivity;
import com.pribedor.placeapp.adapters.crmclient.CRMClientTicketAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crmclient.TicketTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.client.AddTicketExchangeTask;
import com.pribedor.placeapp.controls.ws.crm.client.GetTicketTask;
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
import com.pribedor.placeapp.views.LinearLayoutManagerWithSmoothScroller;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TicketFragment extends BaseFragment implements View.OnClickListener, ApiListener {
    private RecyclerView mListItems;
    private CRMClientTicketAdapter mAdapter;
    private Project mProject;
    /**
     * Every ticket of the project as read from TicketTableAdapter; reloadData filters it into
     * mArrayTickets.
     */
    private ArrayList<Ticket> mArrayTicketsOrigalData;
    /**
     * The filtered tickets handed to the adapter; reloadData clears and refills this same list
     * instead of assigning a new one, so the field keeps referring to the list the adapter was
     * constructed with.
     */
    private ArrayList<Ticket> mArrayTickets = new ArrayList<>();
    /**
     * Non-cancelable progress dialog shown before each network task or image job and dismissed in
     * that job's callback, so the user cannot dismiss it while work is running.
     */
    private LoadingDialog mDialog;

    /**
     * Status filter for reloadData: UNLOCK keeps tickets whose status is below 2, LOCK only those
     * whose status is exactly 2, so a ticket with a status above 2 appears under neither.
     */
    public enum DATA_TYPE {
        UNLOCK,
        LOCK
    }

    /**
     * Path of the camera output file, set by onTakePhoto before the camera starts and read back
     * when CAPTURE_IMAGE returns; a gallery pick also overwrites it with the picked image's path.
     */
    private String filepath;
    private DATA_TYPE mDataType = DATA_TYPE.UNLOCK;
    private TranslationsDataHelper mTATranslations;
    private boolean isFromGallery = false;
    /**
     * The single pending attachment; picking a new photo deletes the previous file, and a
     * successful send or the destruction of the view deletes it too.
     */
    private File mFile;
    private EditText mEdtComment;
    /**
     * Adapter position of the ticket whose reply is in flight; the AddTicketExchangeTask result is
     * appended to whichever ticket sits at this position when the result arrives.
     */
    private int mCurrentPosition;

    /**
     * Stores the project both in the field and in the arguments bundle under "project", the key
     * initComponents reads it back from.
     */
    public static TicketFragment newInstance(Project project) {
        TicketFragment frag = new TicketFragment();
        frag.mProject = project;
        Bundle args = new Bundle();
        args.putSerializable("project", project);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void initComponents() {
        // From the arguments, so that a fragment the system recreates has its project too.
        mProject = (Project) getArguments().getSerializable("project");
        ((DetailProjectActivity) getActivity()).refreshNavigation();
        ((DetailProjectActivity) getActivity()).setTitle(null);
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);
        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity(), LinearLayoutManager.VERTICAL, false));

        mArrayTicketsOrigalData = new ArrayList<>();
        mAdapter = new CRMClientTicketAdapter(getContext(), this, mArrayTickets);
        mListItems.setAdapter(mAdapter);
        mAdapter.setItemListener(new CRMClientTicketAdapter.IOnItemClicklistener() {
            @Override
            public void onSendClick(final int position, final Ticket ticket, final EditText edtComment, final File file) {
                // An empty comment sends nothing and shows no message, so a comment is required
                // even when a photo is attached.
                if(edtComment.length() > 0) {
                    if (!Utils.isNetworkConnected(getActivity())) {
                        showToast(mTATranslations.getTranslation("network_need", "Please connect to your network!").getValue());
                    } else {
                        // Kept so that onConnectionSuccess can clear and refocus this field and
                        // find the replied ticket after the task returns.
                        mEdtComment = edtComment;
                        mCurrentPosition = position;
                        // The dialog stays up through the encoding and the upload, and is
                        // dismissed in onConnectionSuccess or onConnectionError.
                        mDialog.show();
                        if (file != null) {
                            CreateBase64FromFile createBase64FromFile = new CreateBase64FromFile(getActivity(), new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                                @Override
                                public void onSuccess(String base64Value) {
                                    // The attachment name is taken from mFile and stripped of
                                    // every character other than letters, digits and dots, so "my
                                    // photo (1).jpg" is sent as "myphoto1.jpg".
                                    new AddTicketExchangeTask(getActivity(), TicketFragment.this, CRMClientConfigsHelper.getInstance().getUserId(), mProject.getId(), ticket.getId(), edtComment.getText().toString(), mFile.getName().replaceAll("[^a-zA-Z0-9.]+",""), base64Value).execute();
                                }

                                @Override
                                public void onError(String error) {
                                    // If encoding fails, the comment is still sent with an empty
                                    // name and content, so the photo is dropped but the reply goes
                                    // out.
                                    new AddTicketExchangeTask(getActivity(), TicketFragment.this, CRMClientConfigsHelper.getInstance().getUserId(), mProject.getId(), ticket.getId(), edtComment.getText().toString(), "", "").execute();
                                }
                            });
                            createBase64FromFile.execute(file);
                        } else {
                            new AddTicketExchangeTask(getActivity(), TicketFragment.this, CRMClientConfigsHelper.getInstance().getUserId(), mProject.getId(), ticket.getId(), edtComment.getText().toString(), "", "").execute();
                        }
                    }
                }
            }

            @Override
            public void onFileClick(int position) {
                // The clicked position is not used; the photo picked next reaches the adapter
                // through addFile in onActivityResult.
                onAddPhoto();
            }

            @Override
            public void onTicketSmoothScrollToPosition(int position) {
                mListItems.smoothScrollToPosition(position);
            }
        });

        // This first pass runs while the original list is still empty, so the list starts empty
        // until stored or downloaded tickets arrive.
        reloadData(mDataType);

        // A changed ticket version means the stored tickets are out of date, so they are fetched
        // and the list is filled in onConnectionSuccess; otherwise the stored tickets are shown
        // right away.
        if (mProject.getTicketVersion() != mProject.getOldTicketVersion()) {
            mDialog.show();
            new GetTicketTask(getActivity(), this, CRMClientConfigsHelper.getInstance().getUserId(), mProject.getId(), mProject.getTicketVersion()).execute();
        } else {
            mArrayTicketsOrigalData = TicketTableAdapter.getInstance().getByProjectById(mProject.getId());
            reloadData(mDataType);
        }
    }

    /**
     * Sets the current filter and rebuilds mArrayTickets from the original data; with tickets of
     * status 0, 1, 2, 2 and 3, UNLOCK yields the first two and LOCK the two of status 2. Nothing
     * is rebuilt while the original data is null.
     */
    public void reloadData(DATA_TYPE type) {
        this.mDataType = type;
        if (mArrayTicketsOrigalData != null) {
            if (mDataType == DATA_TYPE.UNLOCK) {
                mArrayTickets.clear();
                for (Ticket ticket : mArrayTicketsOrigalData) {
                    if (ticket.getStatus() < 2) {
                        mArrayTickets.add(ticket);
                    }
                }
                mAdapter.resetCurrentPosition();
            } else {
                mArrayTickets.clear();
                for (Ticket ticket : mArrayTicketsOrigalData) {
                    if (ticket.getStatus() == 2) {
                        mArrayTickets.add(ticket);
                    }
                }
                mAdapter.resetCurrentPosition();
            }
        }
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConnectionOpen(BaseTask task) {

    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        // One dialog serves both tasks, so it is dismissed here whichever task finished.
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }

        try {
            if (task instanceof GetTicketTask) {
                // After a download the tickets are re-read from the local table. The old version
                // is then set to the current one, so a later open reads the table instead of
                // downloading again, and ACTION_RELOAD_DATA is broadcast for HomeFragment's
                // listeners.
                mArrayTicketsOrigalData = TicketTableAdapter.getInstance().getByProjectById(mProject.getId());
                reloadData(mDataType);
                mProject.setOldTicketVersion(mProject.getTicketVersion());
                getActivity().sendBroadcast(new Intent(HomeFragment.ACTION_RELOAD_DATA));

            } else if (task instanceof AddTicketExchangeTask) {
                // A null result leaves the list, the comment and the attachment as they were.
                TicketExchange ticketExchange = (TicketExchange) data;
                if(ticketExchange != null) {
                    ArrayList<TicketExchange> arrTicketExchange = mAdapter.getTicket(mCurrentPosition).getTicketExchanges();
                    // A ticket with no exchanges yet gets a new list holding just this reply.
                    if(arrTicketExchange == null) {
                        arrTicketExchange = new ArrayList<TicketExchange>();
                    }
                    arrTicketExchange.add(ticketExchange);
                    mAdapter.getTicket(mCurrentPosition).setTicketExchanges(arrTicketExchange);
                    // Clears the adapter's attachment before the local file is deleted below.
                    mAdapter.addFile(null);
                    mAdapter.notifyDataSetChanged();
                    if(mEdtComment != null) {
                        mEdtComment.setText("");
                    }
                    deleteCurrentPhoto();
                    // Focus is given back to the comment field 500 ms later, after the list
                    // refresh above has been requested.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mEdtComment != null) {
                                mEdtComment.setFocusable(true);
                                mEdtComment.requestFocus();
                            }
                        }
                    }, 500);
                }
            }
        } catch (IllegalArgumentException e) { }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception error) {
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // Only a failed download reports a network error; a failed reply just closes the dialog,
        // leaving the comment and the attachment in place for another try.
        if(task instanceof GetTicketTask) {
            ((BaseActivity) getActivity()).showNetworkError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_crm_client_document, container, false);
        return v;
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int CAPTURE_IMAGE = 1;
    public static final int SELECT_PHOTO = 2;
    /**
     * Shows a two-choice dialog: take a picture or choose one. The labels come from a resource
     * array, and the first two are replaced by the translations of "take_picture" and
     * "choose_picture" when the array has at least two entries and the translation exists.
     */
    public void onAddPhoto() {
        // Pick Image
        String[] items = getResources().getStringArray(R.array.arr_take_picture);
        if (items.length > 1) {
            Translation t = mTATranslations.getTranslation("take_picture");
            if (t != null) {
                items[0] = t.getValue();
            }

            t = mTATranslations.getTranslation("choose_picture");
            if (t != null) {
                items[1] = t.getValue();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // With camera permission the camera starts at once; without it, permission
                        // is requested with code 10, and onRequestPermissionsResult starts the
                        // camera once it is granted.
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            onTakePhoto();
                        } else {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CAMERA},
                                    10);
                        }

                        break;
                    case 1:
                        // Opens an image picker; the returned Uri is handled under SELECT_PHOTO.
                        Intent photoPickerIntent = new Intent(
                                Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;
                }
            }

        });
        builder.show();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAPTURE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // filepath is the path onTakePhoto gave the camera; nothing happens when it is
                    // null or empty.
                    if (filepath != null && filepath.length() > 0) {
                        isFromGallery = false;
                        // Only one attachment is kept, so the previous file is deleted first.
                        if (mFile != null && mFile.exists()) {
                            mFile.delete();
                        }
                        mFile = new File(filepath);
                        // Resizing runs off the main thread behind the dialog, and the file is
                        // handed to the adapter only after it finishes.
                        AsyncTask<Void, Void, Void> resizeImage = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mDialog.show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                if (mFile.exists()) {
                                    Utils.resizeImage(getActivity(), mFile);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                mDialog.dismiss();
                                if(mAdapter != null) {
                                    mAdapter.addFile(mFile);
                                }
                            }
                        };

                        resizeImage.execute();
                    }
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        isFromGallery = true;
                        if (mFile != null && mFile.exists()) {
                            mFile.delete();
                        }
                        // Uses the path from getPathFromGallery, or the Uri's own path when that
                        // returns null.
                        filepath = Utils.getPathFromGallery(getActivity(), data.getData()) == null ? data.getData().getPath() : Utils.getPathFromGallery(getActivity(), data.getData());
                        mFile = new File(filepath);
                        // Copies the picked image into the app's pictures directory and resizes
                        // the copy, so later deleting mFile removes the copy and not the picked
                        // original.
                        AsyncTask<Void, Void, Void> moveImage = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mDialog.show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                if (mFile.exists()) {
                                    String storagePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
                                    File dir = new File(storagePath);
                                    dir.mkdirs();

                                    // Named "IMG_" plus the date and time to the second, like
                                    // camera files, formatted with Locale.US so that the digits
                                    // are ASCII.
                                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                                    String imageFileName = "IMG_" + timeStamp + ".jpg";
                                    String newpath = storagePath + File.separator + imageFileName;

                                    try {
                                        File newFile = new File(newpath);
                                        Utils.copyFileUsingFileStreams(mFile, newFile);
                                        Utils.resizeImage(getActivity(), newFile);
                                        // mFile moves to the copy only when copying succeeds; on
                                        // IOException no photo is kept.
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
                                if(mAdapter != null) {
                                    mAdapter.addFile(mFile);
                                }
                            }
                        };
                        moveImage.execute();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 10 matches the camera permission request made in onAddPhoto.
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakePhoto();
                }
            }
        }
    }

    /**
     * Removes the pending attachment from storage and clears the field; with no pending file it
     * only clears the field.
     */
    public void deleteCurrentPhoto() {
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
        mFile = null;
    }

    @Override
    public void onDestroyView() {
        // An unsent attachment is deleted when the view goes away.
        deleteCurrentPhoto();
        super.onDestroyView();
    }

    /**
     * Builds a timestamped file path in the app's external pictures directory and keeps it in
     * filepath. It then asks the camera to write the full image there through EXTRA_OUTPUT, and
     * the CAPTURE_IMAGE result picks that file up.
     */
    private void onTakePhoto() {

        String storagePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        File dir = new File(storagePath);
        // Creates the directory if it is missing, so the camera has somewhere to write.
        dir.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";

        filepath = storagePath + File.separator + imageFileName;

        Uri output = Uri.fromFile(new File(filepath));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        startActivityForResult(cameraIntent, CAPTURE_IMAGE);
    }
}
