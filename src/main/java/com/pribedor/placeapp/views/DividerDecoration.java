/*
 * Reserves space below every RecyclerView row and paints a divider drawable into it. The
 * constructor resolves the drawable and its height once, getItemOffsets reserves that height under
 * each child, and onDraw paints the drawable across the parent's padded width at each visible
 * child's bottom edge.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (a faint line if the theme has none) under each row of a
 * vertical RecyclerView; every caller passes the vertical orientation.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mHeight;

    public DividerDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        if (mDivider == null)
            mDivider = new ColorDrawable(0x1F000000);
        // At least one pixel, since a ColorDrawable reports an intrinsic height of -1, which would
        // otherwise reserve and paint nothing.
        mHeight = Math.max(1, mDivider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so rows are pushed apart by exactly the divider height
        // and nothing is added above the first row.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider starts below the child's bottom margin.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeight);
            mDivider.draw(c);
        }
    }
}
