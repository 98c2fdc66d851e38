/*
 * Requests runtime permissions through the easypermission helper and turns its result into a
 * PermissionCallback call: granted when no entry is DENIED, denied otherwise. The first full grant
 * in the process also runs a one-time setup of logging, host config, statistics, web kernel mode,
 * location and push, guarded by the static permissionInitialized flag. initLogConfig and
 * initStatistics are public and can run on their own, while the private setup steps are reached
 * only through requestPermissions. Setup reads its settings from AppContext's config manager and
 * uses the application context from AppContextHolder.
 */
package com.ym.ecpark.xmall;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.easypermission.GrantResult;
import com.easypermission.a;
import com.easypermission.c_2;
import com.easypermission.e_2;
import com.tencent.smtt.sdk.QbSdk;
import com.ym.ecpark.common.push.manager.PushManager;
import com.ym.ecpark.common.stat.bean.YmStatBean;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.LocationHelper;
import com.ym.ecpark.logic.base.bean.UrlConfig;

import app.context.AppContextHolder;
import com.ym.ecpark.common.log.core.LogConfig;
import com.ym.ecpark.common.log.core.Logger;
import app.stat.config.StatCallback;
import app.stat.config.StatConfig;
import app.stat.config.StatManager;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.logic.base.AppContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PermissionInit {

    /**
     * Shared by all calls. It is set true after initAfterPermission even when one of its steps
     * threw, so the setup is not retried in the same process.
     */
    private static volatile boolean permissionInitialized = false;

    /**
     * The guard throws only when both arguments are null. A null activity alone gets through, and
     * the result callback then reports a denial with an empty name.
     */
    public static void requestPermissions(final Activity activity, final PermissionCallback listener) {
        if (activity == null && listener == null) {
            throw new RuntimeException("the activity or listener is not be null!!");
        }
        a permissionUtil = a.e(activity);
        // Two c_2 constants and the READ_PHONE_STATE string are passed to the helper before d
        // receives the callback.
        permissionUtil.b(c_2.b);
        permissionUtil.b("android.permission.READ_PHONE_STATE");
        permissionUtil.b(c_2.c);
        permissionUtil.d(new e_2() {
            @Override
            public void b(Map<String, GrantResult> result) {
                // A null result map or a null activity is reported as a denial with an empty
                // permission name.
                if (result != null && activity != null) {
                    Iterator<Map.Entry<String, GrantResult>> iterator = result.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, GrantResult> entry = iterator.next();
                        // Stops at the first DENIED entry the iterator yields. That key goes to
                        // onPermissionDenied, and neither the one-time setup nor
                        // onPermissionsGranted runs. With entries READ_PHONE_STATE=GRANTED and
                        // another=DENIED, only the second key is reported.
                        if (entry.getValue() == GrantResult.DENIED) {
                            if (listener != null) {
                                listener.onPermissionDenied(entry.getKey());
                            }
                            return;
                        }
                    }
                    if (!permissionInitialized) {
                        //只要第一次获取权限后才执行
                        initAfterPermission(activity);
                    }
                    // The one-time setup runs before this call, so the services it starts are
                    // initialised by the time the listener's startup code runs; the listener
                    // receives the full result map.
                    if (listener != null) {
                        listener.onPermissionsGranted(result);
                    }
                } else {
                    if (listener != null) {
                        listener.onPermissionDenied("");
                    }
                }

            }

            @Override
            public void a(String deniedPermission) {
                if (listener != null) {
                    listener.onPermissionDenied(deniedPermission);
                }
            }
        });
    }

    /**
     * Both branches use flavor "beta", the device id, console output on and a file level of
     * Integer.MAX_VALUE. isShow true sets console level 2, file output off and level 5, while
     * false sets console level Integer.MAX_VALUE, file output on and level 4. The call in
     * initAfterPermission passes true.
     */
    public static void initLogConfig(boolean isShow) {
        String deviceId = DeviceUtils.getDeviceId(AppContextHolder.getAppContext());
        if (isShow) {
            LogConfig.Builder logConfig = new LogConfig.Builder(AppContextHolder.getAppContext());
            logConfig.setFlavor("beta");
            logConfig.setConsoleLevel(2);
            logConfig.setFileLevel(Integer.MAX_VALUE);
            logConfig.setConsoleEnabled(true);
            logConfig.setFileEnabled(false);
            logConfig.setDeviceId(deviceId);
            logConfig.setLevel(5);
            Logger.getInstance().init(logConfig.build());
        } else {
            LogConfig.Builder logConfig = new LogConfig.Builder(AppContextHolder.getAppContext());
            logConfig.setFlavor("beta");
            logConfig.setConsoleLevel(Integer.MAX_VALUE);
            logConfig.setFileLevel(Integer.MAX_VALUE);
            logConfig.setConsoleEnabled(true);
            logConfig.setFileEnabled(true);
            logConfig.setDeviceId(deviceId);
            logConfig.setLevel(4);
            Logger.getInstance().init(logConfig.build());
        }
    }

    /**
     * All steps share one try. An exception in any of them skips every later step: a failure in
     * initStatistics, for example, leaves the web kernel, location and push unset. The flag below
     * is still set.
     */
    private static void initAfterPermission(Activity activity) {
        try {
            com.yyz.hover.a.f().g(activity, 4);
            com.yyz.hover.a.f().i(8000);
            initLogConfig(true);
            initAppConfig();
            initStatistics();
            initWebKernel();
            LocationHelper.getInstance().init(activity).startLocation();
            PushManager.getInstance().init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        permissionInitialized = true;
    }

    public static void initStatistics() {
        Context context = AppContextHolder.getAppContext();
        // Everything is skipped while the application context is not yet available.
        if (context == null) {
            return;
        }

        //百度统计注册
        StatService.autoTrace(context);
        // called for its side effect only; the result is not used
        AppContext.getInstance().getStatManager();
        // channel holds the device id, so the same value fills the secret, user id and device id
        // fields of the config.
        String channel = DeviceUtils.getDeviceId(context);
        StatConfig.StatConfigBuilder statConfigBuilder = new StatConfig.StatConfigBuilder(context);
        statConfigBuilder.setReportMode(8);
        statConfigBuilder.setAppId("official");
        statConfigBuilder.setSecret(DeviceUtils.getDeviceId(context));
        statConfigBuilder.setUserId(DeviceUtils.getDeviceId(context));
        statConfigBuilder.setDeviceId(channel);
        // 60 * 1000L is 60000 ms, a one-minute upload interval.
        statConfigBuilder.setUploadInterval(60 * 1000L);
        statConfigBuilder.setServerUrl("http://stat-gateway.example");
        StatConfig config = statConfigBuilder.build();
        // The manager is initialised with this config before the listener is set and before flush
        // and the AppStartupEd event run.
        StatManager.getInstance().init(config);
        StatManager.getInstance().setListener(new StatCallback() {
            @Override
            public void onStat(YmStatBean ymStatBean, String uploadUrl) {
                // Only non-empty uploads are recorded. For 12 uploaded events it tracks
                // upload_ym_stat_success with pcount "12" and the upload URL, logs both, then
                // tracks upload_ym_stat_size with the value 12. Null beans and empty lists are
                // ignored.
                if (ymStatBean != null) {
                    if (ymStatBean.getEventList() != null && !ymStatBean.getEventList().isEmpty()) {
                        int size = ymStatBean.getEventList().size();
                        Map<String, String> extras = new HashMap<>();
                        extras.put("uploadUrl", uploadUrl);
                        extras.put("pcount", String.valueOf(size));
                        AppContext.getInstance().getStatManager().trackEventWithParams("upload_ym_stat_success", extras);
                        Logger.getInstance().log("xmall_log",
                                "PermissionInitChecker onStatUploadSuccess size = " + size + " uploadUrl = " + uploadUrl);
                        Logger.getInstance().log("xmall_log",
                                "PermissionInitChecker onStatUploadSuccess ymStatBean = " + ymStatBean);

                        AppContext.getInstance().getStatManager().trackEventWithValue("upload_ym_stat_size", size);
                    }
                }
            }

            // Upload errors are dropped without logging or tracking.
            @Override
            public void onError(int errorCode, String message) {
            }
        });
        StatManager.getInstance().flush();
        StatManager.getInstance().trackEvent("AppStartupEd");
    }

    /**
     * Each host comes from the config manager and falls back to the value UrlConfig already holds
     * when it is empty. An empty h5Host keeps UrlConfig.h5Host, while a non-empty apiHost replaces
     * the current one. All four hosts go to setHosts in one call.
     */
    private static void initAppConfig() {
        String apiHost = AppContext.getInstance().getConfigManager().getApiHost();
        String h5Host = AppContext.getInstance().getConfigManager().getH5Host();
        String fileHost = AppContext.getInstance().getConfigManager().getFileHost();
        String gatewayHost = AppContext.getInstance().getConfigManager().getGatewayHost();
        UrlConfig.setHosts(TextUtils.isEmpty(apiHost) ? UrlConfig.apiHost : apiHost,
                TextUtils.isEmpty(h5Host) ? UrlConfig.h5Host : h5Host,
                TextUtils.isEmpty(fileHost) ? UrlConfig.fileHost : fileHost,
                TextUtils.isEmpty(gatewayHost) ? UrlConfig.gatewayHost : gatewayHost);

        String apiVersion = AppContext.getInstance().getConfigManager().getApiVersion();
        // The API version changes only when the config manager returns a non-empty string.
        if (!TextUtils.isEmpty(apiVersion)) {
            UrlConfig.setApiVersion(apiVersion);
        }
    }

    /**
     * Mode 0 forces the system WebView on SDK levels above KITKAT. Mode 0 on KITKAT or lower, and
     * mode 1, call initX5Environment with a callback that only logs. Mode 2 forces the system
     * WebView, and any other value does nothing.
     */
    private static void initWebKernel() {
        int useKernel = AppContext.getInstance().getConfigManager().getWebKernelMode();
        switch (useKernel) {
            case 0:
            case 1:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && useKernel == 0) {
                    QbSdk.forceSysWebView();
                } else {
                    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                        @Override
                        public void onViewInitFinished(boolean success) {
                            Logger.getInstance().log("xmall_log",
                                    "AppContext onViewInitFinished success = " + success);
                        }

                        @Override
                        public void onCoreInitFinished() {
                            Logger.getInstance().log("xmall_log", "AppContext onCoreInitFinished ");
                        }
                    };
                    QbSdk.initX5Environment(AppContextHolder.getAppContext(), cb);
                }
                break;
            case 2:
                //强制使用系统内核
                QbSdk.forceSysWebView();
                break;

        }
    }


    /**
     * Receives the outcome of requestPermissions. onPermissionsGranted gets the full result map
     * after the one-time setup. onPermissionDenied gets the first denied key, the name from the
     * helper's own denial call, or an empty string when the result or activity was null.
     */
    public interface PermissionCallback {

        void onPermissionsGranted(Map<String, GrantResult> result);

        void onPermissionDenied(String deniedPermission);

    }
}
