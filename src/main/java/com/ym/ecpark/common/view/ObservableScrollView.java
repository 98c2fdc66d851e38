/*
 * A ScrollView that enables a linked SwipeRefreshLayout only while scrolled to the top, and stops
 * intercepting clearly horizontal drags so its children keep them. setRefreshLayout must be called
 * before the first scroll change, since onScrollChanged uses the layout without a null check.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ObservableScrollView extends ScrollView {

    private SwipeRefreshLayout refreshLayout;

    private float downX = 0;

    private int touchSlop;

    public ObservableScrollView(@NonNull Context context) {
        super(context);
        initTouchSlop();
    }

    public ObservableScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A scroll offset of 0 or 1 counts as the top, allowing one pixel of tolerance.
        if (t == 0 || t == 1) {
            if (!refreshLayout.isEnabled()){
                refreshLayout.setEnabled(true);
            }
        } else {
            if (refreshLayout.isEnabled()){
                refreshLayout.setEnabled(false);
            }
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                // Once the finger has moved sideways more than the touch slop plus 20 px from
                // where it went down, the scroll view stops intercepting, so a horizontally
                // scrolling child keeps the gesture.
                if (Math.abs(currentX - downX) > touchSlop+20) {
                    return false;
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
