/*
 * Switches which inner page is visible in one container view and keeps at most one current page.
 * showPage tears down the outgoing page, then shows the incoming one, calling the page hooks in a
 * fixed order and notifying an optional InnerPageEventNotifier after each side.
 */
package com.ym.ecpark.common.framework.paginize.page;

import android.view.View;

import net.neevek.android.lib.paginize.InnerPage;
import net.neevek.android.lib.paginize.InnerPageEventNotifier;
import net.neevek.android.lib.paginize.ViewWrapper;

public class ContainerPage extends InnerPageContainerHelper {

    private ViewWrapper wrapper;
    private InnerPageEventNotifier eventNotifier;

    public ContainerPage(ViewWrapper container) {
        super(container);
        wrapper = container;
    }

    public void setEventNotifier(InnerPageEventNotifier eventNotifier) {
        this.eventNotifier = eventNotifier;
    }

    public void showPage(InnerPage newPage) {
        InnerPage currentPage = getCurrentInnerPage();
        // Reshowing the current page returns early, so its hooks do not run twice.
        if (newPage == currentPage) {
            return;
        }

        InnerPage oldPage = null;
        if (currentPage != null) {
            oldPage = currentPage;
            // For BaseInnerPage pages, m0 unregisters the page from the event bus, so the outgoing
            // page stops receiving events before it is hidden.
            currentPage.n0();
            currentPage.m0();
            currentPage.c0().setVisibility(View.GONE);
            if (eventNotifier != null) {
                eventNotifier.c(oldPage);
            }
        }

        if (newPage != null) {
            // make sure we reset the visibility of the new page
            View pageView = newPage.c0();
            // indexOfChild returns -1 when the view is not yet a child; adding only then keeps
            // repeated shows from attaching the same view twice.
            if (getContainerView().indexOfChild(pageView) == -1) {
                getContainerView().addView(pageView);
            }
            pageView.bringToFront();
            pageView.setVisibility(View.VISIBLE);
            getContainerView().setVisibility(View.VISIBLE);

            newPage.onShow();
            // For BaseInnerPage pages, w0 registers the page on the event bus, pairing with the m0
            // call made when it is later replaced.
            newPage.w0();
            if (eventNotifier != null) {
                eventNotifier.e(newPage);
            }
        } else {
            // a null newPage means a way to hide all pages
            getContainerView().setVisibility(View.GONE);
        }

        // Stored even when null, so after all pages are hidden the next showPage has no outgoing
        // page to tear down.
        setCurrentInnerPage(newPage);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onShown() {

    }
}
