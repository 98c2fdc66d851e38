/*
 * A page that owns a PageContainer and forwards its lifecycle, input and result callbacks to
 * whichever inner page the container currently shows. showPage and hidePage switch that inner
 * page, and setNotifier lets a listener hear each switch.
 */
package com.ym.ecpark.common.framework.paginize.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.neevek.android.lib.paginize.InnerPage;
import net.neevek.android.lib.paginize.InnerPageEventNotifier;
import net.neevek.android.lib.paginize.PageActivity;

public class BaseContainerPage extends BasePage {
    protected PageContainer container;

    public BaseContainerPage(PageActivity activity, int pageType) {
        super(activity, pageType);
        // The container looks up its layout through an annotation on this page's class, so
        // construction fails if the subclass has no valid container annotation.
        container = new PageContainer(this);
    }

    public void showPage(InnerPage page) {
        container.showPage(page);
    }

    public void setNotifier(InnerPageEventNotifier notifier) {
        container.setNotifier(notifier);
    }

    public void hidePage() {
        container.hidePage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the inner page; the superclass handler is not called.
        container.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean h0() {
        return container.onBackPressed();
    }

    @Override
    public void i0(Configuration newConfig) {
        container.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCovered() {
        container.onCovered();
    }

    @Override
    public void onCover() {
        container.onCover();
    }

    @Override
    public void m0() {
        // The inner page is taken through m0 before this page's own m0, which unregisters events
        // and hides the soft keyboard.
        container.onHidden();
        super.m0();
    }

    @Override
    public void n0() {
        container.onHide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The inner page sees the key first, and this page handles it only when the inner page
        // does not consume it; p0 and x0 follow the same pattern.
        return container.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean p0(int keyCode, KeyEvent event) {
        return container.onKeyUp(keyCode, event) || super.p0(keyCode, event);
    }

    @Override
    public void onPause() {
        container.onPause();
    }

    @Override
    public void onResume() {
        container.onResume();
    }

    @Override
    public void onShow() {
        container.onShow();
    }

    @Override
    public void w0() {
        container.onShown();
    }

    @Override
    public boolean x0(MotionEvent ev) {
        return container.onTouchEvent(ev) || super.x0(ev);
    }

    @Override
    public void y0(Object result) {
        container.onUncover(result);
    }

    @Override
    public void z0(Object result) {
        container.onUncovered(result);
    }
}
