/*
 * Keeps a registry of live paginize pages and switches between them for the attached PageActivity.
 * attachActivity must run first: it stores the activity and its page manager and subscribes this
 * object to JavaScript bridge actions. Until then, the show and open methods other than
 * showPageExclusively, and the two removal methods, return early. Pages come from PageFactory
 * through getOrCreatePage and are cached by title, and lookups, removal and getMainContainerPage
 * depend on that key. onAction turns bridge action strings into page openings, sharing, update
 * checks, logout or the customer-service activity.
 */
package com.ym.ecpark.logic.page.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.context.AppContextHolder;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;
import app.net.ApiLogic;
import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.framework.paginize.event.EventBusManager;
import com.ym.ecpark.common.framework.paginize.page.BasePage;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.StringUtils;
import com.ym.ecpark.logic.javascript.manager.JsActionListener;
import com.ym.ecpark.logic.share.bean.ShareData;
import com.ym.ecpark.xmall.popup.AdPopup;
import com.ym.ecpark.xmall.popup.GiftPopup;
import com.ym.ecpark.xmall.ui.page.chat.ChatActivity;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPage;

import com.ym.ecpark.common.utils.CharsetUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neevek.android.lib.paginize.Page;
import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.PageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLogicManager extends ApiLogic implements JsActionListener {
    /**
     * Set by attachActivity and null before that, which getCurrentPage checks for.
     */
    private PageManager pageManager;

    //同时存在的Stack页面
    private Map<String, BasePage> pageCache = new LinkedHashMap<>();
    private PageActivity pageActivity;

    private void handleShare(JSONObject jsonObject) {
        // A null payload, or one that JsonUtils cannot turn into ShareData, shares nothing.
        if (jsonObject == null) return;

        ShareData data = JsonUtils.fromJson(jsonObject.toString(), ShareData.class);
        if (data == null) return;

        AppContext.getInstance().getShareManager().share(pageActivity, data);
    }

    //检查是否有升级
    private void checkAppUpdate() {
        AppContext.getInstance().getUpdateManager().checkUpdate();
    }

    /**
     * Looks up by the id as a string, so only layer-1 pages are reused. For example, id 1002 with
     * layer 1 is stored under "1002" and the next call returns it, while a page of another layer
     * is stored under a UUID and each call builds a new instance.
     */
    private BasePage getOrCreatePage(int pageId) {
        BasePage page;
        synchronized (pageCache) {
            page = pageCache.get(String.valueOf(pageId));
        }

        if (page == null) {
            //尝试去创建
            page = PageFactory.createPageById(pageActivity, pageId);
            if (page != null) {
                //一级页面，使用PageType做编号
                String title;
                if (page.getLayer() == 1) {
                    title = String.valueOf(pageId);
                } else {
                    //其他页面 用随机uuid做唯一标识
                    title = CharsetUtils.generateUuid();
                }
                // The title doubles as the cache key, which removePage and unregisterPage later
                // use to find the entry.
                page.setTitle(title);

                synchronized (pageCache) {
                    pageCache.put(title, page);
                }
            }
        }
        return page;
    }

    /**
     * 上报启动事件
     */
    public void reportStartEvents() {
        // One event object is posted twice: first with type 2 and arg1 0, then with its type
        // changed to 5, while arg1 stays 0.
        BaseMessageEvent event = new BaseMessageEvent();
        event.setEventType(2);
        event.setArg1(0);
        EventBusManager.getInstance().post(event);

        event.setEventType(5);
        EventBusManager.getInstance().post(event);
    }

    /**
     * 显示页面
     *
     * @param pageId
     */
    public void showPage(int pageId) {
        if (!isActivityAttached()) return;
        showPageWithArgs(pageId, null);
    }

    /**
     * 显示页面，并带上参数
     *
     * @param pageId
     * @param args
     */
    public void showPageWithArgs(int pageId, Bundle args) {
        if (!isActivityAttached()) return;

        BasePage page = getOrCreatePage(pageId);
        if (page == null) return;
        if (args != null) {
            page.setPageArgument(args);
        }
        // showPageWithArgs and openPageWithArgs match step for step except for this final call:
        // showOverlay here and hideOverlay there. A null args leaves the page argument untouched,
        // including on a reused page.
        page.showOverlay();
    }

    /**
     * 显示页面，同时注销掉其他页面
     * @param pageId
     */
    public void showPageExclusively(int pageId) {
        // Clearing first makes getOrCreatePage miss, so a fresh page is built even for a layer-1
        // id, and afterwards the cache holds only this page.
        synchronized (pageCache) {
            pageCache.clear();
        }

        BasePage page = getOrCreatePage(pageId);
        if (page == null) {
            Logger.getInstance().log("xmall_log", "PageLogicManager showPageAndExitOtherPage page is null pageId = " + pageId);
            return;
        }

        synchronized (pageCache) {
            pageCache.put(page.getTitle(), page);
        }
        pageManager.w(pageManager.f(),false);
        pageManager.y(page);
    }

    /**
     * 显示页面，同时注销掉其他页面
     * @param page
     */
    public void showPageExclusively(BasePage page) {
        if (page == null) {
            Logger.getInstance().log("xmall_log", "PageLogicManager showPageAndExitOtherPage page is null");
            return;
        }

        synchronized (pageCache) {
            pageCache.clear();
        }

        String title = page.getTitle();
        // The fallback key is also set as the page's title, so later removal finds the entry.
        if (StringUtils.isEmpty(title)) {
            //title为空,使用类型作为标识
            title = String.valueOf(page.getPageType());
            page.setTitle(title);
        }

        synchronized (pageCache) {
            pageCache.put(title, page);
        }

        pageManager.w(pageManager.f(),false);
        pageManager.y(page);
    }



    /**
     * 打开页面
     *
     * @param pageId
     */
    public void openPage(int pageId) {
        if (!isActivityAttached()) return;
        openPageWithArgs(pageId, null);
    }

    /**
     * 打开页面，带上参数
     *
     * @param pageId
     * @param args
     */
    public void openPageWithArgs(int pageId, Bundle args) {
        if (!isActivityAttached()) return;

        BasePage page = getOrCreatePage(pageId);
        if (page == null) return;
        if (args != null) {
            page.setPageArgument(args);
        }
        page.hideOverlay();
    }

    @Override
    public void onAction(int bridgeTag, String action, String agreementId, JSONObject data,
            String params) {
        // Dispatches on exact, case-sensitive action strings. Null, empty and unknown actions do
        // nothing, and bridgeTag, agreementId and params are not read.
        if (TextUtils.isEmpty(action)) return;
        if ("loginout".equals(action)) {
            //退出登录
            logout();
        } else if ("checkUpdate".equals(action)) {
            checkAppUpdate();
        } else if ("shareaction".equals(action)) {
            handleShare(data);
        } else if ("messagecenter".equals(action)) {
            //打开消息中心
            AppContext.getInstance().getPageLogicManager().showPage(1012);
        } else if ("customerService".equals(action)) {
            //打开客服
            Intent intent = new Intent(AppContextHolder.getAppContext(), ChatActivity.class);
            // Required because the activity is started from the application context rather than
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A null payload counts as 0 and adds no extra. getInt throws JSONException when
                // serviceNum is missing or not numeric; that is caught below and the activity
                // still starts without the extra.
                int serviceNumInt = data != null ? data.getInt("serviceNum") : 0;
                if (serviceNumInt > 0){
                    //服务号减去固定偏移得到渠道号
                    int channelNum = serviceNumInt - 123456;
                    if(channelNum>0){
                        // Example: serviceNum 123460 gives channelNum 4 and the extra
                        // "kefuchannelimid_4". Any value up to 123456 leaves the extra unset.
                        String serviceNum = "kefuchannelimid_" + channelNum;
                        intent.putExtra("serviceNum", serviceNum);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppContextHolder.getAppContext().startActivity(intent);
        } else if ("resetUserPhone".equals(action)) {
            //跳转换绑
            AppContext.getInstance().getPageLogicManager().showPage(1018);
        }
    }

    /**
     * 此方法只是删除了，但是没有打开回退的页面
     * @param page
     */
    public void removePage(BasePage page) {
        if (page == null) return;
        if (!isActivityAttached()) return;

        // This calls finish before dropping the cache entry. unregisterPage only drops the entry.
        page.finish();

        synchronized (pageCache) {
            // The two-argument remove deletes the entry only while the title still maps to a page
            // equal to this one, so another page cached under the same title stays.
            pageCache.remove(page.getTitle(), page);
        }
    }

    public void goBack() {
        pageManager.w(pageManager.f() - 1, false);
    }

    /**
     * Login state (the server session and the local user) is cleared before goBack and before the
     * start events are posted again.
     */
    public void logout() {
        AppContext.getInstance().getLoginManager().logout();
        goBack();
        reportStartEvents();
        AdPopup.getInstance().dismiss();
        GiftPopup.getInstance().dismiss();
    }

    /**
     * 通过页面类查找页面
     * @param pageClass
     * @param <T>
     * @return
     */
    public <T extends BasePage> T findPageByClass(Class<? extends BasePage> pageClass) {
        synchronized (pageCache) {
            BasePage page;
            for (Map.Entry<String, BasePage> entry : pageCache.entrySet()) {
                page = entry.getValue();
                // Compares exact class names, so a subclass of pageClass does not match. The
                // unchecked cast relies on the caller choosing a T that fits pageClass.
                if (page.getClass().getName().equals(pageClass.getName())) {
                    return (T) page;
                }
            }
        }

        return null;
    }

    public BasePage getCurrentPage() {
        if (null == pageManager){ return null; }
        Page page = pageManager.h();
        if (page == null) return null;

        return (BasePage) page;
    }

    public MainContainerPage getMainContainerPage() {
        BasePage page;
        synchronized (pageCache) {
            // Found only when the main container was cached under "1002", that is, created by
            // getOrCreatePage as a layer-1 page. The result is null if it was never created or was
            // dropped by showPageExclusively.
            page = pageCache.get(String.valueOf(1002));
        }

        if (page == null) return null;
        if (!(page instanceof MainContainerPage)) return null;

        return (MainContainerPage) page;
    }

    /**
     * 手动注销掉页面
     *
     * @param page
     */
    public void unregisterPage(BasePage page) {
        if (page == null) return;
        if (!isActivityAttached()) return;

        String title = page.getTitle();
        synchronized (pageCache) {
            // Unlike removePage, this drops whatever page is stored under the title, even if it is
            // a different instance.
            if (pageCache.containsKey(title)) {
                pageCache.remove(title);
            }
        }
    }

    public void attachActivity(PageActivity activity) {
        this.pageActivity = activity;
        this.pageManager = activity.c();
        // Subscribing here is what routes bridge actions to onAction.
        AppContext.getInstance().getJavascriptManager().addListener(this);
    }

    public boolean isActivityAttached() {
        return pageActivity != null;
    }
}
