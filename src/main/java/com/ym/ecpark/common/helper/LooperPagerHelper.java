/*
 * Turns a linked pager and indicator into an auto-advancing carousel. attach creates a main-looper
 * Handler, and startLoop posts scrollTask, which turns to the next page with animation and reposts
 * itself every interval until stopLoop removes it. When a scroll settles on the first or last
 * adapter item, the pager jumps without animation to an inner item. Selected positions are mapped
 * through getRealPosition before they reach the indicator.
 */
package com.ym.ecpark.common.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.common.adapter.LoopPagerAdapter;
import com.ym.ecpark.common.view.IndicatorView;

import java.lang.reflect.Field;

/**
 * 无限循环翻页
 */
public class LooperPagerHelper extends LinkagePagerHelper {

    private LoopPagerAdapter adapter;
    private Handler handler;

    /**
     * Delay in milliseconds between automatic page turns; the first turn after startLoop also
     * waits this long.
     */
    private long interval = 4000;
    private boolean running = false;

    private boolean idle = true;

    public LooperPagerHelper(ViewPager pager, LoopPagerAdapter adapter, IndicatorView indicator) {
        super(pager, adapter, indicator);
        this.adapter = adapter;
    }

    /**
     * 修改翻页滚动时长
     */
    public void setScrollDuration(int duration, Class clazz) {
        try {
            // clazz must be the class that declares the mScroller field. Any reflection failure is
            // printed, and the pager keeps its own scroller.
            Field mScroll = clazz.getDeclaredField("mScroller");
            ScrollerWithDuration scrollerWithDuration = new ScrollerWithDuration(pager.getContext(), new LinearOutSlowInInterpolator());
            scrollerWithDuration.setDuration(duration);
            mScroll.setAccessible(true);
            mScroll.set(pager, scrollerWithDuration);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void attach() {
        super.attach();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Uses the handler created in attach, so attach must run first. The running flag stops
     * repeated calls from posting a second task, and with one real page or none no loop starts.
     */
    public synchronized void startLoop() {
        if (running) return;
        if (adapter.getRealCount() <= 1) {
            return;
        }
        stopLoop();
        running = true;
        handler.postDelayed(scrollTask, interval);
    }

    public synchronized void stopLoop() {
        handler.removeCallbacks(scrollTask);
        running = false;
    }

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int position = pager.getCurrentItem() + 1;
            if (position > adapter.getCount()) {
                position = 1;
            }
            pager.setCurrentItem(position, true);
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
        idle = state == ViewPager.SCROLL_STATE_IDLE;
        if (idle) {
            // Example with getCount() of 5: settling on 0 jumps to 3, and settling on 4 jumps to
            // 1, both without animation.
            int position = pager.getCurrentItem();
            if(position == 0){
                position = adapter.getCount() - 2;
                pager.setCurrentItem(position, false);
            }else if(position == adapter.getCount() - 1){
                position = 1;
                pager.setCurrentItem(position, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        position = adapter.getRealPosition(position);
        indicator.setCurrentIndex(position);
    }

    private class ScrollerWithDuration extends Scroller {

        public int duration = 1500;

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public ScrollerWithDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            this.startScroll(startX, startY, dx, dy, duration);
        }

        /**
         * The duration argument is ignored. Both overloads end here and always use the field, so
         * every scroll the pager starts takes the duration given to setDuration, or 1500 by
         * default.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
