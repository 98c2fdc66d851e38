/*
 * Base for touch gesture detectors: onTouchEvent sends each event to onGestureBegin while
 * inProgress is false and to onGestureUpdate once it is true. This means the subclass has to set
 * inProgress itself when a gesture starts. previousEvent and currentEvent hold events for the
 * subclass. reset recycles both of them and clears the flag, so the next event starts a new
 * gesture.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 手势探测
 *
 */
public abstract class BaseGestureDetector {
    protected Context context;
    protected boolean inProgress;
    protected MotionEvent previousEvent;
    protected MotionEvent currentEvent;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    /**
     * 根据手势是否进行中分发触摸事件
     * @param event 事件
     * @return 始终返回true
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!inProgress) {
            // 手势未开始
            onGestureBegin(event);
        } else {
            // 手势进行中
            onGestureUpdate(event);
        }
        return true;
    }

    /**
     * Each field is nulled right after it is recycled, so a second reset call skips it instead of
     * recycling the same event twice.
     */
    protected void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
    }

    protected abstract void onGestureBegin(MotionEvent event);
    protected abstract void onGestureUpdate(MotionEvent event);
    protected abstract void onGestureEnd(MotionEvent event);
}
