/*
 * Shows one group photo with its comments and lets the user post a comment, optionally with an
 * attached image. The photo comes either as a serialized intent extra or is fetched by id. After
 * that, showData fills the views and requests the comments. Every web service reply arrives in
 * onConnectionDone, which routes on the WebServiceFlag. An attachment is chosen through a dialog,
 * the camera permission check and onActivityResult, which together set mFile. postMessage
 * base64-encodes mFile when it exists, and a successful post clears the input and reloads the
 * comments. Camera captures are deleted when replaced and in onDestroy, while gallery files are
 * left in place; isFromGallery tracks which kind mFile is.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.ImageViewActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.IntranetGroupPhotoCommentAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.objects.GroupPhoto;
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
public class GroupPhotoDetailActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {

	/**
	 * Stays null until the intent extra or the photo detail response supplies it, so the click
	 * handlers check it before using it.
	 */
	private GroupPhoto mPhoto;
	private LoadingDialog mLoadingDialog;
	private ImageView mImgPhoto;
	private EditText mEdtComment;
	private View mBtnPost, mBtnAdd;

	/**
	 * Pending attachment for the next post, set in onActivityResult and cleared after a successful
	 * post.
	 */
	private File mFile;
	private ListView mListComment;
	private IntranetGroupPhotoWSControl mControl;
	/**
	 * Path of the last camera target or gallery pick. The camera flow sets it before launching, so
	 * result code 1 can rebuild mFile from it without reading the result intent.
	 */
	private String filepath;
	/**
	 * True when mFile points at an existing gallery file, which must not be deleted like a camera
	 * capture.
	 */
	private boolean isFromGallery;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private ProgressBar mProgressBar;
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();
	/**
	 * Group id sent with the comment list and post requests.
	 */
	private String mGroupID;

	@Override
	protected int initLayout() {
		return R.layout.activity_intranet_group_photo_detail;
	}

	@Override
	protected void initComponents() {
		mPhoto = (GroupPhoto) getIntent().getSerializableExtra("photo");
		// The static GROUP takes priority, and the group_id extra is used only when it is null.
		mGroupID = GroupDashboardActivity.GROUP == null ? getIntent().getStringExtra("group_id")
				: GroupDashboardActivity.GROUP.getId();

		if (getIntent().getBooleanExtra("isHome", false))
			setNavTitle(mTAConfigs.getConfig("TabIntranet", mTATranslations.getTranslation(
					"menu_intranet", "menu_intranet").getValue()));
		else
			setNavTitle(getIntent().getStringExtra("title"));
		mEdtComment = (EditText) findViewById(R.id.edt_comment);
		mBtnPost = findViewById(R.id.btn_post);
		mBtnAdd = findViewById(R.id.btn_add);
		((ImageView) mBtnAdd).setImageResource(IntranetIconsHelper.getInstance(IntranetDashboardFragment.CONFIGS.get("IntraIcon")).getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_IC_ATTACHMENT));
		mImgPhoto = (ImageView) findViewById(R.id.img_photo);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((EditText) findViewById(R.id.edt_comment)).setHint(mTATranslations.getTranslation(
				"comment", "Comment").getValue());
		mListComment = (ListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);
		mControl = new IntranetGroupPhotoWSControl(this, this);
		// If there is neither a photo nor a photo_id extra, nothing loads, and the post and image
		// handlers do nothing because mPhoto stays null.
		if (mPhoto != null)
			showData();
		else if (getIntent().hasExtra("photo_id"))
			mControl.getPhotoDetail(mSessionManager.getAppCode(), getIntent().getStringExtra("photo_id"));
	}

	private void showData() {
		((TextView) findViewById(R.id.tv_name)).setText(mPhoto.getName());
		((TextView) findViewById(R.id.tv_desc)).setText(mPhoto.getPhotoDesc());
		((TextView) findViewById(R.id.tv_date)).setText(mDateFormater.format(new Date(mPhoto.getPhotoDate())));
		ImageLoader.getInstance().displayImage(mPhoto.getPhotoUrl(), mImgPhoto, mOptions);
		// Hides the attachment controls in three cases: there is no current group and the photo
		// has no group id, the current group's access type is LC or FR, or the profile_type extra
		// is LC or FR.
		if ((GroupDashboardActivity.GROUP == null && TextUtils.isEmpty(mPhoto.getGroupID()))
				|| (GroupDashboardActivity.GROUP != null && (GroupDashboardActivity.GROUP.getAccessType()
						.equals("LC") || GroupDashboardActivity.GROUP.getAccessType().equals("FR")))
				|| "LC".equals(getIntent().getStringExtra("profile_type"))
				|| "FR".equals(getIntent().getStringExtra("profile_type")))
			findViewById(R.id.layout_attachments).setVisibility(View.GONE);
		// Comments can only be requested here, once a photo is known, because the request needs
		// its id.
		mControl.getPhotosComment(mSessionManager.getAppCode(), mGroupID, mPhoto.getId());
		((TextView) findViewById(R.id.tv_postby)).setText(mTATranslations.getTranslation(
				"post_by", "Post by").getValue()
				+ " " + mPhoto.getCreatorName());
	}

	@Override
	protected void addListener() {
		mBtnPost.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
		mImgPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPhoto == null)
					return;
				Intent intent = new Intent(GroupPhotoDetailActivity.this, ImageViewActivity.class);
				intent.putExtra("title", getNavTitle());
				intent.putExtra("url", mPhoto.getPhotoUrl());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			onAddPhoto(v);
			break;
		case R.id.btn_post:
			// Posts only when a photo is loaded and the trimmed comment is non-empty, so an
			// attachment alone is never sent.
			if (mPhoto != null && mEdtComment.getText().toString().trim().length() > 0) {
				postMessage();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Comment loads show the inline progress bar in place of the list, and every other request
		// shows the modal dialog.
		if (flag == WebServiceFlag.INTRANET_GET_GROUP_PHOTO_COMMENTS) {
			mProgressBar.setVisibility(View.VISIBLE);
			mListComment.setVisibility(View.GONE);
		} else
			mLoadingDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		// After a failed comment load the list stays hidden with no message.
		if (flag == WebServiceFlag.INTRANET_GET_GROUP_PHOTO_COMMENTS) {
			mProgressBar.setVisibility(View.GONE);
			mListComment.setVisibility(View.GONE);
		} else
			mLoadingDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		if (flag == WebServiceFlag.INTRANET_GET_GROUP_PHOTO_COMMENTS) {
			mProgressBar.setVisibility(View.GONE);
			List<GroupDocumentComment> comments = IntranetGroupPhotoWSControl.getPhotoComment(response);
			// Reverses the parsed comment order before it is handed to the adapter.
			Collections.reverse(comments);
			mListComment.setVisibility(View.VISIBLE);
			mListComment.setAdapter(new IntranetGroupPhotoCommentAdapter(this, comments,
					R.layout.item_intranet_photo_comment));

		} else if (flag == WebServiceFlag.INTRANET_GROUP_PHOTO_POST_MESSAGE) {
			mLoadingDialog.dismiss();
			mEdtComment.setText("");
			mFile = null;
			// Reloads the comments so the new post appears, which goes back through the comments
			// branch above.
			mControl.getPhotosComment(mSessionManager.getAppCode(), mGroupID, mPhoto.getId());
		} else {
			// The remaining flag is the photo detail request made in initComponents. An empty
			// result leaves the screen unfilled.
			mLoadingDialog.dismiss();
			List<GroupPhoto> photos = IntranetGroupPhotoWSControl.getPhoto(response);
			if (photos.size() > 0) {
				mPhoto = photos.get(0);
				showData();
			}
		}
	}

	public void onAddPhoto(View v) {
		String[] items = getResources().getStringArray(R.array.arr_take_picture);
		// Replaces the first two labels with translations only when the array has at least two
		// entries, and keeps the resource text for any missing translation.
		if (items.length > 1) {
			Translation translation = mTATranslations.getTranslation("take_picture");
			if (translation != null) {
				items[0] = translation.getValue();
			}
			translation = mTATranslations.getTranslation("choose_picture");
			if (translation != null) {
				items[1] = translation.getValue();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Without the permission, the request uses code 10, and
					// onRequestPermissionsResult resumes the capture.
					if (ContextCompat.checkSelfPermission(GroupPhotoDetailActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
						onTakePhoto();
					else
						ActivityCompat
								.requestPermissions(GroupPhotoDetailActivity.this, new String[] { Manifest.permission.CAMERA }, 10);
					break;
				case 1:
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					// Request code 2 is handled by the gallery branch of onActivityResult.
					startActivityForResult(photoPickerIntent, 2);
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	private void onTakePhoto() {
		String fileName = "IMG_";
		String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
		File folder = new File(mediaStorageDir);
		folder.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// The name is IMG_ followed by a yyyyMMdd_HHmmss timestamp and .jpg in the app's pictures
		// directory. It is stored in filepath because the camera writes to this path and
		// onActivityResult reads it back.
		filepath = mediaStorageDir + File.separator + fileName + timeStamp + ".jpg";
		Uri fileUri = Uri.fromFile(new File(filepath));
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		// Request code 1 is handled by the camera branch of onActivityResult.
		startActivityForResult(cameraIntent, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 10:
			// A denial, or an empty result array, simply does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onTakePhoto();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// Builds mFile from the path chosen in onTakePhoto; a cancelled capture leaves the
				// previous attachment in place.
				if (filepath != null && filepath.length() > 0) {
					// Only a previous camera capture is ours to delete, never a gallery file
					if (mFile != null && mFile.exists() && !isFromGallery)
						mFile.delete();
					isFromGallery = false;
					mFile = new File(filepath);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					isFromGallery = true;
					// Uses the path resolved by Utils.getPathFromGallery when available, and
					// otherwise falls back to the raw path of the returned URI.
					filepath = Utils.getPathFromGallery(this, data.getData()) == null ? data.getData().getPath()
							: Utils.getPathFromGallery(this, data.getData());
					mFile = new File(filepath);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes a leftover camera capture that was never posted; gallery files are never
		// deleted.
		if (mFile != null && mFile.exists() && !isFromGallery)
			mFile.delete();
		super.onDestroy();
	}

	private void postMessage() {
		// With an existing file, the content is base64-encoded first and posted from the callback;
		// otherwise the text is posted with an empty file name and content.
		if (mFile != null && mFile.exists()) {
			new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {

				@Override
				public void onSuccess(String result) {
					String fileName = mFile.getName();
					int i = fileName.lastIndexOf('.');
					// Inserts a millisecond timestamp before the extension, so photo.jpg becomes
					// photo_<ms>.jpg. A name without a dot is sent unchanged.
					if (i >= 0 && i < fileName.length())
						fileName = fileName.substring(0, i) + "_" + new Date().getTime() + fileName.substring(i);

					new IntranetGroupPhotoWSControl(GroupPhotoDetailActivity.this, GroupPhotoDetailActivity.this)
							.postPhotoMessage(mSessionManager.getAppCode(), mGroupID, mPhoto.getId(),
									String.valueOf(mSessionManager.getIntranetMemberID()), fileName, mEdtComment
											.getText().toString().trim(), result, mSessionManager.getLanguage());
				}

				@Override
				public void onError(String message) {
					Toast.makeText(GroupPhotoDetailActivity.this, message, Toast.LENGTH_LONG).show();

				}
			}).execute(mFile);
		} else
			new IntranetGroupPhotoWSControl(GroupPhotoDetailActivity.this, GroupPhotoDetailActivity.this)
					.postPhotoMessage(mSessionManager.getAppCode(), mGroupID, mPhoto.getId(),
							String.valueOf(mSessionManager.getIntranetMemberID()), "", mEdtComment.getText().toString()
									.trim(), "", mSessionManager.getLanguage());
	}
}
