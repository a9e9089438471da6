/*
 * Shows one intranet message with its comments and lets the user post a comment, optionally with a
 * photo attached. The message either arrives as a serialized intent extra or is fetched by id.
 * Once it is present, showData fills the header and requests the comments, using the group or
 * non-group endpoint depending on mGroupID. Every web-service reply comes back through the three
 * listener callbacks, which branch on the flag: comment loads drive the inline progress bar, and
 * every other call drives the blocking loading dialog. A photo comes from the camera or the
 * gallery and is kept in mFile until it is posted or the activity is destroyed.
 */
package com.pribedor.placeapp.activities.intranet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.IntranetMessageAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetMessageWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class MessageDetailActivity extends BaseActivity implements OnClickListener, WebServiceCommunicatorListener {

	/**
	 * Null until it comes from the intent or from an INTRANET_GET_MESSAGE_DETAIL reply; the
	 * attachment and post clicks check it before use.
	 */
	private IntranetMessage mMessage;

	private View mBtnAttachment;
	private ListView mListComment;
	private ProgressBar mProgressBar;
	private IntranetMessageWSControl mWSControl;

	private EditText mEdtComment;
	private View mBtnPost, mBtnAdd;

	private LoadingDialog mLoadingDialog;

	/**
	 * Path of the last camera target or gallery pick; onTakePhoto sets it before launching the
	 * camera, and the camera result branch reads it back.
	 */
	private String filepath;
	/**
	 * Pending attachment that the next post will send; a successful post resets it to null.
	 */
	private File mFile;
	/**
	 * True when mFile came from the gallery; only camera files, which this activity creates in its
	 * own pictures folder, are ever deleted.
	 */
	private boolean isFromGallery;
	/**
	 * An empty value or "0" selects the non-group comment endpoints; the same test appears in
	 * showData, onClick and onConnectionDone.
	 */
	private String mGroupID;
	
	private boolean isHome = false;

	@Override
	protected int initLayout() {
		return R.layout.activity_intranet_message;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initComponents() {
		mWSControl = new IntranetMessageWSControl(this, this);

		mMessage = (IntranetMessage) getIntent().getSerializableExtra(
				"message");
		
		isHome = getIntent().getBooleanExtra("isHome", false);

		// A group held in the static GroupDashboardActivity.GROUP takes precedence over the
		// "group_id" extra.
		mGroupID = (GroupDashboardActivity.GROUP == null) ? getIntent()
				.getStringExtra("group_id") : GroupDashboardActivity.GROUP
				.getId();
		
		if (isHome) {
			// From the home tab the title is the configured TabIntranet value, falling back to the
			// translated menu label.
			setNavTitle(mTAConfigs.getConfig("TabIntranet", mTATranslations.getTranslation("menu_intranet", "menu_intranet").getValue()));
		} else {
			setNavTitle(getIntent().getStringExtra("title"));
		}

		((ImageView) findViewById(R.id.ic_attachment))
				.setImageResource(R.drawable.ic_attachment);

		mEdtComment = (EditText) findViewById(R.id.edt_comment);
		mBtnPost = findViewById(R.id.btn_post);

		mBtnAdd = findViewById(R.id.btn_add);
		((ImageView) mBtnAdd)
				.setImageResource(IntranetIconsHelper.getInstance(
						IntranetDashboardFragment.CONFIGS.get("IntraIcon"))
						.getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_IC_ATTACHMENT));

		mBtnAttachment = findViewById(R.id.layout_attachment);

		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mEdtComment.setHint(mTATranslations.getTranslation("comment", "Comment").getValue());

		mListComment = (ListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);

		// With neither a message nor a "message_id" extra, nothing is shown and no request is
		// made.
		if (mMessage != null) {
			showData();
		} else if (getIntent().hasExtra("message_id")) {
			mWSControl.getMessageDetail(mSessionManager.getAppCode(),
					getIntent().getStringExtra("message_id"));
		}
	}

	private void showData() {
		// The attachment row is hidden when the message has no file URL, so its click handler is
		// unreachable.
		if (TextUtils.isEmpty(mMessage.getFileUrl())) {
			mBtnAttachment.setVisibility(View.GONE);
		}

		String destinator;
		if (TextUtils.isEmpty(mMessage.getDestinator())) {
			destinator = "";
		} else {
			// With the default translation, a creator "A" and a destinator "B" produce "A to B";
			// with no destinator only "A" is shown.
			destinator = " " + mTATranslations.getTranslation("to_member", "to").getValue() + " " + mMessage.getDestinator();
		}
		((TextView) findViewById(R.id.tv_name)).setText(mMessage
				.getCreatorName() + destinator);
		((TextView) findViewById(R.id.tv_content)).setText(mMessage
				.getContent());

		// A null avatar leaves the image view untouched; an empty string shows default_avatar
		// through showImageForEmptyUri.
		if (mMessage.getCreatorAvatar() != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
			ImageLoader.getInstance().displayImage(
					mMessage.getCreatorAvatar(),
					(ImageView) findViewById(R.id.img_photo), options);
		}
		((TextView) findViewById(R.id.tv_date)).setText(new SimpleDateFormat(
				"dd/MM/yyyy").format(new Date(mMessage.getCreatedDate())));

		// Comments load only after the message header is filled, because both comment calls need
		// mMessage.getId().
		if (TextUtils.isEmpty(mGroupID) || mGroupID.equals("0")) {
			mWSControl.getComment(mSessionManager.getAppCode(),
					mMessage.getId());
		} else {
			mWSControl.getGroupMessageComment(mSessionManager.getAppCode(),
					mMessage.getId());
		}
	}

	@Override
	protected void addListener() {
		mBtnPost.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);

		mBtnAttachment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			onAddPhoto(v);
			break;
		case R.id.layout_attachment:
			// The row can be tapped while the detail request is still running, so a missing
			// message is ignored.
			if (mMessage == null) {
				break;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(mMessage.getFileUrl()));
			startActivity(Intent.createChooser(intent, "Choose application"));
			break;
		case R.id.btn_post:
			// A comment needs a loaded message and non-blank trimmed text; an attached photo alone
			// does not trigger a post.
			if (mMessage != null && mEdtComment.getText().toString().trim().length() > 0) {
				if (TextUtils.isEmpty(mGroupID) || mGroupID.equals("0")) {
					postMessage();
				} else {
					postGroupMessage();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag flag) {
		// Comment fetches show the inline spinner and hide the list; detail and post calls block
		// the screen with the dialog instead.
		if (flag == WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT
				|| flag == WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT) {
			mProgressBar.setVisibility(View.VISIBLE);
			mListComment.setVisibility(View.GONE);
		} else {
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag flag, String error) {
		if (flag == WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT
				|| flag == WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT) {
			mProgressBar.setVisibility(View.GONE);
			// On a failed comment load, both the spinner and the list stay hidden.
			mListComment.setVisibility(View.GONE);
		} else {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag flag, String response) {
		if (flag == WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT
				|| flag == WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT) {
			mProgressBar.setVisibility(View.GONE);

			List<IntranetMessage> comments = IntranetMessageWSControl
					.getMessages(response);

			// The parsed comments are shown in the reverse of the order that getMessages returns.
			Collections.reverse(comments);

			mListComment.setVisibility(View.VISIBLE);
			mListComment.setAdapter(new IntranetMessageAdapter(this, comments, R.layout.item_intranet_message_comment));
		} else if (flag == WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL) {
			mLoadingDialog.dismiss();

			List<IntranetMessage> messages = IntranetMessageWSControl
					.getMessages(response);
			// An empty detail reply dismisses the dialog and leaves the screen blank.
			if (messages.size() > 0) {
				mMessage = messages.get(0);
				showData();
			}
		} else {
			// Any other flag is treated as a finished post: the input is cleared, the attachment
			// is dropped and the comment list is fetched again.
			mLoadingDialog.dismiss();

			mEdtComment.setText("");
			// Dropping the reference keeps the next comment from sending the same photo again.
			mFile = null;

			if (TextUtils.isEmpty(mGroupID) || mGroupID.equals("0")) {
				mWSControl.getComment(mSessionManager.getAppCode(),
						mMessage.getId());
			} else {
				mWSControl.getGroupMessageComment(
						mSessionManager.getAppCode(), mMessage.getId());
			}
		}
	}

	public void onAddPhoto(View v) {
		String[] items = getResources().getStringArray(
				R.array.arr_take_picture);
		// Translations replace labels 0 and 1 only when the array has at least two entries and the
		// key exists; these indices match the dialog's switch cases.
		if (items.length > 1) {
			Translation takePicture = mTATranslations
					.getTranslation("take_picture");
			if (takePicture != null)
				items[0] = takePicture.getValue();
			Translation addPicture = mTATranslations
					.getTranslation("choose_picture");
			if (addPicture != null)
				items[1] = addPicture.getValue();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Take photo
					if (ContextCompat
							.checkSelfPermission(MessageDetailActivity.this,
									Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						onTakePhoto();
					} else {
						// Request code 10 is matched in onRequestPermissionsResult, which starts
						// the camera once the permission is granted.
						ActivityCompat.requestPermissions(
								MessageDetailActivity.this,
								new String[] { Manifest.permission.CAMERA },
								10);
					}
					break;
				case 1:
					// Library
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					// Request code 2 is handled by the gallery branch of onActivityResult.
					startActivityForResult(photoPickerIntent, 2);
					break;
				}
			}
		});
		builder.show();
	}

	private void onTakePhoto() {
		// Create folder path
		String mediaStorageDir = getExternalFilesDir(
				Environment.DIRECTORY_PICTURES).getPath();
		File folder = new File(mediaStorageDir);
		// The folder may already exist, so the return value of mkdirs is not checked.
		folder.mkdirs();

		// Produces names of the form IMG_yyyyMMdd_HHmmss.jpg; Locale.US keeps the digits ASCII
		// whatever the device locale.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.US).format(new Date());
		filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp
				+ ".jpg";

		Uri fileUri = Uri.fromFile(new File(filepath));

		// Start a camera capturing activity
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera writes the full image to this path, so the result handler uses filepath and
		// ignores the returned intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		startActivityForResult(cameraIntent, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 10: {
			// If the permission is denied, nothing happens and no message is shown.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onTakePhoto();
			}
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request photo from camera
			if (resultCode == Activity.RESULT_OK) {
				if (filepath != null && filepath.length() > 0) {
					// Taking a new camera photo deletes the previous camera file; a gallery pick
					// being replaced is left on disk.
					if (mFile != null && mFile.exists() && !isFromGallery) {
						mFile.delete();
					}
					isFromGallery = false;
					mFile = new File(filepath);
				}
			}
			break;
		case 2:
			// Request photo from gallery
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					isFromGallery = true;
					// Uses the path resolved by Utils when it is available, and otherwise falls
					// back to the raw URI path.
					filepath = Utils.getPathFromGallery(this, data.getData()) == null ? data
							.getData().getPath() : Utils.getPathFromGallery(
									this, data.getData());
					mFile = new File(filepath);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending web-service calls are cancelled first, then any camera photo that was never
		// posted is removed.
		mWSControl.cancel();
		if (mFile != null && mFile.exists() && !isFromGallery) {
			mFile.delete();
		}
		super.onDestroy();
	}

	/**
	 * With an attachment, the file is Base64-encoded by CreateBase64FromFile and the post is sent
	 * from onSuccess; without one, the post goes out at once with an empty file name and empty
	 * data.
	 */
	private void postMessage() {
		if (mFile != null && mFile.exists()) {
			new CreateBase64FromFile(
					this,
					new CreateBase64FromFile.CreateBase64FromFileDelegate() {

						@Override
						public void onSuccess(String result) {
							String fileName = mFile.getName();
							// Appends the current epoch milliseconds before the extension, so
							// "IMG_x.jpg" becomes "IMG_x_<millis>.jpg"; a name with no dot is sent
							// unchanged.
							int iDot = fileName.lastIndexOf('.');
							if (iDot >= 0 && iDot < fileName.length()) {
								fileName = fileName.substring(0, iDot) + "_"
										+ new Date().getTime()
										+ fileName.substring(iDot);
							}

							// The comment text is read when encoding finishes, not when Post was
							// tapped, so edits made in between are sent.
							mWSControl.postMessage(
									mSessionManager.getAppCode(),
									mSessionManager.getLanguage(),
									mMessage.getId(),
									String.valueOf(mSessionManager
											.getIntranetMemberID()), mMessage
											.getCreatorID(), mEdtComment
											.getText().toString().trim(),
									fileName, result);
						}

						@Override
						public void onError(String error) {
							// On an encoding failure nothing is posted and only the error text is
							// shown.
							Toast.makeText(MessageDetailActivity.this,
									error,
									Toast.LENGTH_LONG).show();
						}
					}).execute(mFile);
		} else {
			mWSControl.postMessage(mSessionManager.getAppCode(),
					mSessionManager.getLanguage(), mMessage.getId(),
					String.valueOf(mSessionManager.getIntranetMemberID()),
					mMessage.getCreatorID(), mEdtComment.getText().toString()
							.trim(), "", "");
		}
	}

	/**
	 * Mirrors postMessage, but uses the group endpoint, which takes mGroupID and a different
	 * argument order.
	 */
	private void postGroupMessage() {
		if (mFile != null && mFile.exists()) {
			new CreateBase64FromFile(
					this,
					new CreateBase64FromFile.CreateBase64FromFileDelegate() {

						@Override
						public void onSuccess(String result) {
							String fileName = mFile.getName();
							int iDot = fileName.lastIndexOf('.');
							if (iDot >= 0 && iDot < fileName.length()) {
								fileName = fileName.substring(0, iDot) + "_"
										+ new Date().getTime()
										+ fileName.substring(iDot);
							}

							mWSControl.postGroupMessage(
									mSessionManager.getAppCode(),
									mMessage.getId(),
									String.valueOf(mSessionManager
											.getIntranetMemberID()), mGroupID,
									mSessionManager.getLanguage(),
									mEdtComment.getText().toString().trim(),
									fileName, result);
						}

						@Override
						public void onError(String error) {
							Toast.makeText(MessageDetailActivity.this,
									error,
									Toast.LENGTH_LONG).show();
						}
					}).execute(mFile);
		} else {
			mWSControl.postGroupMessage(mSessionManager.getAppCode(),
					mMessage.getId(),
					String.valueOf(mSessionManager.getIntranetMemberID()),
					mGroupID, mSessionManager.getLanguage(), mEdtComment
							.getText().toString().trim(), "", "");
		}
	}
}
