/*
 * ViewPager that, with paging off, only considers intercepting touches that start within
 * mTouchMargin of its left or right edge, and leaves presses in the middle band to the page
 * content. Every touch it handles itself is also passed to a CameraPreview found in the parent's
 * camera_preview container. For gestures that began in the middle band, those touches go on to the
 * optional view set with setBackGroundView.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

public class AViewPager2 extends ViewPager {
	/**
	 * Starts false, and only the three-argument constructor reads the styled attribute, so a pager
	 * built with the two-argument constructor has paging off until setPagingEnabled(true).
	 */
	private boolean pagerEnabled = false;
	private boolean isTouchOutside = true;
	private View mBackgroundView = null;
	private int mTouchMargin;
	public AViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The margin is 75 passed through Utils.convertDpToPixel.
		mTouchMargin = (int) Utils.convertDpToPixel(75, context);
	}
	
	public void setBackGroundView(View v) {
		this.mBackgroundView = v;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		if (pagerEnabled) {
			result = super.onInterceptTouchEvent(event);
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Rect rect = new Rect();
				getHitRect(rect);
				// Insets both sides: with a 720 px wide rect and a 150 px margin, a down at x
				// 150..570 is kept from the pager, while one at x 30 may be intercepted.
				rect.set(rect.left + mTouchMargin, rect.top, rect.right - mTouchMargin, rect.bottom);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					isTouchOutside = true;
					return result;
				} else {
					isTouchOutside = false;
				}
			}
			if (!isTouchOutside) {
				try {
					result = super.onInterceptTouchEvent(event);
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	public AViewPager2(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AViewPager, defStyle, 0);
		pagerEnabled = typedArray.getBoolean(0, true);
		typedArray.recycle();
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagerEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			View parent = (View) getParent();
			if (parent.findViewById(R.id.camera_preview) != null) {
				ViewGroup layout = (ViewGroup) parent.findViewById(R.id.camera_preview);
				if (layout.getChildCount() > 0
						&& layout.getChildAt(0) instanceof CameraPreview) {
					((CameraPreview) layout.getChildAt(0)).onFocus(event);
				}
			}
		}

		 // isTouchOutside is only updated while paging is disabled, so with paging on it keeps its
		 // last value, which is initially true.
		 if (mBackgroundView != null && this.isTouchOutside && mBackgroundView.getVisibility() == View.VISIBLE) {
		 mBackgroundView.dispatchTouchEvent(event);
		 return true;
		 }

		return super.onTouchEvent(event);
	}
}
