/*
 * Builds a tabbed dashboard for one intranet group: a home tab always comes first, then one tab
 * for each feature the group has enabled, and each tab pairs an icon resource with its fragment.
 * The group lives in the static GROUP field. It is read from the launching intent, kept in saved
 * state and cleared on destroy, and other screens such as the document detail read it while it is
 * set. The ViewPager adapter serves fragments from the tab list and the sliding strip shows icons
 * with scroll arrows. Selecting a page retitles the nav bar, and tapping the event tab again
 * switches it between list and calendar mode.
 */
package com.pribedor.placeapp.activities.intranet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.intranet.GroupContactFragment;
import com.pribedor.placeapp.fragments.intranet.GroupDocFragment;
import com.pribedor.placeapp.fragments.intranet.GroupEventFragment;
import com.pribedor.placeapp.fragments.intranet.GroupFormFragment;
import com.pribedor.placeapp.fragments.intranet.GroupHomeFragment;
import com.pribedor.placeapp.fragments.intranet.GroupMessageFragment;
import com.pribedor.placeapp.fragments.intranet.GroupPhotoFragment;
import com.pribedor.placeapp.fragments.intranet.GroupSurveyFragment;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.IntranetIconsHelper.IntranetIcon;
import com.pribedor.placeapp.views.SlidingTabLayout;
import com.pribedor.placeapp.views.SlidingTabLayout.OnSrollChangedListener;
import com.pribedor.placeapp.views.SlidingTabStrip;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class GroupDashboardActivity extends BaseActivity implements SlidingTabLayout.OnTabClickListener {

	private List<PagerItem> mFragments;

	/**
	 * Shared with other activities through a static import, so it holds a value only between
	 * initComponents and onDestroy of this screen.
	 */
	public static IntranetGroup GROUP;

	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	private ImageView mSlidingArrowBack;
	private ImageView mSlidingArrowForward;
	/**
	 * Set only when the group shows events and null otherwise; its resId doubles as the
	 * calendar-mode state for the event fragment.
	 */
	private PagerItem mTabCalendar;
	private IntranetIconsHelper mIconHelper;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored so a recreated activity can read the group back in onCreate.
		outState.putSerializable("group", GROUP);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate so GROUP is already set for whatever the base onCreate
		// runs.
		if (savedInstanceState != null)
			GROUP = (IntranetGroup) savedInstanceState.getSerializable("group");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_intranet_group_dashboard;
	}

	@Override
	protected void initComponents() {
		this.mIconHelper = IntranetIconsHelper.getInstance(IntranetDashboardFragment.CONFIGS.get("IntraIcon"));
		this.showNavBtnLeft(null, R.drawable.ic_group_back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The intent must carry a "group" extra, because getName is called on it right away.
		GROUP = (IntranetGroup) getIntent().getSerializableExtra("group");
		this.setNavTitle(GROUP.getName());
		this.mViewPager = (ViewPager)findViewById(R.id.viewpager);
		// Positions depend on the flags: tabs keep the order home, form, member, message,
		// document, photo, event, survey, so with only message and event enabled the pages are 0
		// home, 1 message, 2 event.
		this.mFragments = new ArrayList<>();
		// add tab home
        this.mFragments.add(new PagerItem(this.mIconHelper.getIcon(IntranetIcon.INTRANET_HOME), new GroupHomeFragment()));
        // check show tab form
        if (GROUP.isShowForm()) {
            this.mFragments.add(new PagerItem(this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_FORM), new GroupFormFragment()));
        }
        // check show tab member
        if (GROUP.isShowMember()) {
            this.mFragments.add(new PagerItem(this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_MEMBER), new GroupContactFragment()));
        }
        if (GROUP.isShowMessage()) {
            this.mFragments.add(new PagerItem(this.mIconHelper.getIcon(IntranetIcon.INTRANET_MESSAGE), new GroupMessageFragment()));
        }
        if (GROUP.isShowDocument()) {
            this.mFragments.add(new PagerItem(this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_DOC), new GroupDocFragment()));
        }
        if (GROUP.isShowPhoto()) {
            this.mFragments.add(new PagerItem(this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_PHOTO), new GroupPhotoFragment()));
        }
        if (GROUP.isShowEvent()) {
            // The assignment keeps a reference to the event tab so onTabTapAgain can find it by
            // identity.
            this.mFragments.add(this.mTabCalendar = new PagerItem(this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_EVENT), new GroupEventFragment()));
        }
        if (GROUP.isShowSurvey()) {
            this.mFragments.add(new PagerItem(this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_SURVEY), new GroupSurveyFragment()));
        }
        this.mViewPager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager()));

        this.mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        this.mSlidingTabLayout.setOnTabTabClickListener(this);
        SlidingTabStrip.SimpleTabColorizer tabColorizer = new SlidingTabStrip.SimpleTabColorizer();
        tabColorizer.setIndicatorColors(this.getColorNav());
        // Dividers reuse the nav color at alpha 32 of 255, about one eighth opacity.
        tabColorizer.setDividerColors(Color.argb(32, Color.red(this.getColorNav()), Color.green(this.getColorNav()), Color.blue(this.getColorNav())));
        this.mSlidingTabLayout.setCustomTabColorizer(tabColorizer);
        // Called after the adapter is set so the strip can build one tab per page.
        this.mSlidingTabLayout.setViewPager(this.mViewPager);
        this.mSlidingArrowBack = (ImageView)findViewById(R.id.sliding_tab_back);
        this.mSlidingArrowForward = (ImageView)findViewById(R.id.sliding_tab_forward);
        // The strip starts scrolled fully left, so there is nothing to go back to yet.
        this.mSlidingArrowBack.setVisibility(View.INVISIBLE);
        // With fewer than 5 tabs they are taken to fit the width; with 5 or more the forward arrow
        // starts visible until the scroll listener updates it.
        if (mFragments.size() < 5) {
        	mSlidingArrowForward.setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
	protected void addListener() {
		mSlidingTabLayout.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// getItem returns the stored fragment, so the instanceof checks pick the title by
				// tab type; the home tab falls through to the group name.
				GroupPagerAdapter adapter = (GroupPagerAdapter) mViewPager.getAdapter();
				if (adapter.getItem(position) instanceof GroupFormFragment) {
					setNavTitle(mTATranslations.getTranslation("intra_form", "Form").getValue());
				} else if (adapter.getItem(position) instanceof GroupContactFragment) {
					setNavTitle(mTATranslations.getTranslation("intra_member", "Contact").getValue());
				} else if (adapter.getItem(position) instanceof GroupMessageFragment) {
					setNavTitle(mTATranslations.getTranslation("intra_message", "Message").getValue());
				} else if (adapter.getItem(position) instanceof GroupDocFragment) {
					setNavTitle(mTATranslations.getTranslation("intra_doc", "Document").getValue());
				} else if (adapter.getItem(position) instanceof GroupPhotoFragment) {
					setNavTitle(mTATranslations.getTranslation("intra_photo", "Photo").getValue());
				} else if (adapter.getItem(position) instanceof GroupEventFragment) {
					setNavTitle(mTATranslations.getTranslation("intra_event", "Event").getValue());
				} else if (adapter.getItem(position) instanceof GroupSurveyFragment) {
					setNavTitle(mTATranslations.getTranslation("intra_survey", "Survey").getValue());
				} else {
					setNavTitle(GROUP.getName());
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// tab sliding
		mSlidingTabLayout.setOnScrollChangedListener(new OnSrollChangedListener() {
			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// l is the new horizontal scroll offset; within 50 px of the left edge the back
				// arrow is hidden.
				if (l <= 50) {
	        		mSlidingArrowBack.setVisibility(View.INVISIBLE);
	        	} else {
	        		mSlidingArrowBack.setVisibility(View.VISIBLE);
	        	}
				View view = mSlidingTabLayout.getChildAt(0);
				// Distance from the visible right edge to the end of the tab content, e.g. content
				// right 1200, width 720, scrollX 450 gives 30, which hides the forward arrow.
				int diff = (view.getRight() - (mSlidingTabLayout.getWidth() + mSlidingTabLayout.getScrollX()));
				if (diff <= 50) {
					mSlidingArrowForward.setVisibility(View.INVISIBLE);
				} else {
					mSlidingArrowForward.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onTabTapAgain(int position, ImageView btnTab) {
		// Only the event tab reacts; when no event tab exists mTabCalendar is null and no entry
		// matches.
		if (mFragments.get(position) == mTabCalendar) {
			// The icon currently on the tab is the mode: the event icon means list mode, so
			// tapping switches to the calendar icon and calendar mode, and the reverse.
			if (mTabCalendar.resId == this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_EVENT)) {
				this.mTabCalendar.resId = this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_EVENT_CALENDAR);
				((GroupEventFragment)mTabCalendar.fragment).setIsShowCalendar(true);
			} else {
				this.mTabCalendar.resId = this.mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_EVENT);
				((GroupEventFragment)mTabCalendar.fragment).setIsShowCalendar(false);
			}
			btnTab.setImageResource(this.mTabCalendar.resId);
		}
	}

	private class GroupPagerAdapter extends FragmentPagerAdapter {

		public GroupPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mFragments.get(position).fragment;
			if (fragment instanceof GroupEventFragment) {
				// Re-applies the mode from the tab icon whenever the pager asks for the event
				// page, so the fragment matches what the tab shows.
				if (mTabCalendar.resId == mIconHelper.getIcon(IntranetIcon.INTRANET_GROUP_EVENT)) {
					((GroupEventFragment)mTabCalendar.fragment).setIsShowCalendar(false);
				} else {
					((GroupEventFragment)mTabCalendar.fragment).setIsShowCalendar(true);
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the pager may hand back a restored fragment instead of calling
			// getItem, so the tab keeps whichever instance is actually shown.
			Object item = super.instantiateItem(container, position);
			// Replacing the stored fragment lets onTabTapAgain and getItem act on that instance.
			mFragments.get(position).fragment = (Fragment) item;
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is the icon resource id written as a decimal string, not readable text.
			return String.valueOf(mFragments.get(position).resId);
		}
	}

	/**
	 * Mutable on purpose: the event tab's resId changes on re-tap, and fragment is replaced in
	 * instantiateItem.
	 */
	private class PagerItem {
		int resId;
		Fragment fragment;
		public PagerItem(int resId, Fragment fragment) {
			this.resId = resId;
			this.fragment = fragment;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared so screens opened later do not read this group once the dashboard is gone.
		GROUP = null;
		super.onDestroy();
	}
}
