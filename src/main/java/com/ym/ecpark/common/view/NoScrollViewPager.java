/*
 * A ViewPager whose swiping can be switched off; scrollEnabled starts false, so pages change only
 * from code until setScroll(true) is called.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    private boolean scrollEnabled;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Not intercepting lets children still get their touches while swiping is off.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        // Consuming the event while disabled keeps it from the pager's paging logic and from
        // bubbling up to parents.
        return true;
    }

    /**
     * 设置是否左右滑动
     *
     */
    public void setScroll(boolean scroll) {
        scrollEnabled = scroll;
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
