/*
 * Puts the process-wide default EventBus behind a lazily created singleton, so register,
 * unregister and post all reach the same bus. A subscriber receives posts only between its
 * register and unregister calls.
 */
package com.ym.ecpark.common.framework.paginize.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *eventbus管理类
 */
public class EventBusManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EventBusManager instance = null;

    private EventBusManager() {

    }

    public static EventBusManager getInstance() {
        if (instance == null) {
            synchronized (EventBusManager.class) {
                // Checked again under the lock so that two threads racing past the first check
                // create only one instance.
                if (instance == null) {
                    instance = new EventBusManager();
                }
            }
        }
        return instance;
    }

    public void register(Object object) {
        EventBus.getDefault().register(object);
    }

    public void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 分发普通事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void dispatchPostingEvent(MessageEvent event) {

    }

    /**
     * 分发主线程事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchMainEvent(MessageEvent event) {

    }

}
