/*
 * Finds a page's container ViewGroup from the InnerPageContainerLayoutResId annotation on the
 * page's class, and keeps track of the inner page currently shown. Each lifecycle, key, touch and
 * result method forwards to that page. With no current page it does nothing, and the boolean
 * methods return false, meaning not consumed.
 */
package com.ym.ecpark.common.framework.paginize.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.neevek.android.lib.paginize.InnerPage;
import net.neevek.android.lib.paginize.ViewWrapper;
import net.neevek.android.lib.paginize.annotation.InnerPageContainerLayoutResId;
import net.neevek.android.lib.paginize.exception.InjectFailedException;

class PageContainerBase {
    private ViewGroup container;
    private InnerPage currentPage;

    public PageContainerBase(ViewWrapper viewWrapper) {
        // search up the class hierarchy for the InnerPageContainerLayoutResId annotation in case it is
        // declared on an intermediate base class.
        InnerPageContainerLayoutResId innerPageContainerLayoutResId = null;
        // Walks from the runtime class up toward ViewWrapper and takes the nearest annotated
        // class, so a subclass annotation overrides one on a base class. Example: for C extends B
        // extends ViewWrapper with only B annotated, C is checked first, then B matches and the
        // loop stops.
        Class<?> clazz = viewWrapper.getClass();
        try {
            do {
                if (clazz.isAnnotationPresent(InnerPageContainerLayoutResId.class)) {
                    innerPageContainerLayoutResId = clazz.getAnnotation(InnerPageContainerLayoutResId.class);
                    break;
                }
                clazz = clazz.getSuperclass();
            } while (clazz != ViewWrapper.class);
        } catch (final Exception e) {
            e.printStackTrace();
            throw new InjectFailedException(e);
        }

        // Three checks follow, each failing construction with IllegalStateException: no annotation
        // was found, no view has that id inside the page view, or the view is not a ViewGroup.
        if (innerPageContainerLayoutResId == null) {
            throw new IllegalStateException("Must specify a layout for InnerPageContainer " +
                    "with the @InnerPageContainerLayoutResId annotation.");
        }

        // The id is looked up inside the page's own view returned by c0, so the container must be
        // part of that layout.
        View layout = viewWrapper.c0().findViewById(innerPageContainerLayoutResId.value());
        if (layout == null) {
            throw new IllegalStateException("Can not find the layout with the " +
                    "specified resource ID: " + innerPageContainerLayoutResId.value());
        }

        if (!(layout instanceof ViewGroup)) {
            throw new IllegalStateException("The specified layout for InnerPageContainer " +
                    "is not of type ViewGroup.");
        }

        container = (ViewGroup) layout;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public InnerPage getCurrentPage() {
        return currentPage;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onBackPressed() {
        if (currentPage != null) {
            return currentPage.h0();
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (currentPage != null) {
            currentPage.i0(newConfig);
        }
    }

    public void onCovered() {
        if (currentPage != null) {
            currentPage.onCovered();
        }
    }

    public void onCover() {
        if (currentPage != null) {
            currentPage.onCover();
        }
    }

    /**
     * onHidden maps to the page's m0 and onHide to its n0; BaseContainerPage relies on these
     * pairings.
     */
    public void onHidden() {
        if (currentPage != null) {
            currentPage.m0();
        }
    }

    public void onHide() {
        if (currentPage != null) {
            currentPage.n0();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentPage != null) {
            // A first menu key press, with repeat count 0, goes to q0 instead of onKeyDown; held
            // repeats fall through to onKeyDown.
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
                return currentPage.q0();
            }
            return currentPage.onKeyDown(keyCode, event);
        }

        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentPage != null) {
            return currentPage.p0(keyCode, event);
        }

        return false;
    }

    public void onPause() {
        if (currentPage != null) {
            currentPage.onPause();
        }
    }

    public void onResume() {
        if (currentPage != null) {
            currentPage.onResume();
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (currentPage != null) {
            return currentPage.x0(ev);
        }

        return false;
    }

    public void onUncover(Object result) {
        if (currentPage != null) {
            currentPage.y0(result);
        }
    }

    public void onUncovered(Object result) {
        if (currentPage != null) {
            currentPage.z0(result);
        }
    }

    /**
     * Called by PageContainer.showPage after the switch; null means the container shows no page.
     */
    public void setCurrentPage(InnerPage currentPage) {
        this.currentPage = currentPage;
    }
}
