/*
 * Records analytics events in a local database cache and uploads them in batches to a collector
 * endpoint. start creates a worker HandlerThread and builds the fixed environment data once. It
 * must run before track, trackImmediately, flushCache or clearUploaded do anything. track and
 * flushCache post work to the worker handler: events become cache beans, and on a flush the
 * unuploaded rows are read back, rebuilt as items, wrapped with the environment, serialized,
 * compressed and posted. UploadCallback and UploadSuccessRunnable handle the response, and results
 * reach listeners on the main thread through notifySuccess or notifyFailure.
 */
package app.stat.config;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.ecpark.common.stat.bean.StatItemCacheBean;
import com.ym.ecpark.common.stat.bean.YmEnvironmentFixedBean;
import com.ym.ecpark.common.stat.bean.YmStatBean;
import com.ym.ecpark.common.stat.bean.YmStatCityInfo;
import com.ym.ecpark.common.stat.bean.YmStatItem;
import com.ym.ecpark.common.stat.bean.YmTargetAlterableParams;

import app.stat.db.StatDbManager;

import app.stat.util.CarrierUtil;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.common.stat.util.HttpPoster;
import com.ym.ecpark.common.utils.CharsetUtils;
import com.ym.ecpark.common.stat.util.JsonUtils;
import com.ym.ecpark.common.stat.util.LocationHelper;
import app.stat.util.NetworkMonitor;
import com.ym.ecpark.common.stat.util.GzipCompressor;
import com.ym.ecpark.common.stat.util.Logger;
import com.ym.ecpark.common.helper.TaskHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is touched from the thread that calls start or track, the worker thread, the main
 * thread and HTTP callbacks. workHandler is package-visible so UploadCallback can post follow-up
 * work onto the worker.
 */
public class StatImpl {

    /** 最后一次 flush 时间戳，用于判断是否到达上报间隔 */
    private long lastFlushTime = 0;

    /** 主线程 Handler，用于回调 StatCallback */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 固定环境参数，初始化后缓存复用 */
    private YmEnvironmentFixedBean environmentBean;

    /** 工作子线程的 Looper HandlerThread */
    private HandlerThread workThread;

    /** 工作 Handler，所有核心业务逻辑在此线程执行 */
    Handler workHandler;

    /**
     * Listeners that get every upload result in addition to the per-call callback. notifySuccess
     * and notifyFailure iterate over a copy of it.
     */
    private List<StatCallback> callbacks = new ArrayList<>();

    /** 标记 start 是否已调用 */
    private boolean started = false;

    /** start 调用时间戳，用于计算 elapsedTime */
    private long startTime;

    /** 缓存的城市信息，从 requestCityCode() 异步填充 */
    private YmStatCityInfo cityInfo;

    /**
     * Package-private, so only code in this package can create an instance; nothing is set up
     * until start.
     */
    StatImpl() {
    }

    /**
     * 初始化 SDK：启动定位追踪、构建固定环境参数、记录启动时间、请求城市信息
     */
    private void init() {
        // 1. 启动定位追踪，后续上报时复用当前位置
        LocationHelper.getInstance().requestLocation();
        // 2. 一次性构建固定环境参数，后续上报直接复用
        environmentBean = buildEnvironment();
        // 3. 记录启动时间戳，用于计算 elapsedTime
        startTime = System.currentTimeMillis();
        // 4. 请求城市位置信息，用于填充 YmStatCityInfo
        requestCityCode();
    }

    /**
     * Set only at the end of start. Until then track, flushCache and clearUploaded return without
     * doing anything.
     */
    private boolean isStarted() {
        return started;
    }

