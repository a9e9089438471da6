/*
 * Horizontal scrolling tab bar bound to a ViewPager. setViewPager builds one icon tab per page
 * inside a SlidingTabStrip and registers an internal listener on the pager. That listener passes
 * page scroll and selection events to the strip, which draws the sliding indicator, and to
 * scrollToTab, which moves the bar; it then forwards them to an optional outside listener. Tapping
 * a tab switches pages, or on the current tab notifies OnTabClickListener, and the bar's own
 * scroll position is reported to OnSrollChangedListener.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Tab bar for a ViewPager (after Google's SlidingTabLayout sample). Each page title is the
 * drawable id of the tab's icon, as text. Tapping the selected tab again reports
 * OnTabClickListener.onTabTapAgain.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    public interface OnTabClickListener {
        void onTabTapAgain(int position, ImageView btnTab);
    }

    public interface OnSrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private final SlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private OnTabClickListener mTabClickListener;
    private OnSrollChangedListener mScrollChangedListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the bar's width when the tabs are narrower, so the
        // weighted tabs share the full width.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabStrip.setCustomTabColorizer(colorizer);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setOnTabTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    public void setOnScrollChangedListener(OnSrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets the tabs be rebuilt without duplicates when a pager is set again.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new InternalPageChangeListener());
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp converted to pixels: at a density of 2.0 this is 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final ImageView tab = new ImageView(getContext());
            // Each page title must be the decimal digits of a drawable resource id; any other text
            // makes parseInt throw NumberFormatException.
            tab.setImageResource(Integer.parseInt(adapter.getPageTitle(i).toString()));
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mViewPager is read when the click happens. Tapping the current tab does not
                    // reselect it; the tap is reported to the listener with the tab's view.
                    if (mViewPager.getCurrentItem() != position)
                        mViewPager.setCurrentItem(position);
                    else if (mTabClickListener != null)
                        mTabClickListener.onTabTapAgain(position, tab);
                }
            });
            // Weight 1 shares any extra strip width equally among the tabs.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null)
            mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Aligns the bar with a pager that is already on a later page when the bar is attached.
        if (mViewPager != null)
            scrollToTab(mViewPager.getCurrentItem(), 0);
    }

    /** Keeps the tab being moved to near the left edge. */
    private void scrollToTab(int position, int offsetPixels) {
        // For any tab but the first, the bar stops one tab width short so that the previous tab
        // stays visible. A tab at left 300 and width 100 scrolls the bar to 200, and
        // HorizontalScrollView clamps values outside its scroll range.
        View tab = mTabStrip.getChildAt(position);
        if (tab != null)
            scrollTo(tab.getLeft() + offsetPixels - (position > 0 ? tab.getWidth() : 0), 0);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Events for a position with no tab are ignored.
            View tab = mTabStrip.getChildAt(position);
            if (tab == null)
                return;
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            // The drag fraction is converted to pixels using the current tab's width: halfway
            // across a 100 px tab gives 50 px.
            scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            if (mPageChangeListener != null)
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so that onPageSelected can tell a jump made while idle from a page reached by
            // dragging or settling.
            mScrollState = state;
            if (mPageChangeListener != null)
                mPageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            // A tap jumps without scroll callbacks, so the strip is moved here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mPageChangeListener != null)
                mPageChangeListener.onPageSelected(position);
        }
    }
}
