/*
 * Builds page objects from integer page ids by reflection. A static table maps each id to a page
 * class name. createPageById looks the name up, loads the class with Class.forName and passes it
 * to createPage, which calls that class's (PageActivity, int) constructor with the same id.
 * Unknown ids, missing classes and failed constructor calls all return null rather than throwing,
 * so callers must null-check. The one exception that escapes is the IllegalArgumentException for a
 * null activity.
 */
package com.ym.ecpark.logic.page.manager;

import android.text.TextUtils;

import com.ym.ecpark.common.framework.paginize.page.BasePage;
import com.ym.ecpark.xmall.ui.page.changePhone.ChangePhonePage;
import com.ym.ecpark.xmall.ui.page.chat.ChatActivity;
import com.ym.ecpark.xmall.ui.page.debug.DebugPage;
import com.ym.ecpark.xmall.ui.page.debug.TestCryptPage;
import com.ym.ecpark.xmall.ui.page.debug.TestMainPage;
import com.ym.ecpark.xmall.ui.page.debug.TestStatPage;
import com.ym.ecpark.xmall.ui.page.debug.TestUaPage;
import com.ym.ecpark.xmall.ui.page.debug.TestUrlPage;
import com.ym.ecpark.xmall.ui.page.login.CancelAccountPage;
import com.ym.ecpark.xmall.ui.page.login.LaunchPage;
import com.ym.ecpark.xmall.ui.page.login.LoginPage;
import com.ym.ecpark.xmall.ui.page.login.MobileBindPage;
import com.ym.ecpark.xmall.ui.page.login.SmsLoginPage;
import com.ym.ecpark.xmall.ui.page.main.FlickerPage;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPage;
import com.ym.ecpark.xmall.ui.page.main.MainShopCartPage;
import com.ym.ecpark.xmall.ui.page.main.OtherYmContainerPage;
import com.ym.ecpark.xmall.ui.page.notice.NoticeDataPage;
import com.ym.ecpark.xmall.ui.page.notice.NoticeListPage;
import com.ym.ecpark.xmall.ui.page.notice.NoticeSettingPage;
import com.ym.ecpark.xmall.ui.page.passwd.ResetPwdPage;
import com.ym.ecpark.xmall.ui.page.poster.PaySharePage;
import com.ym.ecpark.xmall.ui.page.poster.PosterPage;
import com.ym.ecpark.xmall.ui.page.search.MainSearchPage;
import com.ym.ecpark.xmall.ui.page.search.MallWebSearchPage;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.neevek.android.lib.paginize.PageActivity;

/**
 * 页面创建工厂
 */
public class PageFactory {
    /**
     * Id-to-class-name table, filled only in the static block below and read through
     * getPageClassName. Names are kept as strings and only resolved to classes in createPageById.
     */
    private static Map<Integer, String> PAGE_CLASS_NAMES = new HashMap<>();

