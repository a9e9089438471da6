/*
 * Opens the camera in the constructor, picks its largest preview size, turns on auto-focus when
 * supported and rotates the display to match the screen. surfaceCreated starts the preview once
 * the surface exists, and stop, also run when the surface is destroyed, releases the camera.
 * onMeasure uses the chosen size and the rotation flag to shrink the view to the preview's aspect
 * ratio.
 */
package com.pribedor.placeapp.views;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of one camera, opened on creation and released by stop(); it sizes itself to the
 * largest preview that fits the parent with the preview's aspect ratio.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public enum LayoutMode { FitToParent }

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private boolean mRotated;

    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        getHolder().addCallback(this);
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // In use or missing: the view stays black and getCamera() returns null.
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // Picks the largest size by pixel count, so 1920x1080 beats 1280x960.
        for (Camera.Size size : params.getSupportedPreviewSizes())
            if (mPreviewSize == null || size.width * size.height > mPreviewSize.width * mPreviewSize.height)
                mPreviewSize = size;
        params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(params);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // A front camera is mirrored, so its mount angle and the screen angle are added and then
        // reversed; a back camera subtracts. A back camera at 90 with the screen at 0 gives 90,
        // and a front camera at 270 with the screen at 90 gives 0.
        int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(rotation);
        // A turn of 90 or 270 swaps width and height for measuring.
        mRotated = rotation % 180 != 0;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // Release frees the camera for other apps, and nulling it makes a second stop do
            // nothing.
            mCamera.release();
            mCamera = null;
        }
    }

    /** A touch on the preview starts an auto-focus. */
    public void onFocus(MotionEvent event) {
        if (mCamera != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                mCamera.autoFocus(null);
            } catch (RuntimeException e) {
                // no focus while the preview is stopped
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        if (mPreviewSize != null) {
            float w = mRotated ? mPreviewSize.height : mPreviewSize.width;
            float h = mRotated ? mPreviewSize.width : mPreviewSize.height;
            // Fits the preview inside the offered box: a rotated 1920x1080 preview (1080 wide,
            // 1920 tall) in 1080x1800 gets scale min(1.0, 0.9375) and measures 1012x1800.
            float scale = Math.min(width / w, height / h);
            width = (int) (w * scale);
            height = (int) (h * scale);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null)
            return;
        try {
            // The preview can start only once the surface exists, which is why it starts here and
            // not in the constructor.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Destroying the surface releases the camera, so showing the preview again needs a new
        // CameraPreview.
        stop();
    }
}
