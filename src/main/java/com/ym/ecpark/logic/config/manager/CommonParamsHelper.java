/*
 * Builds the JSON parameter objects that network requests carry, in three sets: user-bound
 * parameters, device-only parameters and a combined common set. One lazily created instance reads
 * device facts once in its constructor: identifier, app version, screen size, URL-encoded model
 * and locale country and language. Every getter reuses those values but reads location, network
 * type and OS version fresh on each call; the user-bound set also reads the current user. Each
 * getter fills a bean, serialises it with JsonUtils and parses the text back into a JSONObject,
 * falling back to an empty object, so callers never get null. The application context from
 * AppContextHolder must be available before the first getInstance call.
 */
package com.ym.ecpark.logic.config.manager;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.smtt.sdk.QbSdk;
import com.ym.ecpark.common.utils.DeviceUtils;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.LocationHelper;
import com.ym.ecpark.common.utils.NetworkUtil;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.common.utils.CharsetUtils;
import com.ym.ecpark.logic.config.bean.CommonParamsBean;
import com.ym.ecpark.logic.config.bean.HighParamsBean;
import com.ym.ecpark.logic.config.bean.LowParamsBean;
import com.ym.ecpark.logic.user.bean.UserInfo;

import com.ym.ecpark.logic.base.AppContext;
import app.context.AppContextHolder;

