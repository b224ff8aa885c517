/*
 * Page-change listener that ignores scroll events and forwards each selected page's position to
 * the abstract onTabSelected, so subclasses implement only that.
 */
package com.galvenex.xyzw.utils.view.tab;

import androidx.viewpager.widget.ViewPager;

public abstract class ViewPagerListener implements ViewPager.OnPageChangeListener{

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        onTabSelected(position);
    }

    public abstract void onTabSelected(int position);
}
