/*
 * A ViewPager whose swipe paging can be switched off. While scrollable is false, both touch
 * methods return false, so the pager neither takes touches away from its children nor consumes
 * them itself. Pages then change only through code such as setCurrentItem.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 *  重写ViewPager使其去除滑动功能
 */

public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *  默认不可滑动(false)
     */
    private boolean scrollable=false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollable){
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollable){
            return super.onTouchEvent(ev);
        }else{
            return false;
        }
    }

    /**
     *  设置scrollable使viewPager能够设置滑动
     */
    public void setScrollble(boolean scrollable){
        this.scrollable=scrollable;
    }


}
