/*
 * Container page that passes the visibility of its current inner page to
 * BaseContentPage.setPageVisible, so a hidden web page can ask for a refresh when shown again. Its
 * constructor registers it as its own inner page event notifier. z0, onResume and e mark a page
 * visible, while onPause, onCover and c mark it hidden. e can skip one notification through
 * suppressEvent. In m0 it removes itself from the page logic manager. Pages that are not
 * BaseContentPage get no visibility change.
 */
package com.ym.ecpark.xmall.ui.page.base;

import com.ym.ecpark.common.framework.paginize.page.BaseContainerPage;
import com.ym.ecpark.common.framework.paginize.page.BaseEventPage;
import com.ym.ecpark.common.framework.paginize.page.PageContainer;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.InnerPage;
import net.neevek.android.lib.paginize.InnerPageEventNotifier;
import net.neevek.android.lib.paginize.PageActivity;

public class BaseYmContainerPage extends BaseContainerPage implements InnerPageEventNotifier {

    /**
     * When set, the next e call changes no visibility and clears the flag; c does not read it.
     */
    private boolean suppressEvent = false;

    public BaseYmContainerPage(PageActivity activity, int pageType) {
        super(activity, pageType);
        // Passes itself as notifier; c and e below are this class's InnerPageEventNotifier
        // methods.
        setNotifier(this);
    }

    public String getPageTitle() {
        return null;
    }

    @Override
    public void m0() {
        super.m0();
        AppContext.getInstance().getPageLogicManager().removePage(this);
    }

    @Override
    public void w0() {
        super.w0();
    }

    /**
     * z0 and onResume mark the current inner page visible; onPause and onCover mark it hidden. A
     * missing container or page skips this.
     */
    @Override
    public void z0(Object data) {
        super.z0(data);
        PageContainer container = this.container;
        if (container == null) return;
        InnerPage page = container.getCurrentPage();
        if (page == null) return;
        setPageVisible(page, true);
    }

    /**
     * Same null guards as z0; the current page is marked hidden after the super call.
     */
    @Override
    public void onPause() {
        super.onPause();
        PageContainer container = this.container;
        if (container == null) return;
        InnerPage page = container.getCurrentPage();
        if (page == null) return;
        setPageVisible(page, false);
    }

    @Override
    public void onCover() {
        super.onCover();
        PageContainer container = this.container;
        if (container == null) return;
        InnerPage page = container.getCurrentPage();
        if (page == null) return;
        setPageVisible(page, false);
    }

    @Override
    public void n0() {
        super.n0();
    }

    @Override
    public void onResume() {
        super.onResume();
        PageContainer container = this.container;
        if (container == null) return;
        InnerPage page = container.getCurrentPage();
        if (page == null) return;
        setPageVisible(page, true);
    }

    @Override
    public void c(InnerPage page) {
        // BaseContentPage extends BaseEventPage, so this holds exactly for content pages. The
        // page's e is called with the page itself before it is marked hidden.
        if (page instanceof BaseEventPage && page instanceof BaseContentPage) {
            ((BaseContentPage) page).e(page);
            setPageVisible(page, false);
        }
    }

    @Override
    public void e(InnerPage page) {
        // If the flag is true, this call changes nothing and the flag is cleared below. The next
        // call then marks the page visible again, so only one call is ever skipped.
        if (!suppressEvent && page instanceof BaseContentPage) {
            ((BaseContentPage) page).e(page);
            setPageVisible(page, true);
        }
        if (suppressEvent) {
            suppressEvent = false;
        }
    }

    /**
     * Pages that are not BaseContentPage are ignored.
     */
    public void setPageVisible(InnerPage page, boolean visible) {
        if (page instanceof BaseContentPage) {
            ((BaseContentPage) page).setPageVisible(visible);
        }
    }
}
