/*
 * Builds a form for filing a ticket against a project, with a category picked from the locally
 * stored categories, a blocking flag, a title, a description and an optional photo from the camera
 * or the gallery. On send, it checks for a network and the required fields. If a photo is
 * attached, CreateBase64FromFile encodes it before AddTicketTask runs; otherwise AddTicketTask
 * runs at once. This fragment is the task's ApiListener, so its callbacks close the loading dialog
 * and report the result. The fields mFile, filepath and isFromGallery are shared across the photo
 * callbacks and cleanup, so that only camera files the app created are ever deleted.
 */
package com.pribedor.placeapp.fragments.crmclient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.crmclient.DetailProjectActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crmclient.TicketCategoryTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.client.AddTicketTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.pribedor.placeapp.objects.crmclient.TicketCategory;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.CreateBase64FromFile.CreateBase64FromFileDelegate;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click handler for its own buttons and as the listener that receives AddTicketTask
 * results.
 */
public class AddTicketFragment extends BaseFragment implements OnClickListener, ApiListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public final static int CAPTURE_IMAGE = 1;
	public final static int SELECT_PHOTO = 2;

	private LoadingDialog mDialog;
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;
	private Spinner mSpnCategories;
	private CheckBox mCbBloquant;
	private ImageView mImageView;
	private EditText mEdtTitle, mEdtDescription;
	private Button mBtnSend, mBtnAddPhoto;
	private ArrayList<TicketCategory> mCategories;
	private Project mProject;
	/**
	 * Photo attached on send, or null when none has been picked.
	 */
	private File mFile;
	private TextView mTvCategory, mTvBloquant, mTvTitle, mTvDescription, mTvPhoto;
	/**
	 * Path the camera is asked to write to; it is set before the camera starts so onActivityResult
	 * can find the image afterwards.
	 */
	private String filepath;
	private View mGroupCheckbox;
	/**
	 * True when mFile is a user's gallery image, which must not be deleted, as opposed to a
	 * capture this fragment created.
	 */
	private boolean isFromGallery = false;

	public static AddTicketFragment newInstance(Project project) {
		AddTicketFragment fragment = new AddTicketFragment();
		// The project also goes in the arguments, from which initComponents takes it back if the
		// fragment is recreated by the system.
		fragment.mProject = project;
		Bundle args = new Bundle();
		args.putSerializable("project", project);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		// Reads the project back from the arguments; getArguments() is non-null only for instances
		// built through newInstance.
		mProject = (Project) getArguments().getSerializable("project");
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);

		// Every lookup uses getView(), so this method needs the layout already inflated by
		// onCreateView, and it must run before addListener, which uses these fields.
		mTvCategory = (TextView) getView().findViewById(R.id.tv_category_text);
		mTvBloquant = (TextView) getView().findViewById(R.id.tv_cb_bloquant_text);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title_text);
		mTvDescription = (TextView) getView().findViewById(R.id.tv_description_text);
		mTvPhoto = (TextView) getView().findViewById(R.id.tv_photo_text);

		mSpnCategories = (Spinner) getView().findViewById(R.id.spn_category);
		mCbBloquant = (CheckBox) getView().findViewById(R.id.cb_bloquant);
		mGroupCheckbox = getView().findViewById(R.id.group_checkbox);
		mImageView = (ImageView) getView().findViewById(R.id.imv_photo);
		mEdtTitle = (EditText) getView().findViewById(R.id.edt_title);
		mEdtDescription = (EditText) getView().findViewById(R.id.edt_description);
		mBtnAddPhoto = (Button) getView().findViewById(R.id.btn_add_photo);
		mBtnSend = (Button) getView().findViewById(R.id.btn_send);

		// Each label uses the stored translation, or the given default when none exists; field
		// labels get a trailing " : ".
		mTvCategory.setText(mTATranslations.getTranslation("crm_ticket_category", "Catégorie").getValue() + " : ");
		mTvBloquant.setText(mTATranslations.getTranslation("crm_ticket_block", "Bloquant").getValue());
		mTvTitle.setText(mTATranslations.getTranslation("crm_ticket_title", "Titre").getValue() + " : ");
		mTvDescription.setText(mTATranslations.getTranslation("crm_ticket_desc", "Description").getValue() + " : ");
		mTvPhoto.setText(mTATranslations.getTranslation("crm_photo", "Photo").getValue() + " : ");
		mBtnAddPhoto.setText(mTATranslations.getTranslation("add_picture", "Joindre une photo").getValue());
		mBtnSend.setText(mTATranslations.getTranslation("send", "Envoyer").getValue());

		loadData();
	}

	/**
	 * With no project, mCategories stays null, setCategoryAdapter does nothing, the spinner stays
	 * empty and Send later fails validation.
	 */
	private void loadData() {
		if(mProject != null)
			mCategories = TicketCategoryTableAdapter.getInstance().getAll(mProject.getId());
		setCategoryAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_client_add_ticket, container, false);

		return v;
	}

	private void setCategoryAdapter() {
		if(mSpnCategories != null && mCategories != null) {
			ArrayAdapter<TicketCategory> adapter = new ArrayAdapter<TicketCategory>(getActivity(), R.layout.spinner_category_item, mCategories) {

				@SuppressLint("ViewHolder")
				public View getView(int position, View convertView, ViewGroup parent) {
					// Reuses the row TextView built by the base adapter but shows the category
					// name instead of the object's toString().
					TextView tv = (TextView) super.getView(position, convertView, parent);
					tv.setSelected(true);
					TicketCategory item = getItem(position);
					tv.setText(item.getName());
					return tv;
				}
			};

			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			mSpnCategories.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_send:
				// Checks run in order: network first, then the project, a selected category (the
				// position is -1 when the spinner is empty) and a title that is not blank after
				// trimming; the description may be empty.
				if(!Utils.isNetworkConnected(getActivity()))
					showToast(mTATranslations.getTranslation("network_need", "Please connect to your network!").getValue());
				else if(mProject == null || mSpnCategories.getSelectedItemPosition() < 0 || mEdtTitle.getText().toString().trim().length() == 0)
					((BaseActivity) getActivity()).showAlert(mTATranslations.getTranslation("compulsory_question", "compulsory_question").getValue());
				else {
					// The dialog is shown before any async work and is closed in
					// onConnectionSuccess or onConnectionError.
					mDialog.show();
					// With a photo, the file is base64-encoded in the background first; the ticket
					// is sent from the delegate callback.
					if(mFile != null) {
						new CreateBase64FromFile(getActivity(), new CreateBase64FromFileDelegate() {

							@Override
							public void onSuccess(final String strBase64) {
								// Category, flag and text are read when encoding finishes, not
								// when Send was tapped.
								new AddTicketTask(
										getActivity(),
										AddTicketFragment.this,
										CRMClientConfigsHelper.getInstance().getUserId(),
										mProject.getId(),
										mCategories.get(mSpnCategories.getSelectedItemPosition()).getId(),
										mCbBloquant.isChecked() ? "true" : "false",
												mEdtTitle.getText().toString(),
												mEdtDescription.getText().toString(),
												mFile.getName().replaceAll("[^a-zA-Z0-9.]+", ""),
												strBase64).execute();
							}

							@Override
							public void onError(String message) {
								// If encoding fails, the ticket is still sent, with an empty file
								// name and data instead of the attachment.
								new AddTicketTask(
										getActivity(),
										AddTicketFragment.this,
										CRMClientConfigsHelper.getInstance().getUserId(),
										mProject.getId(),
										mCategories.get(mSpnCategories.getSelectedItemPosition()).getId(),
										mCbBloquant.isChecked() ? "true" : "false",
												mEdtTitle.getText().toString(),
												mEdtDescription.getText().toString(),
												"",
												"").execute();
							}
						}).execute(mFile);
					} else {
						// Without a photo the ticket is sent at once, with an empty attachment
						// name and data.
						new AddTicketTask(
								getActivity(),
								AddTicketFragment.this,
								CRMClientConfigsHelper.getInstance().getUserId(),
								mProject.getId(),
								mCategories.get(mSpnCategories.getSelectedItemPosition()).getId(),
								mCbBloquant.isChecked() ? "true" : "false",
										mEdtTitle.getText().toString(),
										mEdtDescription.getText().toString(),
										"",
										"").execute();
					}
				}
				break;
			case R.id.btn_add_photo:
				onAddPhoto();
				break;
			default:
				break;
		}
	}

	@Override
	protected void addListener() {
		mBtnSend.setOnClickListener(this);
		mBtnAddPhoto.setOnClickListener(this);
		// A separate button opens the spinner's dropdown through performClick.
		getView().findViewById(R.id.btn_spinner_category).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSpnCategories.performClick();
			}
		});

		// Lets a tap anywhere in the checkbox row toggle the blocking flag.
		mGroupCheckbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCbBloquant.setChecked(!mCbBloquant.isChecked());
			}
		});
	}

	/**
	 * Shows a chooser whose item index decides the action: 0 opens the camera, 1 the gallery.
	 * Translations replace the first two labels only when the array has at least two entries and
	 * the translation exists.
	 */
	public void onAddPhoto() {
		String[] items = getResources().getStringArray(R.array.arr_take_picture);
		if(items.length > 1) {
			Translation takePicture = mTATranslations.getTranslation("take_picture");
			if(takePicture != null)
				items[0] = takePicture.getValue();
			Translation addPicture = mTATranslations.getTranslation("choose_picture");
			if(addPicture != null)
				items[1] = addPicture.getValue();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0:
						// Without camera permission, it requests it with code 10;
						// onRequestPermissionsResult matches that code and starts the capture once
						// access is granted.
						if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
								== PackageManager.PERMISSION_GRANTED){
							onTakePhoto();
						}else{
							ActivityCompat.requestPermissions(getActivity(),
									new String[]{"android.permission.CAMERA"}, 10);
						}
						break;
					case 1:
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case CAPTURE_IMAGE:
				// The camera writes to filepath through EXTRA_OUTPUT, so the result intent's data
				// is not read here; an empty or null path means no capture was started.
				if(resultCode == Activity.RESULT_OK && filepath != null && filepath.length() > 0) {
					// Only delete the previous file if it was a camera capture, never a gallery image
					if(mFile != null && mFile.exists() && !isFromGallery)
						mFile.delete();
					// The new capture belongs to the app, so it may be deleted later.
					isFromGallery = false;
					mFile = new File(filepath);
					ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
				}
				break;
			case SELECT_PHOTO:
				if(resultCode == Activity.RESULT_OK && data != null) {
					isFromGallery = true;
					// Prefers the path resolved by Utils.getPathFromGallery and falls back to the
					// URI's own path when that returns null.
					filepath = Utils.getPathFromGallery(getActivity(), data.getData()) == null ? data.getData().getPath() : Utils.getPathFromGallery(getActivity(), data.getData());
					mFile = new File(filepath);
					ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
				}
				break;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Code 10 matches the camera permission request in onAddPhoto; an empty result array
			// means the request was cancelled.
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

	private void onTakePhoto() {
		// Uses the app-specific external pictures folder; mkdirs creates it when missing.
		String mediaStorageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
		File folder = new File(mediaStorageDir);
		folder.mkdirs();
		// Locale.US keeps the timestamp digits ASCII, giving names like IMG_yyyyMMdd_HHmmss.jpg;
		// two captures in the same second get the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "IMG_"+ timeStamp + ".jpg";

		filepath = mediaStorageDir + File.separator + imageFileName;

		Uri fileUri = Uri.fromFile(new File(filepath));

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(cameraIntent, CAPTURE_IMAGE);
	}

	@Override
	public void onConnectionOpen(BaseTask task) {
		mDialog.show();
	}

	@Override
	public void onConnectionSuccess(BaseTask task, Object data) {
		// Swallows IllegalArgumentException, which dismissing a dialog whose window is no longer
		// attached can throw.
		try {
			if(mDialog.isShowing())
				mDialog.dismiss();
			if(task instanceof AddTicketTask) {
				showToast(mTATranslations.getTranslation("crm_ticket_sent", "Your ticket has be sent").getValue());
				// After a successful send, it leaves the form by going back to the previous
				// screen.
				getActivity().onBackPressed();
			}
		} catch(IllegalArgumentException e) {}
	}

	@Override
	public void onConnectionError(BaseTask task, Exception exception) {
		// The form stays filled so the user can retry after the network error.
		mDialog.dismiss();
		((BaseFragmentActivity) getActivity()).showNetworkError();
		if(task instanceof AddTicketTask) 
			((BaseActivity) getActivity()).showNetworkError();
	}

	@Override
	public void onResume() {
		// Sets the host's navigation buttons on each resume; the casts require a BaseActivity
		// host, and the back handler requires a DetailProjectActivity.
		super.onResume();
		((BaseActivity) getActivity()).showNavBtnLeft(null, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				((DetailProjectActivity) getActivity()).onBackPressed();
			}
		});
		((BaseActivity) getActivity()).hideNavBtnRight();
	}

	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideKeyboard();

		// Deletes a camera capture when the view goes away, including after a successful send;
		// gallery images are left in place.
		if(mFile != null && mFile.exists() && !isFromGallery)
			mFile.delete();

		super.onDestroyView();
	}
}