    /**
     * Delivers a failure on the main thread, first to the per-call callback if there is one, then
     * to each registered listener. The listener list is copied first, so a listener that calls
     * addCallback during delivery does not break the loop.
     */
    final void notifyFailure(final int code, final String message, final StatCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, message);
                }
                List<StatCallback> callbacks = new ArrayList<>();
                callbacks.addAll(StatImpl.this.callbacks);
                for (StatCallback c : callbacks) {
                    c.onError(code, message);
                }
            }
        });
    }

    /**
     * Uses the same delivery order as notifyFailure, but an exception thrown by any receiver is
     * swallowed, which also skips the listeners after it. bean is null when flushCache found
     * nothing to upload.
     */
    final void notifySuccess(final YmStatBean bean, final String uploadUrl, final StatCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onStat(bean, uploadUrl);
                    }
                    List<StatCallback> callbacks = new ArrayList<>();
                    callbacks.addAll(StatImpl.this.callbacks);
                    for (StatCallback c : callbacks) {
                        if (c != null) {
                            c.onStat(bean, uploadUrl);
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * 组装缓存的埋点数据并上传到服务器，上传成功后删除本地缓存
     */
    private void uploadCachedItems(List<StatItemCacheBean> cachedItems, final StatCallback callback) {

        // Called on the worker thread from flushCache. Each early return below ends the flush
        // without calling callback or any listener, so a caller waiting for a result gets none.
        if (cachedItems == null || cachedItems.isEmpty()) {
            return;
        }

        // Conversion skips null rows, so a list of only null beans gives an empty list and stops
        // here.
        List<YmStatItem> items = toStatItems(cachedItems);

        if (items == null || items.isEmpty()) {
            return;
        }

        final StatConfig config = StatManager.getInstance().getConfig();

        if (config == null) {
            return;
        }

        // Null when building, serializing, compressing or wrapping fails.
        String strParams = serializeUploadData(items);

        if (TextUtils.isEmpty(strParams)) {
            return;
        }

        // Same address that getUploadUrl builds. It is handed to UploadCallback so the success
        // notification can report it.
        String uploadUrl = config.getServerUrl() + "/gw-collector";
        Logger.info("YmStatImpl uploadUrl = " + uploadUrl);
        // HttpPoster completes asynchronously. UploadCallback keeps both the original cache beans
        // and the converted items, so the success path can write the beans back and rebuild the
        // bean for listeners.
        HttpPoster.postJson(uploadUrl, strParams, new UploadCallback(this, callback, cachedItems, items, uploadUrl));
    }


    /**
     * 单条缓存埋点：将 StatItem 先转换为 StatItemCacheBean，然后插入数据库
     * 转换逻辑由 toCacheBean 统一处理
     */
    private void cacheItem(YmStatItem item) {

        if (item == null) {
            return;
        }

        Logger.info("YmStatImpl cacheItem item = " + item);

        StatItemCacheBean cacheBean = toCacheBean(item);

        if (cacheBean == null) {
            return;
        }

        // The new row carries uploaded 0, and the next flushCache queries unuploaded rows to send.
        StatDbManager.getInstance().getCacheManager().saveBean(cacheBean);
    }

    /**
     * 根据剩余时间决定是否 flush：下次 flush 时间已到则触发 flush 并更新时间戳
     */
    private void flushIfIntervalElapsed() {
        // Runs on the worker thread after each track call. Example: with an interval of 30,000 ms
        // and lastFlushTime 100,000, a track at 125,000 does nothing and one at 131,000 flushes.
        StatConfig config = StatManager.getInstance().getConfig();
        if (config == null || config.getContext() == null) {
            return;
        }
        long flushInterval = config.getUploadInterval();
        long now = System.currentTimeMillis();
        if (now - lastFlushTime > flushInterval) {
            // flush only posts another task to the worker, so the upload runs after this task
            // ends. lastFlushTime is set to the request time whether or not the upload later
            // succeeds.
            flush();
            lastFlushTime = now;
        }
    }

    /**
     * 将 StatItem 转换为 StatItemCacheBean（用于缓存）
     */
    private StatItemCacheBean toCacheBean(YmStatItem item) {
        if (item == null) {
            return null;
        }

        // Each call gets a fresh UUID, so tracking the same event twice stores two rows.
        StatItemCacheBean cacheBean = new StatItemCacheBean();
        cacheBean.setId(CharsetUtils.generateUuid());
        cacheBean.setTargetId(item.getTargetId());
        cacheBean.setTargetType(item.getTargetType());
        cacheBean.setAction(item.getAction());

        // 对象序列化
        YmTargetAlterableParams alterableParams = item.getAlterableParams();
        if (alterableParams != null) {
            // Nested values are stored as JSON text. An empty result leaves the field unset, and
            // toStatItem then reads it as absent.
            String targetAlterableParams = JsonUtils.toJson(alterableParams, YmTargetAlterableParams.class);
            if (!TextUtils.isEmpty(targetAlterableParams)) {
                cacheBean.setTargetAlterableParams(targetAlterableParams);
            }
        }

        // Map 序列化
        Map<String, String> extra = item.getExtra();
        if (extra != null) {
            String strExtra = JsonUtils.mapToJson(extra);
            if (!TextUtils.isEmpty(strExtra)) {
                cacheBean.setExtra(strExtra);
            }
        }

        cacheBean.setUploaded(0);

        long time = System.currentTimeMillis();

        // Creation and update time are equal when the row is inserted.
        cacheBean.setCreateTime(time);
        cacheBean.setUpdateTime(time);

        Logger.info("YmStatImpl convertToCacheBean cacheBean = " + cacheBean);
        return cacheBean;
    }

    /**
     * Reverses toCacheBean for upload. Only targetId, targetType, action and the two JSON fields
     * are restored; the row id, uploaded flag and timestamps stay in the cache bean. JSON that
     * parses to null leaves that field unset instead of dropping the item.
     */
    private YmStatItem toStatItem(StatItemCacheBean cacheBean) {

        if (cacheBean == null) {
            return null;
        }

        YmStatItem statItem = new YmStatItem();
        statItem.setTargetId(cacheBean.getTargetId());
        statItem.setTargetType(cacheBean.getTargetType());
        statItem.setAction(cacheBean.getAction());

        String targetAlterableParams = cacheBean.getTargetAlterableParams();
        if (!TextUtils.isEmpty(targetAlterableParams)) {
            YmTargetAlterableParams alterableParams = JsonUtils.fromJson(targetAlterableParams, YmTargetAlterableParams.class);
            if (alterableParams != null) {
                statItem.setAlterableParams(alterableParams);
            }
        }

        String extra = cacheBean.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            Map<String, String> extraMap = JsonUtils.jsonToMap(extra);
            if (extraMap != null) {
                statItem.setExtra(extraMap);
            }
        }
        Logger.info("YmStatImpl convertToStatItem statItem = " + statItem);
        return statItem;

    }

    /**
     * 将缓存的 StatItemCacheBean 列表转换为 StatItem 列表（用于上报）
     */
    private List<YmStatItem> toStatItems(List<StatItemCacheBean> cachedBeans) {
        // Returns null only for a null list. Otherwise it gives one item per non-null bean, in the
        // same order.
        if (cachedBeans == null) {
            return null;
        }

        // The loop iterates over a copy, so it does not read the caller's list directly.
        List<StatItemCacheBean> items = new ArrayList<>();
        items.addAll(cachedBeans);


        List<YmStatItem> statItemList = new ArrayList<>();
        for (StatItemCacheBean statItemCacheBean : items) {
            YmStatItem convertToStatItem = toStatItem(statItemCacheBean);

            if (convertToStatItem == null) {
                continue;
            }

            statItemList.add(convertToStatItem);
        }

        return statItemList;
    }

    /**
     * 构建固定环境参数（设备信息、运营商等），初始化后缓存复用
     * 仅需构建一次，后续所有上报直接复用
     */
    private YmEnvironmentFixedBean buildEnvironment() {

        // Called once from init, on the thread that calls start. Returns null when there is no
        // config or context.
        StatConfig config = StatManager.getInstance().getConfig();
        if (config == null || config.getContext() == null) {
            return null;
        }
        Context context = config.getContext();
        YmEnvironmentFixedBean bean = new YmEnvironmentFixedBean();


        bean.setAppId(config.getReportMode());
        bean.setVersion(SystemUtil.getVersionName(context));
        bean.setChannel(config.getAppId());
        bean.setBrand(DeviceUtils.getBrand());
        bean.setDeviceId(config.getSecret());
        bean.setImei(config.getUserId());
        bean.setMac(DeviceUtils.getMacAddress(context));
        bean.setModel(SystemUtil.getDeviceModel());
        bean.setScreenWidth(DisplayUtils.getScreenWidth(context));
        bean.setScreenHeight(DisplayUtils.getScreenHeight(context));
        bean.setIsp(CarrierUtil.getCarrier(context));
        bean.setPlatform(1);
        // Country and language come from the default locale at the moment init runs and are not
        // refreshed later.
        Locale locale = Locale.getDefault();
        if (locale != null) {
            bean.setCountry(locale.getCountry());
            bean.setLanguage(locale.getLanguage());
        }
        bean.setOsVersion(SystemUtil.getOsVersion());
        return bean;
    }

    /**
     * 构建 YmStatBean：将固定环境信息和事件列表组装成完整的上报对象
     *
     * @param items 待上报的事件列表
     * @return YmStatBean，包含 environment 和 eventList 两个字段
     */
    final YmStatBean buildStatBean(List<YmStatItem> items) {
        // Null or empty input returns null, which serializeUploadData treats as failure. The
        // environment is the single bean built in init and shared by every upload.
        if (items == null || items.isEmpty()) {
            return null;
        }
        YmStatBean bean = new YmStatBean();
        bean.setEventList(items);
        bean.setEnvironmentFixedBean(environmentBean);
        return bean;
    }

    /**
     * 构建单个 YmStatItem：组装 targetId、targetType、action、alterableParams、extra
     *
     * @param targetId   目标ID
     * @param targetType 目标类型（如页面名、按钮名等）
     * @param action     行为类型（如点击、曝光等）
     * @param extra      扩展字段，自定义键值对
     * @return YmStatItem
     */
    private YmStatItem buildItem(String targetId, String targetType, String action,
                                 Map<String, String> extra) {
        // The alterable parameters are built when this method runs: on the worker for track, and
        // on the caller's thread for trackImmediately. Their createTime and network type reflect
        // that moment.
        YmStatItem item = new YmStatItem();
        item.setTargetId(targetId);
        item.setTargetType(targetType);
        item.setAction(action);
        item.setAlterableParams(buildAlterableParams(action, targetType));
        item.setExtra(extra);
        return item;
    }

    /**
     * 组装完整的上传数据：构建 YmStatBean → 序列化 → 编码 → 组装 JSON
     *
     * @param items 待上报的事件列表
     * @return 最终上传字符串，失败返回 null
     */
    private String serializeUploadData(List<YmStatItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        YmStatBean bean = buildStatBean(items);
        if (bean == null) {
            return null;
        }

        // The steps run in order: JSON of the bean, then compression of that text, then a JSON
        // object whose only key is params. An empty result at any step gives null.
        String strParams = JsonUtils.toJson(bean, YmStatBean.class);
        if (TextUtils.isEmpty(strParams)) {
            return null;
        }
        Logger.info("YmStatImpl generalUploadData strParams = " + strParams);

        strParams = GzipCompressor.compress(strParams);

        if (TextUtils.isEmpty(strParams)) {
            return null;
        }

        // The returned body has the shape {"params":"<compressed text>"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("params", strParams);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject.toString();
    }

    /**
     * Returns null only when no config is set. flushCache uses it for the success notification
     * when the cache is empty.
     */
    private String getUploadUrl() {
        StatConfig config = StatManager.getInstance().getConfig();
        if (config == null) {
            return null;
        }

        String uploadUrl = config.getServerUrl() + "/gw-collector";
        return uploadUrl;
    }

    /**
     * 根据城市、省份名称请求地区编号
     */
    public void requestCityCode() {
        // Called from init during start. Nothing is requested when config or context is missing,
        // or when both config values used as city and province names are empty.
        final StatConfig config = StatManager.getInstance().getConfig();
        if (config == null || config.getContext() == null) {
            return;
        }

        if (TextUtils.isEmpty(config.getAppVersion()) && TextUtils.isEmpty(config.getSessionId())) {
            return;
        }

        // The field is replaced synchronously with the names, so buildAlterableParams can send the
        // names while the codes are still null.
        cityInfo = new YmStatCityInfo();
        cityInfo.setCityName(config.getAppVersion());
        cityInfo.setProvinceName(config.getSessionId());

        TaskHelper.execute(1, new Runnable() {
            @Override
            public void run() {
                String url = config.getServerUrl() + "/region/codes";
                // A separate local object is serialized as the request body; the field is only
                // updated from the response.
                YmStatCityInfo cityInfo = new YmStatCityInfo();
                cityInfo.setProvinceName(config.getSessionId());
                cityInfo.setCityName(config.getAppVersion());
                String params = JsonUtils.toJson(cityInfo, YmStatCityInfo.class);
                Callback callback = new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.error("YmStatImpl requestAreaCode onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String strResponse = response.body().string();
                        Logger.info("YmStatImpl requestAreaCode onResponse strResponse = " + strResponse);
                        int code = JsonUtils.getInt(strResponse, "code");
                        // When the response JSON has code 200, the codes inside data are written
                        // into whatever object the cityInfo field holds at that moment. Failures
                        // and other codes are only logged, so events keep carrying null codes.
                        if (code == 200) {
                            String strData = JsonUtils.getString(strResponse, "data");
                            String provinceCode = JsonUtils.getString(strData, "provinceCode");
                            String cityCode = JsonUtils.getString(strData, "cityCode");
                            StatImpl.this.cityInfo.setCityCode(cityCode);
                            StatImpl.this.cityInfo.setProvinceCode(provinceCode);
                        }
                    }
                };
                HttpPoster.postJson(url, params, callback);
            }
        });
    }

    /**
     * 启动方法：初始化 HandlerThread、Handler，初始化定位、网络、时间等基础数据
     * 必须在 track() 之前调用
     */
    public void start() {
        // 启动工作线程，执行初始化逻辑
        if (workHandler == null || workThread == null) {
            // Double-checked creation under the class lock stops concurrent first calls from
            // starting two worker threads. init runs on the calling thread, not on the worker.
            synchronized (StatImpl.class) {
                if (workHandler == null || workThread == null) {
                    workThread = new HandlerThread("statThread");
                    workThread.start();
                    workHandler = new Handler(workThread.getLooper());

                    init();
                }
            }
        }

        // This runs on every call to start, not just the first.
        NetworkMonitor.getInstance().start();

        // Set last, so calls that arrive while init is still running are dropped by the isStarted
        // checks.
        started = true;
    }

    /**
     * 手动触发立即上报，绕过时间间隔限制
     */
    public void flush() {
        // Same as flushCache with no per-call callback; the results still reach registered
        // listeners.
        flushCache(null);
    }

    /**
     * 手动触发立即上报，绕过时间间隔限制
     *
     * @param callback 上传回调，可为 null
     */
    public void flushCache(final StatCallback callback) {

        // Before start, this returns without ever calling callback.
        if (!isStarted()) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread, so it is ordered after any cacheItem tasks
                // that track posted earlier.
                List<StatItemCacheBean> allCached = StatDbManager.getInstance().getCacheManager().queryUnuploaded(300);
                if (allCached == null || allCached.isEmpty()) {
                    // An empty cache counts as success: callback and listeners get onStat with a
                    // null bean.
                    notifySuccess(null, getUploadUrl(), callback);
                    return;
                }

                StatImpl.this.uploadCachedItems(allCached, callback);
            }
        });

    }

    /**
     * 公开入口：记录一个埋点事件
     *
     * @param targetId   目标ID
     * @param targetType 目标类型（如页面名、按钮名等）
     * @param action     行为类型（如点击、曝光等）
     * @param extra      扩展字段，自定义键值对
     */
    public void track(final String targetId, final String targetType,
                      final String action, final Map<String, String> extra) {

        // Before start, events are dropped, not queued.
        if (!isStarted()) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {

                YmStatItem item = buildItem(targetId, targetType, action, extra);
                if (item == null) {
                    return;
                }

                // Each event is written to the cache first; sending happens only through a flush.
                cacheItem(item);

                flushIfIntervalElapsed();
            }
        });
    }

    /**
     * Unlike track, this builds and caches the item synchronously on the caller's thread and never
     * checks the flush interval, so the item waits for the next flush.
     */
    public void trackImmediately(final String targetId, final String targetType,
                                 final String action, final Map<String, String> extra) {

        if (!isStarted()) {
            return;
        }

        YmStatItem item = buildItem(targetId, targetType, action, extra);
        if (item == null) {
            return;
        }

        cacheItem(item);

    }

    /**
     * Null is ignored. A listener added twice is notified twice, and this class has no way to
     * remove one.
     */
    public void addCallback(StatCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void clearUploaded() {
        if (!isStarted()) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted as a new worker task, so it runs after any work already queued there,
                // including when called from UploadSuccessRunnable.
                StatDbManager.getInstance().getCacheManager().deleteUploaded();
            }
        });
    }

    /**
     * 构建 YmTargetAlterableParams：包含开始时间、创建时间、坐标、网络类型、
     * 耗时、城市信息等可变参数
     *
     * @param actionType    行为类型
     * @param subTargetType 子目标类型
     * @return YmTargetAlterableParams
     */
    public YmTargetAlterableParams buildAlterableParams(String actionType, String subTargetType) {
        // Mixes startTime, fixed at start, with values read now: current location, network type
        // and whatever city data has arrived.
        YmTargetAlterableParams params = new YmTargetAlterableParams();
        long now = System.currentTimeMillis();
        params.setStartTime(startTime);
        params.setCreateTime(now);
        // 360 表示坐标无效
        if (LocationHelper.getInstance().getLatitude() != 360) {
            params.setLatitude(String.valueOf(LocationHelper.getInstance().getLatitude()));
        } else {
            params.setLatitude("");
        }
        if (LocationHelper.getInstance().getLongitude() != 360) {
            params.setLongitude(String.valueOf(LocationHelper.getInstance().getLongitude()));
        } else {
            params.setLongitude("");
        }
        params.setNetworkType(NetworkMonitor.getInstance().getNetworkType());
        // Example: startTime 1,000 and now 6,500 give 5,500 ms. Before start runs, startTime is
        // 0.
        params.setElapsedTime(now - startTime);

        params.setActionType(actionType);
        params.setSubTargetType(subTargetType);

        // 发起者 ID
        StatConfig config = StatManager.getInstance().getConfig();
        // Without a config, the initiator id stays unset.
        if (config != null) {
            params.setInitiatorId(config.getDeviceId());
        }

        // 发起者类型
        params.setInitiatorType(1);

        // 设置可选参数
        if (cityInfo != null) {
            // cityInfo is null when requestCityCode returned early, and its codes stay null until
            // the region request succeeds.
            params.setCityName(cityInfo.getCityName());
            params.setProvinceName(cityInfo.getProvinceName());
            params.setCityCode(cityInfo.getCityCode());
            params.setProvinceCode(cityInfo.getProvinceCode());
        }

        return params;
    }
}
