/*
 * Base for a page that hosts a view pager. The constructor builds a ViewPagerPageManager for this
 * page and registers a scroll listener on it. The listener's three callbacks forward to the
 * overridable onPageScrolled, onPageSelected and onPageScrollStateChanged hooks. Each remaining
 * method hands its event straight to that same manager, so subclasses follow paging through the
 * hooks.
 */
package com.ym.ecpark.common.framework.paginize.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewPagerPageManager;
import net.neevek.android.lib.paginize.ViewPagerPageScrollListener;

public abstract class BaseViewPagerPage extends BasePage {
    /**
     * Assigned once in the constructor and never reassigned, so every delegating method below can
     * use it without a null check.
     */
    private ViewPagerPageManager mPageManager;

    public BaseViewPagerPage(PageActivity activity, int i) {
        super(activity, i);
        // The manager has to exist before the next statement registers the listener on it.
        mPageManager = new ViewPagerPageManager(this);
        // The anonymous listener passes its arguments to the hooks unchanged, so a subclass
        // observes paging by overriding those hooks rather than by adding a listener.
        mPageManager.a(new ViewPagerPageScrollListener() {
            @Override
            public void a(int i, float offset, int offsetPixels) {
                BaseViewPagerPage.this.onPageScrolled(i, offset, offsetPixels);
            }

            @Override
            public void a(int i) {
                BaseViewPagerPage.this.onPageSelected(i);
            }

            @Override
            public void b(int state) {
                BaseViewPagerPage.this.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * These three hooks are empty by default, and a subclass overrides only the ones it needs.
     */
    protected void onPageScrolled(int i, float offset, int offsetPixels) {
    }

    protected void onPageSelected(int i) {

    }

    protected void onPageScrollStateChanged(int i) {
    }


    // - Life cycle methods -------------------

    @Override
    public void onResume() {
        // Apart from m0, none of these overrides call super. Each hands the event to
        // mPageManager alone, so BasePage's own handling of these callbacks does not run here.
        mPageManager.e();
    }

    @Override
    public void onPause() {
        mPageManager.f();
    }

    @Override
    public void onShow() {
        mPageManager.d();
    }

    @Override
    public void n0() {
        mPageManager.c();
    }

    @Override
    public boolean h0() {
        return mPageManager.b();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPageManager.a(requestCode, resultCode, data);
    }


    /******************
     * delegate wirings
     *****************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        // This and the other casts to the paginize b type assume that the manager is an instance
        // of it; otherwise a ClassCastException is thrown at the call.
        return ((net.neevek.android.lib.paginize.b) mPageManager).a(keyCode, evt);
    }

    @Override
    public boolean p0(int keyCode, KeyEvent evt) {
        return mPageManager.b(keyCode, evt);
    }

    @Override
    public boolean x0(MotionEvent evt) {
        return ((net.neevek.android.lib.paginize.b) mPageManager).a(evt);
    }

    @Override
    public void i0(Configuration newConfig) {
        ((net.neevek.android.lib.paginize.b) mPageManager).a(newConfig);
    }



    public void onCreatePage(Bundle savedInstanceState) {
        mPageManager.a(savedInstanceState);
    }

    public void onSaveState(Bundle bundle) {
        mPageManager.b(bundle);
    }

    @Override
    public void onDestroy() {
        mPageManager.g();
    }

    public void onWindowFocusChanged() {
        mPageManager.h();
    }

    @Override
    public void w0() {
        mPageManager.i();
    }

    @Override
    public void m0() {
        // The manager is called first and BasePage's m0 second, so swapping these lines changes
        // which of them handles the event first.
        mPageManager.j();
        super.m0();
    }

    @Override
    public void y0(Object obj) {
        ((net.neevek.android.lib.paginize.b) mPageManager).a(obj);
    }

    @Override
    public void z0(Object obj) {
        ((net.neevek.android.lib.paginize.b) mPageManager).b(obj);
    }
}
