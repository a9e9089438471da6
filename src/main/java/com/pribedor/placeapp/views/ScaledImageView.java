/*
 * Ties its height to its measured width by the ratio passed to setScale, which requests a new
 * layout; until both values are positive it measures like a plain ImageView.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView whose height follows its width in the ratio given by setScale(width, height). */
public class ScaledImageView extends ImageView {

    private int mScaleWidth, mScaleHeight;

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(int width, int height) {
        mScaleWidth = width;
        mScaleHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer arithmetic truncates: a width of 1080 with a scale of 16:9 gives 1080 * 9 / 16 =
        // 607.
        if (mScaleWidth > 0 && mScaleHeight > 0)
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * mScaleHeight / mScaleWidth);
    }
}
