/*
 * Switches which inner page is visible in the container view. The old page goes through n0 and m0
 * and is hidden; the new one is added once, raised, and shown through onShow and w0, and the
 * notifier hears both sides. Hidden pages stay as children and are reused.
 */
package com.ym.ecpark.common.framework.paginize.page;

import android.view.View;

import net.neevek.android.lib.paginize.InnerPage;
import net.neevek.android.lib.paginize.InnerPageEventNotifier;
import net.neevek.android.lib.paginize.ViewWrapper;

public class PageContainer extends PageContainerBase {
    private InnerPageEventNotifier notifier;

    public PageContainer(ViewWrapper viewWrapper) {
        super(viewWrapper);
    }

    public void setNotifier(InnerPageEventNotifier notifier) {
        this.notifier = notifier;
    }

    public void showPage(InnerPage newPage) {
        InnerPage oldPage = getCurrentPage();
        if (newPage == oldPage) {
            return;
        }
        if (oldPage != null) {
            oldPage.n0();
            oldPage.m0();
            oldPage.c0().setVisibility(View.GONE);
            if (notifier != null) {
                notifier.c(oldPage);
            }
        }
        if (newPage != null) {
            View pageView = newPage.c0();
            // A view is added only the first time, because adding it again while it already has
            // this parent would throw.
            if (getContainer().indexOfChild(pageView) == -1) {
                getContainer().addView(pageView);
            }
            pageView.bringToFront();
            pageView.setVisibility(View.VISIBLE);
            getContainer().setVisibility(View.VISIBLE);

            newPage.onShow();
            newPage.w0();

            if (notifier != null) {
                notifier.e(newPage);
            }
        } else {
            getContainer().setVisibility(View.GONE);
        }

        // This is set last, so during the callbacks above getCurrentPage still returns the old
        // page.
        setCurrentPage(newPage);
    }

    public void hidePage() {
        showPage(null);
    }

    /**
     * Both are empty, so the outer page's onShow and onShown do not reach the inner page; inner
     * pages get these only from showPage.
     */
    public void onShow() {

    }

    public void onShown() {

    }
}
