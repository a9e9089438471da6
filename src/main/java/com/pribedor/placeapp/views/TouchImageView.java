/*
 * Shows an image through a transform matrix that starts fitted and centred, can be scaled from 1x
 * to 4x by pinching, and can be panned while zoomed. fit resets the matrix whenever the image or
 * view size changes. zoom and moveBy apply changes on top of it and then correct the position, so
 * the image is centred on any axis where it is smaller than the view and otherwise covers it.
 * mScale tracks the zoom relative to the fitted image and is reported to an optional
 * OnScaleListener.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the centre and lets the user pinch-zoom (1x to 4x) and drag
 * the zoomed image; the image never leaves the view's edges.
 */
public class TouchImageView extends ImageView {

    public interface OnScaleListener {
        void onScale(float scale);
    }

    private static final float MAX_SCALE = 4f;
    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    /**
     * mScale is the zoom relative to the fitted image, where 1 means fitted; mLastX and mLastY
     * hold the previous touch point for panning.
     */
    private float mScale = 1f, mLastX, mLastY;
    private OnScaleListener mListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is per event, so it is multiplied onto the current scale
                // to get the new absolute zoom.
                zoom(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        fit();
    }

    public void setScaleChangeListener(OnScaleListener listener) {
        mListener = listener;
    }

    /** Zoom relative to the fitted image, around the view's centre; 1 shows it whole. */
    public void setScale(float scale) {
        // Resetting first applies the requested scale from the fitted state rather than on top of
        // the current zoom and pan.
        fit();
        zoom(scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Resets to the whole image centred in the view (scale 1). */
    private void fit() {
        // Called by ImageView's constructor too, before the fields are set.
        if (mMatrix == null)
            return;
        mScale = 1f;
        Drawable d = getDrawable();
        // Without a drawable, a laid-out view or a positive intrinsic size, the matrix is left as
        // it was, although mScale has already been reset to 1.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    private void zoom(float scale, float px, float py) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // Only the change from the current scale is posted: going from 2x to 3x multiplies by 1.5
        // around the focus point.
        mMatrix.postScale(scale / mScale, scale / mScale, px, py);
        mScale = scale;
        // A zero move still runs the edge correction, which is needed after zooming around an
        // off-centre point.
        moveBy(0, 0);
        if (mListener != null)
            mListener.onScale(mScale);
    }

    /** Moves the image, then pulls it back so it is centred or covers the view on each axis. */
    private void moveBy(float dx, float dy) {
        Drawable d = getDrawable();
        if (d == null)
            return;
        mMatrix.postTranslate(dx, dy);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        // The image's current bounds in view coordinates decide the shift back on each axis.
        mMatrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, int size) {
        // When the image fits, it is centred: for start 10 and end 90 in a size of 200, the shift
        // is (200 - 90 - 10) / 2 = 50, which places the image at 60 to 140.
        if (end - start <= size)
            return (size - end - start) / 2;
        // When the image is larger than the view, a gap at the start is closed by moving it back
        // and a gap at the end by moving it forward; otherwise there is no shift.
        if (start > 0)
            return -start;
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue the drag from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only with one finger, outside a pinch and while zoomed. The last
                // point is updated either way, so the next move starts from here.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress() && mScale > 1f)
                    moveBy(event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // While zoomed, the parent is asked not to intercept, so drags pan the image instead of
        // going to the parent.
        if (mScale > 1f && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
