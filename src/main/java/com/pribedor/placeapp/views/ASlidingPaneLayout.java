/*
 * Decides when the sliding pane may start a drag. While the pane is closed and child moves are on,
 * a press inside the main content area, minus a strip menuWidth wide on its left, is left to the
 * children. Presses in that strip or outside the content, and every press while the pane is open,
 * go through SlidingPaneLayout's own intercept logic. The choice is made on ACTION_DOWN and kept
 * in isTouchOutside for the rest of the gesture. setSlidingEnable(false) stops all interception
 * and hands the layout's own touches to the content view.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollatra.cemacsf.R;

public class ASlidingPaneLayout extends SlidingPaneLayout {
    private boolean isChildMove = true;
    private boolean isSlidingEnable = true;
    private int menuWidth;
    private boolean isTouchOutside = true;

    public ASlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Left-edge strip width is 52 times the display density, so 104 px at density 2.
        menuWidth = (int) (52 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        View scroll = findViewById(R.id.main_content_layout);
        if (isSlidingEnable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isOpen() && scroll != null && isChildMove) {
                    Rect rect = new Rect();
                    scroll.getHitRect(rect);
                    // Only the left edge moves: with a hit rect of 0..720 and menuWidth 104,
                    // presses at x 104..720 stay with the content, while a press at x 50 may start
                    // a drag.
                    rect.set(rect.left + menuWidth, rect.top, rect.right, rect.bottom);
                    if (!rect.contains((int) event.getX(), (int) event.getY()))
                        isTouchOutside = false;
                    else {
                        isTouchOutside = true;
                        return result;
                    }
                } else {
                    isTouchOutside = false;
                }
            }

            // Later events of a gesture whose down landed inside the narrowed rect fall through
            // here and are never intercepted. An exception from the superclass leaves the result
            // false.
            if (isOpen() ||  scroll == null || !isChildMove || !isTouchOutside) {
                try {
                    result = super.onInterceptTouchEvent(event);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public boolean isChildMove() {
        return isChildMove;
    }

    public void setChildMove(boolean isChildMove) {
        this.isChildMove = isChildMove;
    }

    public boolean isSlidingEnable() {
        return isSlidingEnable;
    }

    public void setSlidingEnable(boolean enable) {
        isSlidingEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSlidingEnable) {
            View scroll = findViewById(R.id.main_content_layout);
            if (scroll != null) {
                // With sliding off, events reaching this layout go to the content view and are
                // always consumed.
                scroll.dispatchTouchEvent(ev);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
