/*
 * Builds one equal-width TextView tab per page of the attached ViewPager's adapter. The selected
 * tab gets the indicator colour and the rest get dark grey. setViewPager must come first: it
 * stores the pager, adds a page-change listener that recolours the tabs, and builds them.
 * notifyDataSetChanged must run again whenever the adapter's pages change.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The tab titles above a ViewPager: one per page, the current one in the indicator colour. */
public class DkPagerSlidingTabStrip extends LinearLayout {

    private ViewPager pager;
    private int indicatorColor = Color.BLUE;

    public DkPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public DkPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        notifyDataSetChanged();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        // Before setViewPager there are no tabs, so only the stored colour changes.
        if (pager != null) {
            markSelected(pager.getCurrentItem());
        }
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so repeated calls rebuild the strip rather than append to
        // it.
        removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 12, 0, 12);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting the page fires onPageSelected, which recolours the tabs.
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 shares the strip evenly; with three tabs, each takes a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int position) {
        // Child index equals page position because tabs are added in adapter order. A position
        // past the last tab leaves every tab grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? indicatorColor : Color.DKGRAY);
        }
    }
}
