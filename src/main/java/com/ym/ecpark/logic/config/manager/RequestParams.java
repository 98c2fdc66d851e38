/*
 * Builds the JSON parameter objects attached to requests, at three levels of detail. A lazily
 * created singleton gathers device facts once: an open udid, the app version, screen size, the
 * URL-encoded device model and the locale. Each build method copies those facts into a bean and
 * adds per-call values such as a fresh request id, location and network type. It then serializes
 * the bean with JsonUtils and parses it back into a JSONObject, falling back to an empty object on
 * failure. Only the high-level set reads the current user's id and token, and it does so on every
 * call.
 */
package com.ym.ecpark.logic.config.manager;

import android.text.TextUtils;

import app.context.AppContextHolder;
import com.ym.ecpark.common.utils.LocationHelper;
import com.ym.ecpark.common.utils.CharsetUtils;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.NetworkUtil;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.config.bean.CommonParamsBean;
import com.ym.ecpark.logic.config.bean.HighParamsBean;
import com.ym.ecpark.logic.config.bean.LowParamsBean;
import com.ym.ecpark.logic.user.bean.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    /**
     * Holds the device id when one is available, otherwise the stored self udid, otherwise a new
     * UUID that is saved so later launches reuse it.
     */
    private String openUdid;
    /**
     * These stay empty strings unless the default locale supplies a non-empty value.
     */
    private String osCountry;
    private String osLanguage;
    private String channel;
    private String appVersion;
    private int screenWidth;
    private int screenHeight;
    /**
     * Stays null if the UTF-8 encoding throws, because the catch block assigns no fallback.
     */
    private String deviceModel;

    /**
     * Runs on the first getInstance call, so the AppContextHolder context and LogicHub must be ready
     * by then.
     */
    private RequestParams() {
        openUdid = "";
        osCountry = "";
        osLanguage = "";

        // Fixed at construction; nothing in this class reads the stored channel from ConfigCache.
        channel = "official";

        String deviceId = DeviceUtils.getDeviceId(AppContextHolder.getAppContext());
        // Example: if DeviceUtils returns an empty id and no self udid was stored, a UUID is
        // generated and saved. On the next launch the stored value is taken, so the id stays
        // stable across runs.
        if (TextUtils.isEmpty(deviceId)) {
            String selfUdid = AppContext.getInstance().getConfigManager().getSelfUdid();
            if (TextUtils.isEmpty(selfUdid)) {
                openUdid = CharsetUtils.generateUuid();
                //保存到本地
                AppContext.getInstance().getConfigManager().setSelfUdid(openUdid);
            } else {
                openUdid = selfUdid;
            }
        } else {
            openUdid = deviceId;
        }

        appVersion = SystemUtil.getVersionName(AppContextHolder.getAppContext());
        screenWidth = DisplayUtils.getScreenWidth(AppContextHolder.getAppContext());
        screenHeight = DisplayUtils.getScreenHeight(AppContextHolder.getAppContext());

        try {
            // Encoded so reserved characters survive in a URL; for example, a model name "Pixel 7"
            // becomes "Pixel+7".
            deviceModel = URLEncoder.encode(SystemUtil.getDeviceModel(), "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        Locale locale = Locale.getDefault();
        // Each locale field is overwritten only when non-empty, so a missing country or language
        // keeps its empty-string default.
        if (locale != null) {
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                osCountry = country;
            }
            String language = locale.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                osLanguage = language;
            }
        }
    }

    /**
     * The JVM initialises this nested class only when getInstance first touches INSTANCE, which
     * gives lazy, thread-safe construction without explicit locking.
     */
    private static class InstanceHolder {
        private static final RequestParams INSTANCE = new RequestParams();
    }

    public static RequestParams getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public JSONObject buildCommonParams() {
        CommonParamsBean bean = new CommonParamsBean();
        // A new UUID per call, so two builds never share a request id.
        bean.setRequestId(CharsetUtils.generateUuid());
        bean.setAppId(8);
        bean.setPlatform(1);
        bean.setOpenUdid(openUdid);
        bean.setVersion(appVersion);
        bean.setSystemVersion(SystemUtil.getOsVersion());
        bean.setScreenWidth(screenWidth);
        bean.setScreenHeight(screenHeight);
        bean.setDeviceModel(deviceModel);
        bean.setOsCountry(osCountry);
        bean.setOsLanguage(osLanguage);
        bean.setChannel(channel);
        // Location and network type are read at call time, not cached like the device fields.
        bean.setLatitude(LocationHelper.getInstance().getLatitude());
        bean.setLongitude(LocationHelper.getInstance().getLongitude());
        bean.setNetworkType(NetworkUtil.getNetworkType(AppContextHolder.getAppContext()));

        // The bean round-trips through a JSON string. An empty string or a JSONException both
        // return a fresh empty object, so this method never returns null.
        String json = JsonUtils.toJson(bean, CommonParamsBean.class);
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        } else {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }
    }

    public JSONObject buildHighParams() {
        HighParamsBean highParamsBean = new HighParamsBean();
        highParamsBean.setRequestId(CharsetUtils.generateUuid());
        highParamsBean.setOpenUuid(openUdid);
        highParamsBean.setVersion(appVersion);
        highParamsBean.setOsCountry(osCountry);
        highParamsBean.setOsLanguage(osLanguage);
        highParamsBean.setChannel(channel);
        highParamsBean.setLatitude(LocationHelper.getInstance().getLatitude());
        highParamsBean.setLongitude(LocationHelper.getInstance().getLongitude());
        highParamsBean.setNetworkType(NetworkUtil.getNetworkType(AppContextHolder.getAppContext()));
        highParamsBean.setRoute(13);
        // The user is read per call, so a login or logout affects the next build. With no user,
        // both id and token are empty strings.
        UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
        if (userInfo == null) {
            highParamsBean.setUserId("");
            highParamsBean.setToken("");
        } else {
            highParamsBean.setUserId(String.valueOf(userInfo.getId()));
            highParamsBean.setToken(userInfo.getToken());
        }
        // Set to the current time on every call, not to the stored last login time.
        highParamsBean.setLastLoginTime(System.currentTimeMillis());
        highParamsBean.setChannelMark(8);

        String json = JsonUtils.toJson(highParamsBean, HighParamsBean.class);
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        } else {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }
    }

    /**
     * Carries only device-level fields, with no request id, location, network or user data, so
     * repeated calls differ only if SystemUtil.getOsVersion does.
     */
    public JSONObject buildLowParams() {
        LowParamsBean lowParamsBean = new LowParamsBean();
        lowParamsBean.setOpenUuid(openUdid);
        lowParamsBean.setScreenWidth(screenWidth);
        lowParamsBean.setScreenHeight(screenHeight);
        lowParamsBean.setDeviceModel(deviceModel);
        lowParamsBean.setPlatform(1);
        lowParamsBean.setSystemVersion(SystemUtil.getOsVersion());

        String json = JsonUtils.toJson(lowParamsBean, LowParamsBean.class);
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        } else {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }
    }
}
