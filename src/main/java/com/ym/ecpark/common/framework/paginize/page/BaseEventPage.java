/*
 * Inner page base that joins the event bus while shown: onShow registers it and m0 unregisters it.
 * So handleMainEvent and handlePostingEvent, which are empty here for subclasses to override, see
 * only the BaseMessageEvents posted between those two calls. It also implements
 * InnerPageEventNotifier with empty c and e, so a container can notify it of page switches.
 */
package com.ym.ecpark.common.framework.paginize.page;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.framework.paginize.event.EventBusManager;

import com.ym.ecpark.common.utils.ResourceHelper;

import net.neevek.android.lib.paginize.InnerPage;
import net.neevek.android.lib.paginize.InnerPageEventNotifier;
import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paginize库的Inner page的基类
 */
public class BaseEventPage extends InnerPage implements InnerPageEventNotifier {
    protected Activity activity;
    protected EventBusManager eventHelper;

    public BaseEventPage(PageActivity activity, ViewWrapper viewWrapper) {
        super(viewWrapper);
        new Handler(Looper.getMainLooper());
        this.activity = activity;
        // The shared EventBusManager instance, used both for registration and for postEvent.
        eventHelper = EventBusManager.getInstance();
    }

    public String getString(int resid) {
        return ResourceHelper.getInstance().getString(resid);
    }

    public void postEvent(BaseMessageEvent event) {
        eventHelper.post(event);
    }

    @Override
    public void m0() {
        super.m0();
        eventHelper.unregister(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        eventHelper.register(this);
    }

    @Override
    public void c(InnerPage oldPage) {

    }

    @Override
    public void e(InnerPage newPage) {

    }

    /**
     * MAIN delivers events on the main thread; POSTING delivers them on the thread that posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMainEvent(BaseMessageEvent msg) {

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlePostingEvent(BaseMessageEvent msg) {

    }
}
