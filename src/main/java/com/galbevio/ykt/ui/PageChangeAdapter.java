package com.galbevio.ykt.ui;

import android.support.v4.view.ViewPager;

/**
 * An OnPageChangeListener that does nothing, so listeners override only the callback they need.
 */
public class PageChangeAdapter implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
