package com.ym.ecpark.common.framework.paginize.page;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ym.ecpark.common.framework.paginize.event.EventBusManager;
import com.ym.ecpark.common.framework.paginize.event.MessageEvent;
import com.ym.ecpark.common.utils.ResourceHelper;

import net.neevek.android.lib.paginize.InnerPage;
import net.neevek.android.lib.paginize.InnerPageEventNotifier;
import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *内部独立模块page基类
 */
public class BaseInnerPage extends InnerPage implements InnerPageEventNotifier {

    protected Activity activity;
    /**
     * Runnables posted here always run on the main thread, whichever thread posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private EventBusManager eventBus;

    public BaseInnerPage(PageActivity page, ViewWrapper container) {
        super(container);
        this.activity = page;
        eventBus = EventBusManager.getInstance();
    }

    /**
     * Registers each time the page is shown, pairing with the unregistration in m0. Registering
     * requires the @Subscribe methods below, even though they are empty. Without them EventBus
     * throws on register.
     */
    @Override
    public void w0() {
        super.w0();
        eventBus.register(this);
    }

    @Override
    public void e(InnerPage currentPage) {

    }

    @Override
    public void c(InnerPage restoredPage) {

    }

    @Override
    public void m0() {
        // Unregistration happens here and only here, pairing with w0. If this override is
        // skipped, the bus keeps a reference to the page.
        super.m0();
        eventBus.unregister(this);
    }

    /**
     * 分发普通事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlePostingEvent(MessageEvent event) {

    }

    /**
     * 分发主线程事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMainEvent(MessageEvent event) {

    }

    /**
     *获取string
     */
    public String getString(int id) {
        return ResourceHelper.getInstance().getString(id);
    }
}
