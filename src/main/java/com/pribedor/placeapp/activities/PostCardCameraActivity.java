/*
 * Takes a photo for a postcard. While no photo is held, a CameraPreview sits in the preview
 * layout; a capture writes the JPEG to a temp file, sets its EXIF orientation and loads it back
 * into the zoomable image view. isTakedPhoto switches the two buttons between capture and
 * switch-camera roles and save and reset roles. Saving draws the R.id.layout view to a bitmap on
 * the UI thread, writes it as a JPEG in the background and closes the screen on success.
 */
package com.pribedor.placeapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.pribedor.placeapp.adapters.PostCardFrameAdapter;
import com.pribedor.placeapp.views.AViewPager2;
import com.pribedor.placeapp.views.CameraPreview;
import com.pribedor.placeapp.views.CameraPreview.LayoutMode;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sollatra.cemacsf.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PostCardCameraActivity extends Activity implements
		ShutterCallback, PictureCallback {

	private CameraPreview mPreview;

	private ImageView mBtnTakePicture;
	private ImageView mBtnChangeCamera;

	private TouchImageView mImvPreview;
	private RelativeLayout mLayout;
	private ProgressBar mLoadingBar;

	/**
	 * This is 0 or 1 and onChangeCamera toggles it. Camera 0 gets a 90-degree EXIF rotation; any
	 * other id gets 270 degrees, plus a mirror when the camera faces front.
	 */
	private int mCameraID = 0;
	private Bitmap mTakedBitmap;

	/**
	 * Draws the view as it looks now into a new RGB_565 bitmap of the same size, with no alpha.
	 * The view must have a nonzero size, because Bitmap.createBitmap rejects a zero width or
	 * height.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		int width = v.getWidth();
		int height = v.getHeight();
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bm);
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(c);
		return bm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_postcard_takepicture);

		mLayout = (RelativeLayout) this.findViewById(R.id.camera_preview);
		mImvPreview = (TouchImageView) findViewById(R.id.imv);
		mImvPreview.setVisibility(View.GONE);

		mBtnTakePicture = (ImageView) findViewById(R.id.btn_take_picture);
		mBtnChangeCamera = (ImageView) findViewById(R.id.btn_change_camera);
		mLoadingBar = (ProgressBar) findViewById(R.id.prg_loading);
		
		AViewPager2 indicator = (AViewPager2) findViewById(R.id.viewpager);
		indicator.setAdapter(new PostCardFrameAdapter(this));
		indicator.setBackGroundView(mImvPreview);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a capture the preview stays off, so coming back to the screen keeps the captured
		// photo on show.
		if (!isTakedPhoto) {
			showCamera();
		}
	}

	public void showCamera() {
		
		// With fewer than two cameras the switch button is hidden. A capture shows it again, since
		// it then acts as reset.
		if (Camera.getNumberOfCameras() < 2) {
			mBtnChangeCamera.setVisibility(View.GONE);
		}
		
		mImvPreview.setImageDrawable(null);
		mImvPreview.setVisibility(View.GONE);

		// Added at index 0, so it lies beneath the layout's other children, centred in the layout.
		mPreview = new CameraPreview(this, mCameraID,
				LayoutMode.FitToParent);
		LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		previewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		mLayout.addView(mPreview, 0, previewLayoutParams);
		mLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is stopped and the preview dropped on pause; onResume builds a new one.
		if (mPreview != null) {
			mPreview.stop();
			mLayout.removeView(mPreview);
			mPreview = null;
		}
	}

	public void takePicture(View v) {
		// One button has two roles: it captures while no photo is held and saves after. The JPEG
		// callback passed here delivers the picture to onPictureTaken.
		if (!isTakedPhoto) {
			if ((mPreview != null && mPreview.getCamera() != null)) {
				mPreview.getCamera().takePicture(null, null, this);
			}
		} else {
			savePicture();
		}
	}

	public void changeCamera(View v) {
		if (!isTakedPhoto) {
			onChangeCamera();
		} else {
			onReset();
		}
	}
	
	public void onChangeCamera() {
		if (mPreview != null) {
			mPreview.stop();
			mLayout.removeView(mPreview);
			mPreview = null;
		}

		if (mCameraID == 0) {
			mCameraID = 1;
		} else {
			mCameraID = 0;
		}
		isTakedPhoto = false;
		showCamera();
	}

	public void onReset() {
		isTakedPhoto = false;
		if (mPreview != null) {
			mPreview.stop();
			mLayout.removeView(mPreview);
			mPreview = null;
		}
		if (mTakedBitmap != null) {
			mTakedBitmap.recycle();
		}
		mBtnTakePicture.setImageResource(R.drawable.ic_camera_144px);
		mBtnChangeCamera.setImageResource(R.drawable.ic_switch_camera_192px);
		mTakedBitmap = null;
		showCamera();
	}

	/**
	 * True from a successful capture until onReset or onChangeCamera; onResume and both buttons
	 * read it.
	 */
	private boolean isTakedPhoto = false;

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		if (data != null) {
			try {

				mLoadingBar.setVisibility(View.VISIBLE);
					
				mPreview.stop();

				// write to disk.
				File tmpPhotoFile = new File(
						getExternalFilesDir("Temp"), "temp.jpg");
				// The fixed name temp.jpg in the app's external Temp folder means each capture
				// overwrites the one before.
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(tmpPhotoFile));

				os.write(data);
				os.flush();
				os.close();

				try {
					// read exif params
					ExifInterface exifi = new ExifInterface(
							tmpPhotoFile.getAbsolutePath());

					// set exif orientation
					if (mCameraID == 0) {
						// Only the orientation tag changes, not the pixels; considerExifParams
						// below makes the loader rotate by it. A failure here is just logged, and
						// the photo then loads unrotated.
						exifi.setAttribute(ExifInterface.TAG_ORIENTATION,
								String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
					} else {
						exifi.setAttribute(ExifInterface.TAG_ORIENTATION,
								String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
					}
					// save
					exifi.saveAttributes();
				} catch (IOException e) {
					e.printStackTrace();
				}
				DisplayImageOptions option = new DisplayImageOptions.Builder()
						.considerExifParams(true).build();
				// Loading runs asynchronously. The view switch below happens at once, and the
				// loading bar stays up until the image arrives.
				ImageLoader.getInstance().loadImage(
						"file://" + tmpPhotoFile.getAbsolutePath(), option,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Toast.makeText(PostCardCameraActivity.this,
										"Cannot load image", Toast.LENGTH_LONG)
										.show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								mLoadingBar.setVisibility(View.GONE);
								if (mCameraID == 0) {
									mImvPreview.setScale(1.0f);
									mImvPreview.setImageBitmap(loadedImage);
								} else {
									try {
										Matrix matrix = new Matrix();
										CameraInfo info = new CameraInfo();
										Camera.getCameraInfo(mCameraID, info);
										int width = loadedImage.getWidth();
										int height = loadedImage.getHeight();
										// This matrix maps x to -x, flipping the front-camera
										// photo left to right; createBitmap places the flipped
										// result back inside the bitmap bounds.
										if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
											Matrix matrixMirrorY = new Matrix();
											float[] mirrorY = {-1, 0, 0, 0, 1, 0,
													0, 0, 1};
											matrixMirrorY.setValues(mirrorY);
											matrix.postConcat(matrixMirrorY);
										}
										Bitmap bitPicFinal = Bitmap
												.createBitmap(loadedImage, 0, 0,
														width, height, matrix,
														true);

										mImvPreview.setScale(1.0f);
										mImvPreview.setImageBitmap(bitPicFinal);
									} catch (OutOfMemoryError e) {
										Toast.makeText(PostCardCameraActivity.this,
												"Out of Memory",
												Toast.LENGTH_LONG).show();
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

				// Switches to the captured state: the preview is gone, the photo is shown, and the
				// buttons show save and reset.
				mLayout.removeView(mPreview);
				mLayout.setVisibility(View.GONE);
				mImvPreview.setVisibility(View.VISIBLE);
				mPreview = null;
				isTakedPhoto = true;
				mBtnTakePicture.setImageResource(R.drawable.ic_save_picture);
				mBtnChangeCamera
						.setImageResource(R.drawable.ic_reset_picture_192px);
				mBtnChangeCamera.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// For any exception the preview is removed, the same toast is shown, and a new
				// preview is started.
				if (mPreview != null) {
					mLayout.removeAllViews();
				}
				e.printStackTrace();
				Toast.makeText(PostCardCameraActivity.this, "Out of Memory",
						Toast.LENGTH_LONG).show();
				showCamera();
			}
		}

	}

	@Override
	public void onShutter() {
		// takePicture above passes null as its shutter callback, so it does not trigger this.
		Toast.makeText(this, "Click!", Toast.LENGTH_SHORT).show();
	}

	public void savePicture() {
		// The bitmap is taken in onPreExecute, on the UI thread, and only compressed in
		// doInBackground. If either step fails, the result is null and a toast is shown.
		new AsyncTask<String, Void, String>() {
			private ProgressDialog mSaveDialog;
			private Bitmap mCapturedBitmap;

			@Override
			protected String doInBackground(String... params) {
				Bitmap bitmap = mCapturedBitmap;
				if (bitmap == null) {
					return null;
				}
				try {
					// Writes a quality-100 JPEG to params[0], a file with a time-stamped name in
					// the app's external PostCard folder.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							new FileOutputStream(new File(params[0])));
					return params[0];

				} catch (IOException | OutOfMemoryError e) {
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				try {
					mCapturedBitmap = loadBitmapFromView(findViewById(R.id.layout));
				} catch (OutOfMemoryError e) {
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (mSaveDialog != null) {
					mSaveDialog.dismiss();
				}

				if (result != null) {
					// A successful save closes the screen.
					finish();
				} else {
					Toast.makeText(PostCardCameraActivity.this,
							"Unable to copy file", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(new File(getExternalFilesDir("PostCard"), "postcard_"
				+ System.currentTimeMillis() + ".jpg").getAbsolutePath());
	}
}