    static {
        PAGE_CLASS_NAMES.put(999, FlickerPage.class.getName());
        PAGE_CLASS_NAMES.put(1000, LaunchPage.class.getName());
        PAGE_CLASS_NAMES.put(1001, LoginPage.class.getName());
        PAGE_CLASS_NAMES.put(1016, ResetPwdPage.class.getName());
        PAGE_CLASS_NAMES.put(1007, MobileBindPage.class.getName());
        PAGE_CLASS_NAMES.put(1002, MainContainerPage.class.getName());
        PAGE_CLASS_NAMES.put(1011, SmsLoginPage.class.getName());

        //消息中心列表
        PAGE_CLASS_NAMES.put(1012, NoticeListPage.class.getName());
        PAGE_CLASS_NAMES.put(1013, NoticeDataPage.class.getName());
        PAGE_CLASS_NAMES.put(1027, NoticeSettingPage.class.getName());

        //Web
        PAGE_CLASS_NAMES.put(1015, WebViewPage.class.getName());

        //聊天页面
        PAGE_CLASS_NAMES.put(1017, ChatActivity.class.getName());

        //换绑
        PAGE_CLASS_NAMES.put(1018, ChangePhonePage.class.getName());
        PAGE_CLASS_NAMES.put(1019, PosterPage.class.getName());

        //购物车
        PAGE_CLASS_NAMES.put(1020, MainShopCartPage.class.getName());

        //商城主页面搜索
        PAGE_CLASS_NAMES.put(1021, MainSearchPage.class.getName());

        //商城分类页面搜索
        PAGE_CLASS_NAMES.put(1022, MallWebSearchPage.class.getName());

        //其他公司页面容器
        PAGE_CLASS_NAMES.put(1023, OtherYmContainerPage.class.getName());

        // Second id for WebViewPage, besides 1015; the instance built from this entry is
        // constructed with 1024 as its id.
        PAGE_CLASS_NAMES.put(1024, WebViewPage.class.getName());
        //代付页面分享
        PAGE_CLASS_NAMES.put(1025, PaySharePage.class.getName());
        //注销页面
        PAGE_CLASS_NAMES.put(1026, CancelAccountPage.class.getName());


        //-------------------------测试页面------------------------------------
        PAGE_CLASS_NAMES.put(9994, TestMainPage.class.getName());
        PAGE_CLASS_NAMES.put(9995, TestUaPage.class.getName());
        PAGE_CLASS_NAMES.put(9996, TestCryptPage.class.getName());
        PAGE_CLASS_NAMES.put(9997, TestUrlPage.class.getName());
        PAGE_CLASS_NAMES.put(9999, DebugPage.class.getName());
        //stat
        PAGE_CLASS_NAMES.put(9993, TestStatPage.class.getName());

    }

    /**
     * 通过类创建页面
     *
     * @param pageClass 类
     * @param pageId
     * @return 创建好的实例
     */
    private static BasePage createPage(Class<? extends BasePage> pageClass, PageActivity pageActivity,
                                       int pageId) {
        BasePage page = null;
        // Precondition: the activity must be non-null. It is checked before any reflection, so a
        // null activity fails at once instead of being passed into a page constructor.
        if (pageActivity == null) {
            throw new IllegalArgumentException("pageActivity can not be null");
        }

        try {
            // Each mapped class needs a public constructor taking exactly (PageActivity, int).
            // getConstructor finds only public ones, and a class without such a constructor ends
            // in NoSuchMethodException and a null result.
            Constructor<? extends BasePage> constructor = pageClass.getConstructor(PageActivity.class, int.class);
            // For id 1012 this runs new NoticeListPage(pageActivity, 1012). An exception thrown
            // inside the page's own constructor arrives wrapped in InvocationTargetException and
            // is only printed.
            page = constructor.newInstance(pageActivity, pageId);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Still null here whenever any reflective step failed.
        return page;
    }

    /**
     * 通过页面编号创建一个页面，先通过编号获取类名，然后通过类名创建一个页面
     *
     * @param pageId
     * @return
     */
    public static BasePage createPageById(PageActivity pageActivity, int pageId) {
        // Example: id 1012 yields NoticeListPage's name. An unmapped id such as 5 yields null,
        // which TextUtils.isEmpty treats as empty, so the method returns null at once.
        String pageClassName = getPageClassName(pageId);
        if (TextUtils.isEmpty(pageClassName)) {
            return null;
        }

        Class pageClass = null;
        try {
            // The stored names come from Class.getName, so they are in the form forName expects; a
            // ClassNotFoundException is printed and the method returns null.
            pageClass = Class.forName(pageClassName);
            if (pageClass == null) return null;

            return createPage(pageClass, pageActivity, pageId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for unregistered ids, so callers can test whether an id is known without
     * building a page.
     */
    public static String getPageClassName(int pageId) {
        return PAGE_CLASS_NAMES.get(pageId);
    }
}
