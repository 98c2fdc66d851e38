/*
 * Base class for full pages. It slides in through SlidePageAnimator and keeps a main-thread
 * Handler for posting work. It is registered with the event bus from construction until m0, which
 * also hides the soft keyboard. It holds the page type, title, layer and the argument set by
 * setPageArgument, and wraps paginize calls such as finish and the overlay.
 */
package com.ym.ecpark.common.framework.paginize.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.framework.paginize.event.EventBusManager;

import com.ym.ecpark.common.utils.ResourceHelper;

import net.neevek.android.lib.paginize.Page;
import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.anim.SlidePageAnimator;
import net.neevek.android.lib.paginize.annotation.InjectPageAnimator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@InjectPageAnimator(SlidePageAnimator.class)
public class BasePage extends Page {
    protected int pageType;
    protected String title;
    /**
     * The constructor sets this to 1; subclasses change it through setLayer.
     */
    protected int layer;
    protected PageActivity activity;

    protected Handler handler;
    private EventBusManager eventHelper;
    private Object pageArgument;

    public BasePage(PageActivity activity, int pageType) {
        super(activity);
        // Posted work runs on the main thread whichever thread calls post or postDelayed.
        handler = new Handler(Looper.getMainLooper());
        this.activity = activity;
        this.pageType = pageType;
        setLayer(1);
        eventHelper = EventBusManager.getInstance();
        // Registration happens here, once per instance, and m0 unregisters it, so events reach the
        // page from construction until m0 runs.
        eventHelper.register(this);
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The page's view with that id, typed as the caller's variable.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller assigns the result, not here; a missing id gives null.
        return (T) c0().findViewById(id);
    }

    /**
     * The arguments the router opened the page with (a Bundle), null if none were given.
     */
    public Object getPageArgument() {
        return pageArgument;
    }

    /**
     * Stores the arguments and tells the page through onPageParamsSet, also when the page is
     * already built and shown, so that a reused page shows the arguments it was opened with last.
     */
    public void setPageArgument(Object pageArgument) {
        this.pageArgument = pageArgument;
        onPageParamsSet(pageArgument);
    }

    /**
     * Called by setPageArgument; pages that read their arguments override it.
     */
    public void onPageParamsSet(Object pageArgument) {
    }

    public void finish() {
        super.J0(false);
    }

    public int getLayer() {
        return layer;
    }

    public int getPageType() {
        return pageType;
    }

    public String getTitle() {
        return title;
    }

    public String getString(int resid) {
        return ResourceHelper.getInstance().getString(resid);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        // A null runnable is ignored rather than handed to the handler.
        if (runnable == null) {
            return;
        }
        handler.postDelayed(runnable, delayMillis);
    }

    public void post(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        handler.post(runnable);
    }

    public void postEvent(Object event) {
        eventHelper.post(event);
    }

    protected void setLayer(int layer) {
        this.layer = layer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showOverlay() {
        super.M0(true);
    }

    public void hideOverlay() {
        super.M0(false);
    }

    @Override
    public void m0() {
        super.m0();
        eventHelper.unregister(this);
        // The decor view belongs to the activity window, so the keyboard is closed for that whole
        // window.
        hideSoftInput(activity.getWindow().getDecorView());
    }

    /**
     * Defaults to null; subclasses may return their own tag.
     */
    public String getPageTag() {
        return null;
    }

    /**
     * Empty handlers for subclasses; MAIN runs on the main thread and POSTING on the posting
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMainEvent(BaseMessageEvent msg) {

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlePostingEvent(BaseMessageEvent msg) {

    }
}