import com.ym.ecpark.common.log.core.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParamsHelper {
    private int screenWidth;
    private int screenHeight;
    private String version;
    private String deviceModel;
    private String deviceId;
    private String openUdid = "";
    /**
     * Country and language keep these empty-string defaults when the default locale reports an
     * empty value, so they are never null.
     */
    private String osCountry = "";
    private String osLanguage = "";
    private String channel = "official";

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialisation runs the constructor only once, even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final CommonParamsHelper instance = new CommonParamsHelper();
    }

    public static CommonParamsHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 用户相关的所有参数
     */
    public JSONObject getHighParams() {
        HighParamsBean highParamsBean = new HighParamsBean();
        // A fresh request id is generated on every call, so each returned object has its own id.
        highParamsBean.setRequestId(CharsetUtils.generateUuid());
        highParamsBean.setOpenUuid(openUdid);
        highParamsBean.setVersion(version);
        highParamsBean.setOsCountry(osCountry);
        highParamsBean.setOsLanguage(osLanguage);
        highParamsBean.setChannel(channel);
        // Latitude and longitude come from LocationHelper at call time, not from the constructor,
        // so they follow the latest known position.
        highParamsBean.setLatitude(LocationHelper.getInstance().getLatitude());
        highParamsBean.setLongitude(LocationHelper.getInstance().getLongitude());
        highParamsBean.setNetworkType(NetworkUtil.getNetworkType(AppContextHolder.getAppContext()));
        highParamsBean.setRoute(13);
        // When no user is logged in, user id and token are sent as empty strings rather than
        // omitted.
        UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
        if (userInfo == null) {
            highParamsBean.setUserId("");
            highParamsBean.setToken("");
        } else {
            highParamsBean.setUserId(String.valueOf(userInfo.getId()));
            highParamsBean.setToken(userInfo.getToken());
        }
        // The last-login field is filled with the time of this call, not with a stored login time.
        highParamsBean.setLastLoginTime(System.currentTimeMillis());
        highParamsBean.setChannelMark(8);
        // If serialisation yields empty text or the text fails to parse, an empty JSONObject is
        // returned, so a bean problem shows up as missing fields rather than an exception.
        String high = JsonUtils.toJson(highParamsBean, HighParamsBean.class);
        JSONObject object;
        if (TextUtils.isEmpty(high)) {
            object = new JSONObject();
        } else {
            try {
                object = new JSONObject(high);
            } catch (JSONException e) {
                e.printStackTrace();
                object = new JSONObject();
            }
        }
        return object;
    }

    /**
     * 用户无关所有参数
     */
    public JSONObject getBasicParams() {
        // Unlike the user-bound set, this one has no request id, user, token or location, only
        // device and OS facts.
        LowParamsBean lowParamsBean = new LowParamsBean();
        lowParamsBean.setOpenUuid(openUdid);
        lowParamsBean.setScreenWidth(screenWidth);
        lowParamsBean.setScreenHeight(screenHeight);
        lowParamsBean.setDeviceModel(deviceModel);
        lowParamsBean.setPlatform(1);
        lowParamsBean.setSystemVersion(SystemUtil.getOsVersion());
        lowParamsBean.setBrand(Build.BRAND);
        // The reserved slot carries the TBS web-core version that QbSdk reports for the app
        // context.
        lowParamsBean.setReserved(QbSdk.getTbsVersion(AppContextHolder.getAppContext()));
        String low = JsonUtils.toJson(lowParamsBean, LowParamsBean.class);
        JSONObject object;
        if (TextUtils.isEmpty(low)) {
            object = new JSONObject();
        } else {
            try {
                object = new JSONObject(low);
            } catch (JSONException e) {
                e.printStackTrace();
                object = new JSONObject();
            }
        }
        return object;
    }

    /**
     * 公共参数
     */
    public JSONObject getCommonParams() {
        // Combines the device fields of the basic set with the request, locale, location and
        // network fields of the user-bound set, but has no user id or token.
        CommonParamsBean commonParamsBean = new CommonParamsBean();
        commonParamsBean.setRequestId(CharsetUtils.generateUuid());
        commonParamsBean.setAppId(8);
        commonParamsBean.setPlatform(1);
        commonParamsBean.setOpenUdid(openUdid);
        commonParamsBean.setVersion(version);
        commonParamsBean.setSystemVersion(SystemUtil.getOsVersion());
        commonParamsBean.setScreenWidth(screenWidth);
        commonParamsBean.setScreenHeight(screenHeight);
        commonParamsBean.setDeviceModel(deviceModel);
        commonParamsBean.setOsCountry(osCountry);
        commonParamsBean.setOsLanguage(osLanguage);
        commonParamsBean.setChannel(channel);
        commonParamsBean.setLatitude(LocationHelper.getInstance().getLatitude());
        commonParamsBean.setLongitude(LocationHelper.getInstance().getLongitude());
        commonParamsBean.setNetworkType(NetworkUtil.getNetworkType(AppContextHolder.getAppContext()));
        String common = JsonUtils.toJson(commonParamsBean, CommonParamsBean.class);
        JSONObject object;
        if (TextUtils.isEmpty(common)) {
            object = new JSONObject();
        } else {
            try {
                object = new JSONObject(common);
            } catch (JSONException e) {
                e.printStackTrace();
                object = new JSONObject();
            }
        }
        return object;
    }

    public String getOpenUdid() {
        return openUdid;
    }

    /**
     * Runs once, from the holder; the values read here stay fixed for the process even if the
     * screen or locale changes later.
     */
    private CommonParamsHelper() {
        Logger.getInstance().error("xmall_log", "==> CommonParamsHelper");
        openUdid = DeviceUtils.getDeviceId(AppContextHolder.getAppContext());
        version = SystemUtil.getVersionName(AppContextHolder.getAppContext());
        screenWidth = DisplayUtils.getScreenWidth(AppContextHolder.getAppContext());
        screenHeight = DisplayUtils.getScreenHeight(AppContextHolder.getAppContext());
        try {
            // The model is URL-encoded, so a model such as "Pixel 4" is stored as "Pixel+4"; if
            // encoding throws, deviceModel stays null.
            deviceModel = URLEncoder.encode(SystemUtil.getDeviceModel(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        deviceId = DeviceUtils.getDeviceId(AppContextHolder.getAppContext());
        // Country and language are copied only when non-empty, otherwise the empty-string defaults
        // stay.
        Locale locale = Locale.getDefault();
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
}
