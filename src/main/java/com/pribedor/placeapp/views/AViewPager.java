/*
 * ViewPager whose swiping can be switched off, either from styled attribute 0 (default true) or at
 * runtime through setPagingEnabled.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollatra.cemacsf.R;

public class AViewPager extends ViewPager {
	private boolean pagerEnabled = true;

	public AViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AViewPager, defStyle, 0);
		pagerEnabled = typedArray.getBoolean(0, true);
		typedArray.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, both this and onInterceptTouchEvent return false, so the pager neither
		// handles nor steals touches and they stay with its children or parents.
		return pagerEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagerEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagerEnabled = enabled;
	}
}
