/*
 * Singleton that picks one push channel in init() from the stored or detected ROM code: Xiaomi
 * maps to type 2, Huawei to type 3, and any other ROM to JPush, type 1. It hides the differences
 * between these channels from the upper layers. Channel receivers hand tokens to setToken and
 * messages to onPushMessageReceived. The manager posts both to the registered PushCallback
 * listeners on the main thread, shows the notification itself for types 1 and 3, and records
 * arrival and fetch statistics. showPush handles a tapped notification. init() must run first,
 * because context stays null and pushType stays -1 until then, and most methods return early on a
 * null context.
 */
package com.ym.ecpark.common.push.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.xiaomi.mipush.sdk.h_2;
import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.push.bean.PushMessageBean;
import com.ym.ecpark.common.stat.bean.YmStatMessageExtendsValue;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.PermissionInit;

import app.context.AppContextHolder;
import com.ym.ecpark.common.log.core.Logger;
import app.stat.config.StatManager;
import com.ym.ecpark.logic.base.AppContext;

import d.c.c.a.f_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息推送的管理类
 * <p>
 * 因为不同的消息推送方式有差异，而且token获取以及监听的回调不一样，此管理类用于处理好不同的消息推送方式的差异，上层只监听一次token的变化以及消息
 * 点击事件、消息接收事件的回调即可，内部根据当前使用的消息推送方式判断是否需要自己发送通知
 */
public class PushManager implements d.c.c.a.c_2 {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PushManager instance;
    /**
     * Application context. It is set only by init(), so before that turnOnHwPush,
     * openPushSettings, onPushMessageReceived, resumePush and stopPush all return without doing
     * anything.
     */
    private Context context;
    /**
     * Persists the detected ROM code. It is null until init(), so getSystemCode returns 0 before
     * then.
     */
    private PushSettings settings;
    //记录当前的消息推送方式
    private int pushType = -1;
    /**
     * Registered callbacks. The list's own monitor guards both addListener and each main-thread
     * iteration.
     */
    private List<PushCallback> listeners;
    /**
     * Last value passed to setToken, which may be null or empty. getToken2 returns it as is.
     */
    private String token;
    /**
     * Set once resumePush has turned Huawei push on, so repeated resumes do not register again and
     * stopPush turns it off only once.
     */
    private boolean hwPushEnabled = false;
    /**
     * Bound to the main looper. Every listener callback is posted through it, so receivers may
     * deliver from any thread.
     */
    private Handler handler;

    private PushManager() {
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each building a manager.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开华为消息推送的服务
     */
    private void turnOnHwPush() {
        // Skipped before init(), because HmsMessaging needs a context.
        if (context == null) {
            return;
        }
        //打开华为消息推送的服务之后注册监听，并获取token
        HmsMessaging.getInstance(context).turnOnPush().a(this);
        // The token request starts right away and does not wait for onComplete to report whether
        // turning push on succeeded.
        fetchHwPushToken();
    }

    private void fetchHwPushToken() {
        // The token request runs inside a Runnable handed to TaskHelper. Only ApiException is
        // caught and logged, so a failed fetch leaves the stored token unchanged.
        TaskHelper.execute(1, new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = d.c.b.b.a.a(context).b("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    Logger.getInstance().debug("xmall_push", "MainActivity getHwPushToken token = " + token + " appId = " + appId);
                    Logger.getInstance().log("xmall_push", "MainActivity getHwPushToken token = " + token + " appId = " + appId);
                    // An empty token is ignored, so listeners only hear of a usable Huawei token,
                    // recorded with pushType 3.
                    if (!TextUtils.isEmpty(token)) {
                        PushManager.getInstance().setToken(3, token);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    Logger.getInstance().debug("xmall_push", "MainActivity getHwPushToken e = " + e);
                    Logger.getInstance().log("xmall_push", "MainActivity getHwPushToken e = " + e);
                }
            }
        });
    }

