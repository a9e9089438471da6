/*
 * Overlay menu that slides in from a screen edge over the other children of this FrameLayout. It
 * expects child 1 to be a dim view and child 2 the menu, looks them up in a posted runnable once
 * the XML children exist, and toggles the menu when the dim view is clicked. openMenu and
 * closeMenu animate the menu's translation, report progress to an optional
 * SlidingPaneLayout.PanelSlideListener, and disable the other direct children while the menu is
 * open. isAnimating stops a second animation from starting until the current one ends or is
 * cancelled.
 */
package com.pribedor.placeapp.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

public class MenuView extends FrameLayout {
	public enum MenuPosition {
		RIGHT, TOP, BOTTOM, LEFT
	}
	ValueAnimator mAnimator;
	View mMenuDimView;
	View mMenuView;
	MenuPosition mPosition;
	private boolean isAnimating;
	/**
	 * Width of the menu for LEFT and RIGHT positions, passed through Utils.convertDpToPixel.
	 */
	private final int MAX_WIDTH = 260;
	/**
	 * Margin left free on the opposite side for TOP and BOTTOM positions, converted the same way.
	 */
	private final int MAX_BOTTOM_MARGIN = 150;
	private SlidingPaneLayout.PanelSlideListener mSlidingListener;

	public MenuView(Context context) {
		super(context);
		init();
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuView, 0, 0);
		// Optional layout resource from styled attribute 9. The view inflated here is replaced
		// when init's runnable reads child 2.
		int layoutId = a.getResourceId(9, 0);
		if (layoutId != 0) {
			mMenuView = LayoutInflater.from(context).inflate(layoutId, this, false);
		}
		a.recycle();

		init();
	}

	public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuView, defStyleAttr, 0);
		int layoutId = a.getResourceId(9, 0);
		if (layoutId != 0) {
			mMenuView = LayoutInflater.from(context).inflate(layoutId, this, false);
		}
		a.recycle();

		init();
	}

	private void init() {
		mPosition = MenuPosition.RIGHT;
		// Posted so it runs after the children declared in XML have been added.
		post(new Runnable() {
			
			@Override
			public void run() {
		        mMenuDimView = getChildAt(1);
		        mMenuView = getChildAt(2);
		        mMenuDimView.setOnClickListener(new View.OnClickListener() {
		            
		            @Override
		            public void onClick(View v) {
		            	if (!isAnimating) {
		            		if (isMenuOpened()) {
		            			closeMenu();
		            		} else {
		            			openMenu();
		            		}
		            	}
		            }
		        });
			}
		});
	}
	
	public void setSlidingListener(SlidingPaneLayout.PanelSlideListener listener) {
		this.mSlidingListener = listener;
	}
	public void setPosition(final MenuPosition position) {
		mPosition = position;
		// Posted after init's runnable, so it runs once mMenuView refers to child 2.
		post(new Runnable() {
			@SuppressLint("RtlHardcoded") @Override
			public void run() {
				LayoutParams layoutParams = null;
				switch (mPosition) {
					case TOP:
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 0, 0, (int) Utils.convertDpToPixel(MAX_BOTTOM_MARGIN, getContext()));
						layoutParams.gravity = Gravity.TOP;
						break;
					case BOTTOM:
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, (int) Utils.convertDpToPixel(MAX_BOTTOM_MARGIN, getContext()), 0, 0);
						layoutParams.gravity = Gravity.BOTTOM;
						break;
					case LEFT:
					case RIGHT:
					default:
						// LEFT shares the RIGHT branch, so in both cases the menu is right-aligned
						// with this width.
						layoutParams = new FrameLayout.LayoutParams((int) Utils.convertDpToPixel(MAX_WIDTH, getContext()), FrameLayout.LayoutParams.MATCH_PARENT);
						layoutParams.setMargins(0, 0, 0, 0);
						layoutParams.gravity = Gravity.RIGHT;
						break;
				}
				mMenuView.setLayoutParams(layoutParams);
		        mMenuView.requestLayout();
			}
		});
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public boolean isMenuOpened() {
		// Open means the menu view is visible. closeMenu hides it only once its animation ends, so
		// the menu counts as open throughout the close animation.
		return  mMenuView.getVisibility() == View.VISIBLE;
	}
	
	public void openMenu() {
		if (!isMenuOpened() && !isAnimating) {
			mAnimator = ValueAnimator.ofFloat(0, 1);
			mMenuView.setVisibility(View.VISIBLE);
			mMenuDimView.setVisibility(View.VISIBLE);
			// Other direct children stay disabled for as long as the menu is open; a finished or
			// cancelled close re-enables them.
			enableChildClick(false);
			
			mAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					isAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isAnimating = false;
					if (mSlidingListener != null) {
						mSlidingListener.onPanelOpened(MenuView.this);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					isAnimating = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Offset runs from 0 to 1. For RIGHT with a 520 px wide menu, offset 0.25
					// gives translationX 390, so the menu starts a full width past its edge and
					// ends in place. TOP uses a negative Y shift and BOTTOM a positive one.
					float offset = (float) animation.getAnimatedValue();
					switch (mPosition) {
						case TOP:
							mMenuView.setTranslationY((offset - 1) * mMenuView.getHeight());
							break;
						case BOTTOM:
							mMenuView.setTranslationY((1 - offset) * mMenuView.getHeight());
							break;
						case LEFT:
						case RIGHT:
						default:
							mMenuView.setTranslationX((1 - offset) * mMenuView.getWidth());
							break;

					}
					if (mSlidingListener != null) {
						mSlidingListener.onPanelSlide(MenuView.this, offset);
					}
				}
			});
			mAnimator.start();
		}
	}
	
	public void closeMenu() {
		if (isMenuOpened() && !isAnimating) {
			// Runs the same translation formulas backwards from 1 to 0, so the menu slides back
			// past its edge.
			mAnimator = ValueAnimator.ofFloat(1, 0);
			mMenuView.setVisibility(View.VISIBLE);
			enableChildClick(false);
			
			mAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					isAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Views are hidden only after the slide finishes, so the menu stays visible
					// while it leaves. The other children are re-enabled last.
					mMenuDimView.setVisibility(View.GONE);
					mMenuView.setVisibility(View.GONE);
					mMenuView.setEnabled(false);
					isAnimating = false;
					if (mSlidingListener != null) {
						mSlidingListener.onPanelClosed(MenuView.this);
					}
					enableChildClick(true);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// On cancel, the children are re-enabled but the menu and dim views stay
					// visible.
					isAnimating = false;
					enableChildClick(true);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float offset = (float) animation.getAnimatedValue();
					switch (mPosition) {
						case TOP:
							mMenuView.setTranslationY((offset - 1) * mMenuView.getHeight());
							break;
						case BOTTOM:
							mMenuView.setTranslationY((1 - offset) * mMenuView.getHeight());
							break;
						case LEFT:
						case RIGHT:
						default:
							mMenuView.setTranslationX((1 - offset) * mMenuView.getWidth());
							break;
					}
					if (mSlidingListener != null) {
						mSlidingListener.onPanelSlide(MenuView.this, offset);
					}
				}
			});
			mAnimator.start();
		}
	}

	private void enableChildClick(boolean isEnable) {
		// Only direct children are changed; setEnabled does not reach their descendants.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mMenuDimView && child != mMenuView) {
				child.setEnabled(isEnable);
			}
		}
	}
}
