package com.fendefen.sobertime;

import androidx.viewpager.widget.ViewPager;

/**
 * DisplayActivity's tabs: the options menu follows the tab shown.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private DisplayActivity activity;

    public PageChangeListener(DisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.invalidateOptionsMenu();
    }
}
