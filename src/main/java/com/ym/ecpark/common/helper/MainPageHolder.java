/*
 * Holds one lazily created, process-wide instance that caches a single MainContainerPage.
 * createPage builds and stores a new page, replacing any earlier one, and getPage returns the
 * stored page. clear drops it, so getPage returns null until the next createPage.
 */
package com.ym.ecpark.common.helper;

import com.ym.ecpark.xmall.ui.page.main.MainContainerPage;

import net.neevek.android.lib.paginize.PageActivity;

/**
 * 用来缓存首页页面
 */
public class MainPageHolder {

    private static volatile MainPageHolder instance;

    private MainContainerPage page;

    private MainPageHolder() {
    }

    public static MainPageHolder getInstance() {
        // Double-checked locking; the volatile field makes the instance published inside the lock
        // visible to other threads.
        if (instance == null) {
            synchronized (MainPageHolder.class) {
                if (instance == null) {
                    instance = new MainPageHolder();
                }
            }
        }
        return instance;
    }

    public void clear() {
        page = null;
    }

    public MainContainerPage getPage() {
        return page;
    }

    public MainContainerPage createPage(PageActivity activity) {
        page = new MainContainerPage(activity, 1002);
        return page;
    }
}
