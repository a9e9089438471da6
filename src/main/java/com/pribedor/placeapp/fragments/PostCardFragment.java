/*
 * Offers three post-card actions through buttons. Take picture opens the camera screen if the
 * device reports a camera. Choose picture opens the picker, and the third button opens the picture
 * gallery with a slide transition. addListener translates the button labels and applies colours
 * from config before attaching the click handler. onActivityResult handles request codes 1000 and
 * 1001. For 1001, the picked image is resolved to a file path and copied on a background task into
 * the app's "PostCard" external files directory, behind the non-cancelable dialog built in
 * initComponents.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.pribedor.placeapp.activities.PostCardCameraActivity;
import com.pribedor.placeapp.activities.PostCardPickActivity;
import com.pribedor.placeapp.activities.PostcardPicturesActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.io.IOException;

/**
 * Lint's API-level warnings are suppressed for the class; the setBackground call below is guarded
 * by an SDK check.
 */
@SuppressLint("NewApi")
public class PostCardFragment extends BaseFragment implements View.OnClickListener {

	private TranslationsDataHelper mTATranslations;

	private ConfigsDataHelper mTAConfigs;

	private ProgressDialog mSaveDialog;

	private Button mBtnTakePicture;
	private Button mBtnChoosePicture;
	private Button mBtnViewFunyPicture;

	private File mDirectory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Destination folder for copied pictures, set once per fragment instance and used by the
		// 1001 result branch.
		mDirectory = getActivity().getExternalFilesDir("PostCard");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_postcard, container, false);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnTakePicture) {
			// A device reporting zero cameras gets a toast instead of the camera screen.
			if (Camera.getNumberOfCameras() > 0) {
				Intent intent = new Intent(getActivity(),
						PostCardCameraActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "No camera avaiable", Toast.LENGTH_LONG).show();
			}
		} else if (v == mBtnChoosePicture) {
			Intent intent = new Intent(getActivity(),
					PostCardPickActivity.class);
			startActivity(intent);
		} else if (v == mBtnViewFunyPicture) {
			Intent intent = new Intent(getActivity(),
					PostcardPicturesActivity.class);
			// The cast requires the host activity to be a BaseActivity; its nav title becomes the
			// gallery title.
			intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
			getActivity().startActivity(intent);
			// The transition applies to the activity start made just before.
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Code 1000 only confirms with a toast; nothing is copied.
			case 1000:
				Toast.makeText(getActivity(), "File saved", Toast.LENGTH_LONG).show();
				break;

			case 1001:
				String gall;
				// Tries the media store path first. If the query yields nothing, the Uri's own
				// path component is used.
				if (getPath(data.getData()) == null) {
					gall = data.getData().getPath();
				} else {
					gall = getPath(data.getData());
				}
				if (gall != null) {
					// The copy goes to mDirectory/postcard_<currentTimeMillis>.jpg, so each save
					// gets a new name instead of overwriting.
					new AsyncTask<String, Void, String>() {

						@Override
						protected String doInBackground(String... param) {
							String strReturn = null;
							try {
								Utils.copyFileUsingFileStreams(new File(
										param[0]), new File(param[1]));
								strReturn = param[1];
							} catch (IOException e) {
							}
							return strReturn;
						}

						// Runs on the UI thread before the copy starts; the dialog comes from
						// initComponents.
						protected void onPreExecute() {
							mSaveDialog.show();
						};

						@Override
						protected void onPostExecute(String result) {
							if (mSaveDialog != null) {
								mSaveDialog.dismiss();
							}

							if (result != null) {
								Toast.makeText(getActivity(), "File saved",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(),
										"Unable to copy file",
										Toast.LENGTH_LONG).show();
							}
						};
					}.execute(
							gall,
							new File(mDirectory, "postcard_"
									+ System.currentTimeMillis() + ".jpg")
									.getAbsolutePath());
				}
				break;
			}
		}
	}

	/**
	 * Returns null when the resolver gives no cursor. When there is a cursor with no rows, the
	 * result is also null.
	 */
	public String getPath(Uri uri) {
		// Only the DATA column, holding the file path, is requested.
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		String image = null;
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the DATA
			// column.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read.
			if (cursor.moveToFirst()) {
				image = cursor.getString(column_index);
			}
			cursor.close();
		}
		return image;
	}

	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mBtnTakePicture = (Button) getView().findViewById(
				R.id.btn_take_picture);
		mBtnChoosePicture = (Button) getView().findViewById(
				R.id.btn_choose_picture);
		mBtnViewFunyPicture = (Button) getView().findViewById(R.id.btn_view);

		mSaveDialog = new ProgressDialog(getActivity());
		// Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
		mSaveDialog.setCancelable(false);
		mSaveDialog.setMessage(mTATranslations.getTranslation("saving",
				"Saving").getValue());
	}

	@Override
	protected void addListener() {
		// The layout's current label is the fallback when no translation exists.
		mBtnTakePicture.setText(mTATranslations.getTranslation("take_picture",
				mBtnTakePicture.getText().toString()).getValue());
		mBtnChoosePicture.setText(mTATranslations.getTranslation(
				"choose_picture", mBtnChoosePicture.getText().toString())
				.getValue());
		mBtnViewFunyPicture.setText(mTATranslations.getTranslation(
				"view_funny", mBtnViewFunyPicture.getText().toString())
				.getValue());

		String normal = mTAConfigs.getConfig("color_nav", null);
		String pressed = mTAConfigs.getConfig("color_active", null);
		// Both colours are required; if either is missing, all three buttons keep their default
		// backgrounds.
		if (normal != null && pressed != null) {
			// setBackground exists from API 16; older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Each button gets its own drawable, since a drawable's state and bounds belong to
				// one view.
				mBtnTakePicture.setBackground(new IStateListDrawable(normal,
						pressed));
				mBtnChoosePicture.setBackground(new IStateListDrawable(normal,
						pressed));
				mBtnViewFunyPicture.setBackground(new IStateListDrawable(normal,
						pressed));
			} else {
				mBtnTakePicture.setBackgroundDrawable(new IStateListDrawable(
						normal, pressed));
				mBtnChoosePicture.setBackgroundDrawable(new IStateListDrawable(
						normal, pressed));
				mBtnViewFunyPicture.setBackgroundDrawable(new IStateListDrawable(
						normal, pressed));
			}
		}

		String color = mTAConfigs.getConfig("color_nav_text", null);
		if (color != null) {
			// The config stores the colour without '#', so "FFFFFF" becomes "#FFFFFF" before
			// parseColor. Any other malformed value makes parseColor throw
			// IllegalArgumentException.
			color = "#" + color;
			int txt_color = Color.parseColor(color);
			mBtnTakePicture.setTextColor(txt_color);
			mBtnChoosePicture.setTextColor(txt_color);
			mBtnViewFunyPicture.setTextColor(txt_color);
		}

		// Clicks are attached last, after labels and colours are applied, and onClick tells the
		// buttons apart by identity.
		mBtnTakePicture.setOnClickListener(this);
		mBtnChoosePicture.setOnClickListener(this);
		mBtnViewFunyPicture.setOnClickListener(this);
	}
}