    /**
     * Debug mode is switched on every time. init() calls this only for ROMs that are neither
     * Xiaomi nor Huawei.
     */
    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
    }

    /**
     * Drops a null bean, then posts one main-thread task that hands the message to every listener
     * registered at the moment the task runs.
     */
    private void dispatchPushClicked(final int type, final PushMessageBean bean) {
        if (bean == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Holding the listeners lock while iterating stops addListener from changing the
                // list during the loop.
                synchronized (listeners) {
                    for (PushCallback callback : listeners) {
                        callback.onMessageReceived(type, bean);
                    }
                }
            }
        });
    }

    /**
     * The same main-thread fan-out as dispatchPushClicked. onPushMessageReceived calls it for each
     * arriving message.
     */
    private void dispatchPushReceived(final int type, final PushMessageBean bean) {
        if (bean == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (PushCallback callback : listeners) {
                        callback.onNotificationClicked(type, bean);
                    }
                }
            }
        });
    }

    /**
     * 上报消息到达
     */
    public static void reportPushReceived(int pushType, PushMessageBean bean) {
        if (bean == null) {
            return;
        }
        // Maps the channel type to its event id. Any other value, such as -1 before init(), leaves
        // the id null and the report is skipped.
        String pushEventId = null;
        if (pushType == 1) {
            //极光推送
            pushEventId = "jpush_received_push";
        } else if (pushType == 2) {
            //小米推送
            pushEventId = "mipush_received_push";
        } else if (pushType == 3) {
            //华为推送
            pushEventId = "hwpush_received_push";
        }
        if (TextUtils.isEmpty(pushEventId)) {
            return;
        }
        // Any exception from building or sending the event is swallowed, so a statistics failure
        // does not interrupt message handling.
        try {
            Map<String, String> paramsMap = new HashMap<>();
            String businessId = bean.getBusinessId();
            // businessId is added only when non-empty, so the event may be sent with an empty map.
            if (!TextUtils.isEmpty(businessId)) {
                paramsMap.put("businessId", businessId);
            }
            AppContext.getInstance().getStatManager().trackEventWithParams(pushEventId, paramsMap);
        } catch (Exception e) {

        }
    }

    /**
     * 上报消息点击
     */
    public static void reportPushClick(int pushType, PushMessageBean bean) {
        if (bean == null) {
            return;
        }
        // If statistics are not initialised yet, they are set up first. The click always goes
        // through recordEvent, unlike reportPushGet, which switches to recordImmediate.
        if (!StatManager.getInstance().isInitialized()) {
            PermissionInit.initStatistics();
        }
        // msgType is turned into a string for bizType, and bizArgs becomes detailId. For an
        // unknown pushType the platform field stays unset.
        YmStatMessageExtendsValue ymStatMessageExtendsValue = new YmStatMessageExtendsValue();
        ymStatMessageExtendsValue.setMsgId(bean.getMsgId());
        ymStatMessageExtendsValue.setSource("notification");
        ymStatMessageExtendsValue.setBusinessId(bean.getBusinessId());
        ymStatMessageExtendsValue.setBizType(String.valueOf(bean.getMsgType()));
        ymStatMessageExtendsValue.setDetailId(bean.getBizArgs());
        //极光推送
        if (pushType == 1) {
            ymStatMessageExtendsValue.setPushPlatform("JPush");
        } else if (pushType == 2) {
            //小米推送
            ymStatMessageExtendsValue.setPushPlatform("Xiaomi");
        } else if (pushType == 3) {
            //华为推送
            ymStatMessageExtendsValue.setPushPlatform("Huawei");
        }
        // The filled value object is flattened by JsonUtils into the string map that the event
        // carries.
        Map<String, String> ymStatMessageExtendsValueMap = JsonUtils.objectToStringMap(ymStatMessageExtendsValue, YmStatMessageExtendsValue.class);


        StatManager.getInstance().recordEvent(
                "400120006",
                "message",
                "PushClick",
                ymStatMessageExtendsValueMap);
    }

    /**
     * 上报消息获取
     */
    public static void reportPushGet(int pushType, PushMessageBean bean) {
        if (bean == null) {
            return;
        }

        // Builds the same payload as reportPushClick, except that detailId is set only when
        // bizArgs is non-null.
        YmStatMessageExtendsValue ymStatMessageExtendsValue = new YmStatMessageExtendsValue();
        ymStatMessageExtendsValue.setMsgId(bean.getMsgId());
        ymStatMessageExtendsValue.setSource("notification");
        ymStatMessageExtendsValue.setBusinessId(bean.getBusinessId());
        ymStatMessageExtendsValue.setBizType(String.valueOf(bean.getMsgType()));
        //极光推送
        if (pushType == 1) {
            ymStatMessageExtendsValue.setPushPlatform("JPush");
        } else if (pushType == 2) {
            //小米推送
            ymStatMessageExtendsValue.setPushPlatform("Xiaomi");
        } else if (pushType == 3) {
            //华为推送
            ymStatMessageExtendsValue.setPushPlatform("Huawei");
        }

        if (bean != null && bean.getBizArgs() != null) {
            ymStatMessageExtendsValue.setDetailId(bean.getBizArgs());
        }
        Map<String, String> ymStatMessageExtendsValueMap = JsonUtils.objectToStringMap(ymStatMessageExtendsValue, YmStatMessageExtendsValue.class);
        // If statistics were already initialised, the event is queued with recordEvent. Otherwise
        // statistics are initialised and the event is sent with recordImmediate.
        if (StatManager.getInstance().isInitialized()) {
            StatManager.getInstance().recordEvent(
                    "400120005",
                    "message",
                    "PushGet",
                    ymStatMessageExtendsValueMap);
        } else {
            PermissionInit.initStatistics();
            StatManager.getInstance().recordImmediate(
                    "400120005",
                    "message",
                    "PushGet",
                    ymStatMessageExtendsValueMap);
        }

    }

    /**
     * Ignores null, and ignores a listener already present by equals. Registration is guarded by
     * the same lock that the dispatch loops hold.
     */
    public void addListener(PushCallback listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Does nothing before init(). It branches on pushType, so while pushType is still -1 the
     * non-Xiaomi path runs and PushNotifier.cancelAll is called.
     */
    public void openPushSettings() {
        if (context == null) {
            return;
        }
        if (pushType == 2) {
            //小米推送单独处理
            h_2.n(context);
        } else {
            PushNotifier.cancelAll(context);
        }
    }

    /**
     * Returns 0 before init(). After init() it is the stored or freshly detected ROM code.
     */
    public int getSystemCode() {
        if (settings == null) {
            return 0;
        }
        return settings.getSystemCode();
    }

    public String getToken2() {
        return token;
    }

    /**
     * Prefers the ROM code stored by an earlier launch and falls back to SystemUtil.getRomCode(),
     * saving any non-zero result so later launches skip detection. Example: on the first launch on
     * a Huawei device the stored value is 0, detection returns ROM_HUAWEI, that code is saved, and
     * pushType becomes 3.
     */
    public void init() {
        context = AppContextHolder.getAppContext();
        settings = new PushSettings();
        int romCode = settings.getSystemCode();
        if (romCode == 0) {
            romCode = SystemUtil.getRomCode();
        }
        if (romCode != 0) {
            settings.setSystemCode(romCode);
        }
        // Only the JPush branch initialises an SDK here. Xiaomi and Huawei push are started later
        // by resumePush.
        if (romCode == SystemUtil.ROM_XIAOMI) {
            //记录为小米消息推送
            pushType = 2;
        } else if (romCode == SystemUtil.ROM_HUAWEI) {
            //记录为华为消息推送
            pushType = 3;
        } else {
            //初始化极光推送的配置
            initJPush();
            //记录为极光推送
            pushType = 1;
        }
    }

    /**
     * Completion listener registered in turnOnHwPush. It only logs: a success line when task.h()
     * is true, otherwise the message of task.d() when that is non-null. hwPushEnabled is not
     * changed here.
     */
    @Override
    public void onComplete(f_2 task) {
        if (task == null) {
            return;
        }
        if (task.h()) {
            Logger.getInstance().debug("xmall_push", "MainActivity turnOnPush success ");
            Logger.getInstance().log("xmall_push", "MainActivity turnOnPush success ");
        } else {
            if (task.d() != null) {
                Logger.getInstance().debug("xmall_push", "MainActivity turnOnPush e = " + task.d().getMessage());
                Logger.getInstance().log("xmall_push", "MainActivity turnOnPush e = " + task.d().getMessage());
            }
        }
    }

    /**
     * Does nothing for a null bean. When MainActivity exists, its task is brought forward and
     * listeners are told. Otherwise MainActivity is started with the non-empty URI, param and
     * title as extras. The click is reported on both paths.
     */
    public void showPush(final Context context, int pushType, PushMessageBean pushMessageBean) {
        if (pushMessageBean == null) {
            return;
        }
        if (AppContextHolder.hasMainActivity()) {
            // Uses the context passed in rather than the stored one, so this path does not depend
            // on init(). AppContextHolder.getActivity() must be non-null whenever
            // hasMainActivity() is true.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(AppContextHolder.getActivity().getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            //消息点击通知
            dispatchPushClicked(pushType, pushMessageBean);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            if (!TextUtils.isEmpty(pushMessageBean.getIntentUri())) {
                intent.putExtra("intent_url", pushMessageBean.getIntentUri());
            }
            if (!TextUtils.isEmpty(pushMessageBean.getIntentParam())) {
                intent.putExtra("param", pushMessageBean.getIntentParam());
            }
            if (!TextUtils.isEmpty(pushMessageBean.getTitle())) {
                intent.putExtra("title", pushMessageBean.getTitle());
            }
            // Starting an activity from a non-activity context, such as a receiver, requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        reportPushClick(pushType, pushMessageBean);
    }

    public void onPushMessageReceived(final int pushType, final PushMessageBean pushMessageBean) {
        // Dropped before init(), because showing the notification needs the stored context.
        if (pushMessageBean == null || context == null) {
            return;
        }
        //华为推送和极光推送自己手动发送通知
        if (pushType == 3 || pushType == 1) {
            PushNotifier.showNotification(context, pushMessageBean, pushType);
        }
        Logger.getInstance().log("xmall_push", "PushManager onReceiverPushMessage pushType = " + pushType + " pushMessageBean = " + pushMessageBean);
        //消息回调
        dispatchPushReceived(pushType, pushMessageBean);
        //消息达到上报
        reportPushReceived(pushType, pushMessageBean);
        //消息获取上报
        reportPushGet(pushType, pushMessageBean);
    }

    public void setToken(int pushType, final String token) {
        // pushType and token are overwritten even when the token is empty, so an empty call clears
        // what getToken2 returns. Only a non-empty token reaches listeners.
        this.pushType = pushType;
        this.token = token;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Logger.getInstance().debug("xmall_push", "PushManager setToken token = " + token + " pushType = " + pushType);
        Logger.getInstance().log("xmall_push", "PushManager setToken token = " + token + " pushType = " + pushType);
        //通知监听者新的token
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (PushCallback callback : listeners) {
                        // Reads the fields when the task runs, not the arguments. If setToken runs
                        // twice before the first post executes, both posts deliver the latest
                        // pair.
                        callback.onTokenReceived(PushManager.this.pushType, PushManager.this.token);
                    }
                }
            }
        });
    }

    /**
     * 恢复推送
     */
    public void resumePush() {
        if (context == null) {
            return;
        }
        // For JPush, a registration ID that has already been assigned is republished as the token
        // before push resumes.
        if (pushType == 1) {
            String token = JPushInterface.getRegistrationID(context);
            if (!TextUtils.isEmpty(token)) {
                setToken(1, token);
            }
            JPushInterface.resumePush(context);
        } else if (pushType == 3) {
            // Stops repeated resumes from turning Huawei push on and requesting a token again. The
            // flag is set right after the request, not when onComplete reports success.
            if (hwPushEnabled) {
                return;
            }
            turnOnHwPush();
            hwPushEnabled = true;
        } else if (pushType == 2) {
            h_2.I(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }
    }

    /**
     * 暂停推送
     */
    public void stopPush() {
        if (context == null) {
            return;
        }
        if (pushType == 1) {
            JPushInterface.stopPush(context);
        } else if (pushType == 3) {
            // Huawei push is turned off only if resumePush turned it on. Clearing the flag lets
            // the next resumePush turn it on again.
            if (hwPushEnabled) {
                HmsMessaging.getInstance(AppContextHolder.getAppContext()).turnOffPush();
                hwPushEnabled = false;
            }
        } else if (pushType == 2) {
            h_2.i0(context);
        }

    }
}
