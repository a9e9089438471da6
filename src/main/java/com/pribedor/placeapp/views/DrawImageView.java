package com.pribedor.placeapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * ImageView the user draws lines on with a finger, each stroke in the colour and size set at the
 * time; getBitmap returns the image with the strokes.
 */
public class DrawImageView extends ImageView {

    /**
     * Parallel lists: path i is drawn with paint i, so both are always added and removed together.
     */
    private final ArrayList<Path> mPaths = new ArrayList<>();
    private final ArrayList<Paint> mPaints = new ArrayList<>();
    private int mLineColor;
    private float mLineSize;

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The activity sizes the view to the image's aspect ratio, so stretching is exact.
        setScaleType(ScaleType.FIT_XY);
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineSize(float size) {
        mLineSize = size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no touches, so they reach the parent.
        if (!isEnabled())
            return false;
        float x = event.getX(), y = event.getY();
        // Only the first pointer is tracked. UP and other actions just redraw, and a stroke ends
        // when the next DOWN starts a new path.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets its own Paint, so later colour or size changes leave earlier
                // strokes as they were. With no setLineColor the colour is 0, which is fully
                // transparent.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(mLineColor);
                paint.setStrokeWidth(mLineSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path = new Path();
                path.moveTo(x, y);
                // A tap alone leaves a dot.
                path.lineTo(x + 0.1f, y);
                mPaths.add(path);
                mPaints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPaths.isEmpty())
                    mPaths.get(mPaths.size() - 1).lineTo(x, y);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mPaths.size(); i++)
            canvas.drawPath(mPaths.get(i), mPaints.get(i));
    }

    /** The view's content (image and strokes) at its current size. */
    public Bitmap getBitmap() {
        // Throws while the view has zero width or height, for example before layout. The result
        // has the view's size, not the source image's.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public void clear() {
        mPaths.clear();
        mPaints.clear();
        invalidate();
    }

    /** Removes the last stroke; false when there was none. */
    public boolean onBackPressed() {
        if (mPaths.isEmpty())
            return false;
        mPaths.remove(mPaths.size() - 1);
        mPaints.remove(mPaints.size() - 1);
        invalidate();
        return true;
    }
}
