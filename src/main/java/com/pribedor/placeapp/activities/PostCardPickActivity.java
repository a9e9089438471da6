/*
 * Lets the user pick an image from the gallery, position it behind a pager of postcard frames, and
 * save the composed result as a JPEG. Creation immediately launches the picker, and the result
 * handler loads the chosen image into the preview and switches the main button from camera to
 * save. From then on the main button either reopens the picker or, once an image is chosen,
 * snapshots the frame layout and writes it to app-specific external storage, closing the activity
 * on success.
 */
package com.pribedor.placeapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribedor.placeapp.adapters.PostCardFrameAdapter;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.AViewPager2;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PostCardPickActivity extends Activity {

	private ImageView mBtnReset;
	private ImageView mBtnTakePicture;
	private ImageView mImvPreview;
	/**
	 * Set once an image comes back from the picker; decides whether the main button saves or
	 * re-picks.
	 */
	private boolean isTakedPhoto = false;

	/**
	 * Renders a view into a new bitmap of its current size; width and height must be positive,
	 * since createBitmap rejects zero. RGB_565 drops alpha and uses two bytes per pixel, so a
	 * 1080x1920 view takes about 4 MB. Re-applying the existing bounds before drawing keeps the
	 * snapshot at the view's current position.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(c);
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postcard_pickphoto);
		mImvPreview = (ImageView) findViewById(R.id.imv);
		mBtnTakePicture = (ImageView) findViewById(R.id.btn_take_picture);
		mBtnReset = (ImageView) findViewById(R.id.btn_reset);

		AViewPager2 pager = (AViewPager2) findViewById(R.id.viewpager);
		pager.setBackGroundView(mImvPreview);
		pager.setAdapter(new PostCardFrameAdapter(this));

		// Opens the gallery picker right away, so the user starts by choosing an image.
		onReset(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void takePicture(View v) {
		// Saves only after an image has been picked; before that, the same button reopens the
		// picker.
		if (isTakedPhoto) {
			savePicture();
		} else {
			onReset(v);
		}
	}

	public void onReset(View v) {
		mBtnReset.setVisibility(View.GONE);
		mBtnTakePicture.setImageResource(R.drawable.ic_camera_144px);
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// Request code 1001 is the one matched in onActivityResult.
		startActivityForResult(photoPickerIntent, 1001);
	}

	public void savePicture() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			private ProgressDialog mSaveDialog;
			private Bitmap mBitmap;

			@Override
			protected String doInBackground(String... params) {
				try {
					// The frame layout was captured on the UI thread in onPreExecute.
					Bitmap bmp = mBitmap;
					if (bmp == null) {
						return null;
					}
					// Writes at full JPEG quality to the path passed to execute.
					FileOutputStream fos = new FileOutputStream(new File(params[0]));
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					return params[0];
				} catch (IOException | OutOfMemoryError e) {
					// Returning null sends onPostExecute to the failure toast.
					return null;
				}
			}

			@Override
			protected void onPreExecute() {
				try {
					// Drawing a view has to happen on the UI thread, so the snapshot is taken here
					// and only the compression runs in the background. An out-of-memory snapshot
					// leaves mBitmap null, which doInBackground reports as a failure.
					mBitmap = loadBitmapFromView(findViewById(R.id.layout));
				} catch (OutOfMemoryError e) {
					mBitmap = null;
				}
				mSaveDialog = new ProgressDialog(PostCardPickActivity.this);
				// Non-cancelable, so the user cannot dismiss the dialog while the file is being
				// written.
				mSaveDialog.setCancelable(false);
				mSaveDialog.setMessage(TranslationsDataHelper.getInstance(getApplicationContext())
						.getTranslation("saving", "Saving").getValue());
				mSaveDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (mSaveDialog != null) {
					mSaveDialog.dismiss();
				}
				if (result != null) {
					finish();
				} else {
					Toast.makeText(PostCardPickActivity.this, "Unable to copy file", Toast.LENGTH_LONG).show();
				}
			}
		};
		// Each save gets a name from the current time in milliseconds, so a clock reading of 123
		// gives postcard_123.jpg, inside the app's "PostCard" external files directory.
		task.execute(new File(getExternalFilesDir("PostCard"),
				"postcard_" + System.currentTimeMillis() + ".jpg").getAbsolutePath());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the current state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				((TouchImageView) mImvPreview).setScale(1.0F);
				// Prefers the file path resolved from the gallery content URI and falls back to
				// the URI's own path when that resolution returns null.
				String path = Utils.getPathFromGallery(this, data.getData()) == null ? data.getData().getPath()
						: Utils.getPathFromGallery(this, data.getData());
				// considerExifParams lets the loader apply the photo's EXIF orientation.
				ImageLoader.getInstance().displayImage("file://" + path, mImvPreview,
						new DisplayImageOptions.Builder().considerExifParams(true).build());
				mBtnTakePicture.setImageResource(R.drawable.ic_save_picture);
				mBtnReset.setVisibility(View.VISIBLE);
				isTakedPhoto = true;
				break;
			}
		}
	}
}
