/*
 * Keeps one TextView per page in an inner horizontal LinearLayout, weighted equally so the tabs
 * share the width that setFillViewport stretches. setViewPager links tabs and pager both ways:
 * clicks set the page, and a page listener calls selectTab. dispatchDraw paints the underline
 * after the children.
 */
package com.brilalor.gameguide.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled with the adapter's page title. Tapping a tab selects its
 * page; the selected tab is underlined in the indicator colour and follows swipes.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 12;

    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    private int mTabTextColor;
    /**
     * Index of the underlined tab, read by dispatchDraw; starts at 0.
     */
    private int mSelectedPosition;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Uses only the first colour, so at least one must be passed.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mIndicatorPaint.setColor(colors[0]);
        invalidate();
    }

    /**
     * Applied only to tabs created afterwards, so call it before setViewPager.
     */
    public void setTabTextColor(int color) {
        mTabTextColor = color;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Rebuilds from scratch, so calling it again after the adapter changes replaces every tab.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // dp to pixels: 12 dp at density 2.0 gives 24 px of side padding.
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(mTabTextColor);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share; three tabs on a 360 px strip
            // are 120 px each.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the pager's current page at once, since onPageSelected fires only on later
        // changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        mSelectedPosition = position;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        // For a position with no tab, getChildAt returns null and nothing scrolls; dispatchDraw
        // likewise skips the underline.
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = mTabStrip.getChildAt(mSelectedPosition);
        if (tab != null) {
            float height = INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density;
            // Spans the selected tab's left to right edge along the bottom; at density 2.0 the bar
            // is 6 px tall.
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
