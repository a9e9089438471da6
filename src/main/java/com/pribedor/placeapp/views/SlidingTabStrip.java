/*
 * Holds the tab views and paints beneath them an indicator bar whose position and colour are
 * interpolated between the selected tab and the next. It also paints a thin divider after every
 * tab but the last. SlidingTabLayout feeds it the pager position and fraction through
 * onViewPagerPageChanged, which stores them and redraws. Colours come from a TabColorizer; the
 * default is a SimpleTabColorizer with one indicator colour and one divider colour.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout: draws a coloured indicator under the selected tab,
 * sliding with the pager, and a divider between tabs.
 */
public class SlidingTabStrip extends LinearLayout {

    private final Paint mPaint = new Paint();
    private final float mDensity;
    private SlidingTabLayout.TabColorizer mColorizer;
    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default, and without this the indicator and dividers would
        // not be painted.
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        SimpleTabColorizer colorizer = new SimpleTabColorizer();
        colorizer.setIndicatorColors(0xFF33B5E5);
        colorizer.setDividerColors(0x20000000);
        mColorizer = colorizer;
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
        mColorizer = colorizer;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight(), count = getChildCount();
        if (count == 0)
            return;
        // Indicator: between the selected tab and the next one while the pager is dragged.
        View tab = getChildAt(mSelectedPosition);
        // mSelectedPosition must name an existing child here.
        float left = tab.getLeft(), right = tab.getRight();
        int color = mColorizer.getIndicatorColor(mSelectedPosition);
        if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
            View next = getChildAt(mSelectedPosition + 1);
            // The edges move linearly toward the next tab: with left 0, the next tab's left at 100
            // and an offset of 0.25, the indicator starts at 25.
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
            // The next tab's colour is weighted by the same offset, so the colour changes in step
            // with the position.
            color = blend(mColorizer.getIndicatorColor(mSelectedPosition + 1), color, mSelectionOffset);
        }
        mPaint.setColor(color);
        // The indicator is 3 dp tall and flush with the bottom edge.
        canvas.drawRect(left, height - 3 * mDensity, right, height, mPaint);
        // Dividers, each over the middle half of the strip's height.
        mPaint.setStrokeWidth(mDensity);
        for (int i = 0; i < count - 1; i++) {
            mPaint.setColor(mColorizer.getDividerColor(i));
            float x = getChildAt(i).getRight();
            // Each divider sits at a tab's right edge and runs from a quarter to three quarters of
            // the strip's height.
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, mPaint);
        }
    }

    /** color1 weighted by ratio, color2 by 1 - ratio, channel by channel. */
    private static int blend(int color1, int color2, float ratio) {
        int c = 0;
        // Each of the four 8-bit channels, alpha included, is mixed separately and masked so that
        // it cannot spill into the next. Blending 0xFF0000FF with 0xFF00FF00 at 0.5 gives
        // 0xFF007F7F.
        for (int shift = 0; shift < 32; shift += 8)
            c |= ((int) (((color1 >>> shift) & 0xFF) * ratio + ((color2 >>> shift) & 0xFF) * (1 - ratio)) & 0xFF) << shift;
        return c;
    }

    /** Cycles through the given colours by tab position. */
    public static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] mIndicatorColors, mDividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Positions wrap: with three colours, tab 4 uses the second. At least one colour must
            // have been set before this is read.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return mDividerColors[position % mDividerColors.length];
        }

        public void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
        }

        public void setDividerColors(int... colors) {
            mDividerColors = colors;
        }
    }
}
