/*
 * Sets up the application process. MultiDex is installed while the base context is attached,
 * before onCreate runs. onCreate stores the application in AppContextHolder and starts crash
 * reporting in every process. The rest of the setup runs only in the main process, in a fixed
 * order: aspect-ratio metadata, the image loader, the feature switch, Logger, statistics, the
 * optional proxy, the X5 web core and chat. On low memory only the image loader's memory cache is
 * cleared.
 */
package com.ym.ecpark.xmall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.baidu.mobstat.StatService;
import com.albetor.sdk.proxy.Proxy;
import com.tencent.smtt.sdk.QbSdk;
import com.ym.ecpark.common.crash.CrashReporter;
import com.ym.ecpark.common.log.core.LogConfig;
import com.ym.ecpark.common.log.core.Logger;
import app.context.AppContextHolder;
import com.ym.ecpark.common.chat.ChatHelper;
import app.stat.config.StatConfig;
import app.stat.config.StatManager;
import com.ym.ecpark.common.stat.util.CollectorConfig;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.DeprecatedUtils;
import com.ym.ecpark.common.utils.SystemUtil;
import com.yyz.hover.ImageLoader;

import com.ym.ecpark.logic.config.FeatureSwitch;

public class AppContext extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DeprecatedUtils.doNothing("xmall_log", "AppContext onCreate ");
        // Runs after super.onCreate, so the framework has finished its own application setup
        // before any component starts.
        initComponents();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, rather than in onCreate, lets classes from secondary dex files load
        // before onCreate and initComponents touch them.
        MultiDex.install(this);
    }

    /**
     * 设置 android.max_aspect 元数据为 2.1
     */
    public void setMaxAspectRatio() {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed. applicationInfo stays null, so the check below turns
            // the failure into an IllegalArgumentException that leaves onCreate.
            e.printStackTrace();
        }
        if (null == applicationInfo) {
            throw new IllegalArgumentException(" get application info = null, has no meta data! ");
        }
        // Writes the entry into the metaData bundle of the ApplicationInfo returned by the
        // PackageManager call above.
        applicationInfo.metaData.putString("android.max_aspect", "2.1");
    }

    private void initComponents() {

        // Must come first: the holder is read elsewhere, for example by AdPagerAdapter through
        // AppContextHolder.getAppContext().
        initFramework();

        CrashReporter.getInstance().init();

        // 非主进程，不初始以下组件
        if (!SystemUtil.isMainProcess(getApplicationContext())) {
            return;
        }

        setMaxAspectRatio();

        // 图片加载库
        ImageLoader.getInstance().init(this);

        ImageLoader.getInstance().setTimeout(5_000);
        FeatureSwitch.setEnabled(false);

        // Must run before startMaaProxy and initX5, because both log through Logger and this call
        // initializes it.
        initMaaConfig();
        reservedHookOne();

        initStats();

        startMaaProxy();

        initX5();

        reservedHookTwo();
        ChatHelper.initChat(this);
    }


    private void initFramework() {
        AppContextHolder.init(this);
    }

    private void initStats() {
        StatService.autoTrace(this);
        com.ym.ecpark.logic.base.AppContext.getInstance().getStatManager();
        // 设置统计采集地址
        CollectorConfig.collectorUrl = "https://collector-api.example/gw-collector";
        String initiatorId = com.ym.ecpark.logic.base.AppContext.getInstance().getUserManager().getUserIdString();
        // The config must be built and passed to init before flush and trackEvent are called. The
        // startup event is recorded last.
        StatConfig statConfig = new StatConfig.StatConfigBuilder(this)
                .setReportMode(8)
                .setAppId("official")
                .setSecret(DeviceUtils.getDeviceId(this))
                .setUserId(DeviceUtils.getDeviceId(this))
                .setDeviceId(initiatorId)
                .build();

        //数据统计设置
        StatManager.getInstance().init(statConfig);
        //接口 通知启动
        StatManager.getInstance().flush();
        //app启动事件
        StatManager.getInstance().trackEvent("AppStartupEd");
    }

    private void startMaaProxy() {
        boolean isMaaEnable = com.ym.ecpark.logic.base.AppContext.getInstance().getConfigManager().isMaaEnabled();
        Logger.getInstance().log("xmall_log", "AppContext initMaa isMaaEnable = " + isMaaEnable);
        // The proxy starts only when the config manager reports it enabled. The flag is logged in
        // both cases.
        if (isMaaEnable) {
            Proxy.start(this);
        }
    }

    private void initX5() {
        QbSdk.PreInitCallback initCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean success) {
                Logger.getInstance().log("xmall_log", "AppContext onViewInitFinished success = " + success);
            }

            @Override
            public void onCoreInitFinished() {
                Logger.getInstance().log("xmall_log", "AppContext onCoreInitFinished ");
            }
        };
        // The callback only logs the outcome, so a failed view init, reported as success == false,
        // does not stop startup.
        QbSdk.initX5Environment(getApplicationContext(), initCallback);

    }


    private void initMaaConfig() {
        // 日志配置
        String initiatorId = com.ym.ecpark.logic.base.AppContext.getInstance().getUserManager().getUserIdString();
        // The user id string comes from the user manager, as in initStats. Console and file output
        // are both turned on.
        final LogConfig.LogConfigBuilder builder = new LogConfig.LogConfigBuilder(getApplicationContext())
                .setName("releasemaa").setMaxSize(Integer.MAX_VALUE).setMaxCount(Integer.MAX_VALUE)
                .setConsoleEnabled(true).setFileEnabled(true).setUserId(initiatorId).setLevel(4);
        Logger.getInstance().init(builder.build());
    }

    /**
     * 空的初始化钩子
     */
    private void reservedHookOne() {
    }

    /**
     * 空的初始化钩子
     */
    private void reservedHookTwo() {
    }

}
