/*
 * Sends mall-related requests through BaseRequestManager. Each method builds a parameter map with
 * buildParams for a named remote method, creates an IMallRequest API with createApi and runs the
 * call through execute with a RequestCallback. Successful responses are parsed as JSON: icon data
 * is cached in iconBean, the mall URL is saved into the session profile, the cart count is passed
 * to the caller, and the step upload reply is only logged. Empty responses and request errors are
 * ignored, so callers get no callback in those cases.
 */
package com.ym.ecpark.logic.xmall;

import android.text.TextUtils;

import com.ym.ecpark.common.step.StepCounter;
import com.ym.ecpark.common.framework.base.manager.BaseRequestManager;
import com.ym.ecpark.common.framework.request.RequestCallback;
import com.ym.ecpark.common.framework.request.RequestError;
import com.ym.ecpark.common.utils.DateUtils;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.logic.base.AppContextHolder;
import com.ym.ecpark.logic.config.manager.ConfigManager;
import com.ym.ecpark.logic.xmall.bean.IconBean;
import com.ym.ecpark.logic.xmall.bean.StepBean;
import com.ym.ecpark.logic.xmall.protocol.CartNumberCallback;
import com.ym.ecpark.logic.xmall.protocol.IMallRequest;
import com.ym.ecpark.logic.xmall.protocol.IconCallback;
import com.ym.ecpark.logic.xmall.protocol.MallUrlCallback;

import java.util.Map;

import org.json.JSONObject;

import logging.AppLogger;

public class MallManager extends BaseRequestManager{

    /**
     * Holds the last parsed icon data. It stays null until loadIcon gets a non-empty response and
     * is overwritten on every such response.
     */
    private IconBean iconBean;

    /** 获取图标Bean */
    public IconBean getIconBean() {
        // May return null before the first successful loadIcon.
        return iconBean;
    }

    /** 加载图标信息 */
    public void loadIcon(final IconCallback callback) {
        // Only the method name is passed, with no extra keyed values.
        Map<String, Object> params = buildParams("sideLayout.configure.getIcon");
        IMallRequest request = createApi(IMallRequest.class);
        execute(request.getIcon(params), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty or null response keeps the previously cached bean and skips the
                // callback.
                if (TextUtils.isEmpty(result)) return;

                // 解析
                iconBean = JsonUtils.fromJson(result, IconBean.class);
                // The callback fires only when parsing produced a bean.
                if (callback != null && iconBean != null)
                    callback.onIconLoaded(iconBean);
            }

            @Override
            public void onError(RequestError error) {
            }
        });
    }

    /** 获取商城Url */
    public void loadMallUrl(final MallUrlCallback callback) {
        String userId = AppContextHolder.getInstance().getSession().getUserId();
        // The user id is supplied as the value for the keys in MALL_URL_PARAMS.
        Map<String, Object> params = buildParams("sideLayout.configure.getPageTypeUrl", null, IMallRequest.MALL_URL_PARAMS, userId);

        IMallRequest request = createApi(IMallRequest.class);
        execute(request.getMallUrl(params), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) return;

                String url;
                try {
                    JSONObject json = new JSONObject(result);
                    // optString gives an empty string when "url" is absent, and that empty value
                    // is still saved and passed to the callback.
                    url = json.optString("url");

                    // The URL is written into the profile first, and save then persists the
                    // session.
                    AppContextHolder.getInstance().getSession().getProfile().setXmallUrl(url);
                    AppContextHolder.getInstance().getSession().save();

                    // 回调
                    if (callback != null) callback.onUrlLoaded(url);
                } catch (Exception e) {
                    // If the JSON is invalid, nothing is saved and the callback is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(RequestError error) {
            }
        });
    }

    /** 获取购物车数量 */
    public void loadCartNumber(final CartNumberCallback callback) {
        String userId = AppContextHolder.getInstance().getSession().getUserId();
        Map<String, Object> params = buildParams("bass.bbc.cart.getUserCartNum", null, IMallRequest.CART_NUMBER_PARAMS, userId);

        IMallRequest request = createApi(IMallRequest.class);
        execute(request.getShopCartNumber(params), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) return;

                int cartNum;
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt gives 0 when "cartnum" is missing or not numeric.
                    cartNum = json.optInt("cartnum");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike loadMallUrl, a parse failure still reaches the callback, which
                    // receives 0.
                    cartNum = 0;
                }

                // 回调
                if (callback != null) callback.onCartNumberLoaded(cartNum);
            }

            @Override
            public void onError(RequestError error) {
            }
        });
    }

    /** 上传用户步数 */
    public void uploadSteps2()
    {
        // The step count is read at call time, not when the request completes.
        final long step=StepCounter.getInstance().getStepCount();
        StepBean json=new StepBean();
        json.setRun_time(DateUtils.formatTime(System.currentTimeMillis()));
        json.setStep_num(step);
        // Wraps the single serialized record in brackets so that the server receives a JSON array
        // holding one element.
        String params="["+ JsonUtils.toJson(json,StepBean.class)+"]";
        String repo=ConfigManager.getInstance().getChannelCode();
        String userId = AppContextHolder.getInstance().getSession().getUserId();
        String mobile=AppContextHolder.getInstance().getSession().getProfile().getMobile();
        // The values are positional and must stay in the same order as the keys in
        // UPLOAD_STEPS_PARAMS: user id, 1, channel code, mobile and the step array.
        Map<String,Object> map = buildParams("marketing.run.step.upload",null,IMallRequest.UPLOAD_STEPS_PARAMS,userId,1,repo,mobile,params);
        IMallRequest pasPortRequest=createApi(IMallRequest.class);
        execute(pasPortRequest.uploadSteps(map), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The reply is logged only, and neither success nor failure is reported to the
                // caller.
                if (TextUtils.isEmpty(result)) return;
                AppLogger.info("==> uploadSteps = " + result);
            }

            @Override
            public void onError(RequestError error) {

            }
        });
    }

}
