// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
// The app casts its view pager page manager to this minified base class, so it keeps the name.
package net.neevek.android.lib.paginize;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base of the inner page managers: passes the calls on to the inner page currently shown.
 */
public abstract class b {
    abstract InnerPage current();

    /** onKeyDown. */
    public boolean a(int keyCode, KeyEvent event) {
        InnerPage page = current();
        return page != null && page.onKeyDown(keyCode, event);
    }

    /** onTouchEvent. */
    public boolean a(MotionEvent event) {
        InnerPage page = current();
        return page != null && page.x0(event);
    }

    /** onConfigurationChanged. */
    public void a(Configuration newConfig) {
        InnerPage page = current();
        if (page != null) {
            page.i0(newConfig);
        }
    }

    /** onUncover. */
    public void a(Object result) {
        InnerPage page = current();
        if (page != null) {
            page.y0(result);
        }
    }

    /** onUncovered. */
    public void b(Object result) {
        InnerPage page = current();
        if (page != null) {
            page.z0(result);
        }
    }
}
