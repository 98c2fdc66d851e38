// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Common base of {@link Page} and {@link InnerPage}: the activity, the view built from the
 * layout annotations (views injected before the subclass constructors run), and the lifecycle
 * callbacks, all empty here. See {@link PageManager} for the names and the order of the calls.
 */
public abstract class ViewWrapper {
    private final PageActivity mContext;
    private final View mView;

    public ViewWrapper(PageActivity context) {
        mContext = context;
        mView = ViewInjector.buildView(this, context, ViewWrapper.class);
    }

    public PageActivity getContext() {
        return mContext;
    }

    /** The page's view (getView). */
    public View c0() {
        return mView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** onBackPressed: true when the page handled the back key itself. */
    public boolean h0() {
        return false;
    }

    /** onConfigurationChanged. */
    public void i0(Configuration newConfig) {
    }

    /** Another page is being pushed over this one. */
    public void onCover() {
    }

    /** Another page now covers this one (its animation ended). */
    public void onCovered() {
    }

    public void onDestroy() {
    }

    /** onHidden: the page is off the stack and its view removed (animation ended). */
    public void m0() {
    }

    /** onHide: the page is being taken off the stack. */
    public void n0() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** onKeyUp. */
    public boolean p0(int keyCode, KeyEvent event) {
        return false;
    }

    /** onMenuPressed. */
    public boolean q0() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** The page is being pushed (its view is attached and visible). */
    public void onShow() {
    }

    /** onShown: the page is on top (its animation ended). */
    public void w0() {
    }

    /** onTouchEvent. */
    public boolean x0(MotionEvent event) {
        return false;
    }

    /** onUncover: the page above is being popped; the popped page's result (null if none). */
    public void y0(Object result) {
    }

    /** onUncovered: the page is on top again (the pop animation ended). */
    public void z0(Object result) {
    }
}
