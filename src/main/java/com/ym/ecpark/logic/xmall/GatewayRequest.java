/*
 * Wraps the mall gateway calls for the current user. Each method reads the user id from
 * AppContext's user manager and builds a parameter map with buildParams from a gateway method
 * name, a key-list constant on IGatewayRequest and the values. It then creates an IGatewayRequest
 * service and enqueues the call with an anonymous NetworkListener. Response bodies arrive as
 * strings and are parsed with JSONObject or JsonUtils into beans. Several calls write results back
 * into shared user-manager state before or instead of notifying the caller's listener, which may
 * always be null. Some methods forward errors with the NetworkError's code and message, and others
 * drop them.
 */
package com.ym.ecpark.logic.xmall;

import android.text.TextUtils;

import app.net.ApiLogic;
import app.network.event.BaseMessageEvent;
import com.ym.ecpark.common.framework.paginize.event.EventBusManager;
import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;

import com.ym.ecpark.common.helper.StepManager;
import com.ym.ecpark.common.utils.DateUtils2;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.logic.config.manager.CommonParamsHelper;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.logic.xmall.bean.GiftInfo;
import com.ym.ecpark.logic.xmall.bean.IconBean;
import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo;
import com.ym.ecpark.logic.xmall.bean.StepBean;
import com.ym.ecpark.logic.xmall.bean.VipUserInfo;
import com.ym.ecpark.logic.xmall.listener.GiftInfoListener;
import com.ym.ecpark.logic.xmall.listener.ImageUploadListener;
import com.ym.ecpark.logic.xmall.listener.PageTypeUrlListener;
import com.ym.ecpark.logic.xmall.listener.PromoteListener;
import com.ym.ecpark.logic.xmall.listener.SearchHistoryListener;
import com.ym.ecpark.logic.xmall.listener.UserCenterListener;
import com.ym.ecpark.logic.xmall.protocol.IconListener;
import com.ym.ecpark.logic.xmall.protocol.IGatewayRequest;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so every call reads user state from AppContext at the moment it is made, not
 * when the object is created.
 */
public class GatewayRequest extends ApiLogic {
    /**
     * 添加搜索历史
     *
     * @param keyword  搜索关键字
     * @param listener 回调
     */
    public void addSearchHistory2(String keyword, final SearchHistoryListener listener) {
        // The id is not checked here, so an empty value is still sent, unlike loadCityId and
        // loadNewPeopleGift.
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        Map<String, Object> params = buildParams("bbc.user.search.add",
                IGatewayRequest.SEARCH_WORD_PARAMS,
                userId, keyword);
        IGatewayRequest service = createService(IGatewayRequest.class);
        enqueue(service.addSearchHistory(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                // An empty body counts as neither success nor failure, so the listener gets no
                // callback at all.
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                if (listener != null) {
                    listener.onSearchAdded();
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (listener != null) {
                    // Shares onSearchError with the clear and load calls, so the listener cannot
                    // tell which request failed from the callback alone.
                    listener.onSearchError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * 清空历史搜索历史
     */
    public void clearSearchHistory2(final SearchHistoryListener listener) {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // Clearing sends only the user id, using the single-value key list.
        Map<String, Object> params = buildParams("bbc.user.search.del",
                IGatewayRequest.USER_ID_HOLDER_PARAMS,
                userId);
        IGatewayRequest service = createService(IGatewayRequest.class);
        enqueue(service.clearSearchHistory(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                if (listener != null) {
                    listener.onSearchCleared();
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (listener != null) {
                    listener.onSearchError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * 获取城市ID
     */
    public void loadCityId() {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // Without a user id no request is made, and since there is no listener, the caller gets no
        // signal.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        Map<String, Object> params = buildParams("sideLayout.configure.getAreaFromUser",
                IGatewayRequest.USER_ID_PARAM_LIST,
                userId);
        IGatewayRequest service = createService(IGatewayRequest.class);
        enqueue(service.getCityId(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // optString returns an empty string when city_id is absent, so a body of {}
                    // sets the stored city id to "" and a body of {"city_id":"12"} sets it to
                    // "12".
                    String cityId = jsonObject.optString("city_id");
                    // The cached UserInfo is changed in place and not passed back through
                    // setUserInfo; when no info is loaded, the value is discarded.
                    UserInfo info = AppContext.getInstance().getUserManager().getUserInfo();
                    if (info != null) {
                        info.setCityId(cityId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the city id keeps its last value.
            @Override
            public void onError(NetworkError error) {
            }
        });
    }

    /**
     * 上传图片
     *
     * @param path     待上传的图片
     * @param listener 回调
     */
    public void uploadImage(String path, final ImageUploadListener listener) {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // The path string itself is sent as the data value; this method never opens or reads the
        // file.
        Map<String, Object> params = buildParams("bbc.user.upload.images",
                IGatewayRequest.BASE_DATA_PARAMS,
                userId, path);
        enqueue(createService(IGatewayRequest.class).uploadImg(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // A response without a url field yields "", and the listener still receives
                    // that empty string as a success.
                    String url = jsonObject.optString("url");
                    if (listener != null) {
                        listener.onImageUploaded(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (listener != null) {
                    listener.onImageUploadError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * 获取图标
     *
     * @param listener 回调
     */
    public void loadIcons(final IconListener listener) {
        // No key list and no values are passed, so the request carries no user-specific data.
        Map<String, Object> params = buildParams("sideLayout.configure.getIcon", null);
        enqueue(createService(IGatewayRequest.class).getIcon(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                IconBean entity = JsonUtils.fromJson(msg, IconBean.class);
                // The parsed icon is stored even when fromJson returns null, but only a non-null
                // result reaches the listener.
                AppContext.getInstance().getUserManager().setIcon(entity);
                if (listener != null && entity != null) {
                    listener.onIconLoaded(entity);
                }
            }

            // Errors are dropped, so callers waiting on onIconLoaded get nothing.
            @Override
            public void onError(NetworkError error) {
            }
        });
    }

    /**
     * 上传运动步数
     */
    public void uploadRunSteps() {
        // Reads the step count at call time and pairs it with today's day string from
        // DateUtils2.formatDay.
        long stepCount = StepManager.getInstance().getStepCount();
        StepBean stepBean = new StepBean();
        stepBean.setRun_time(DateUtils2.formatDay(System.currentTimeMillis()));
        stepBean.setStep_num(stepCount);
        // Wraps the single serialized StepBean in brackets so the steps value is a JSON array with
        // one element.
        String steps = "[" + JsonUtils.toJson(stepBean, StepBean.class) + "]";
        String openUdid = CommonParamsHelper.getInstance().getOpenUdid();
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // The mobile number fills the slot after openUdid, giving the value order userId, 1,
        // openUdid, mobile, steps.
        String propertyId = AppContext.getInstance().getUserManager().getMobile();
        Map<String, Object> params = buildParams("marketing.run.step.upload",
                IGatewayRequest.STEPS_UPLOAD_PARAMS,
                userId, 1, openUdid, propertyId, steps);

        IGatewayRequest service = createService(IGatewayRequest.class);
        enqueue(service.uploadSteps(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                // Neither the body nor an error is acted on, so callers get no result from this
                // upload.
                if (TextUtils.isEmpty(msg)) {

                }
            }

            @Override
            public void onError(NetworkError error) {

            }
        });
    }

    /**
     * 调用获取mall跳转地址
     * @param listener 回调
     */
    public void loadPageTypeUrl(final PageTypeUrlListener listener) {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // Uses the same single-user-id key list shape as the other user lookups.
        Map<String, Object> params = buildParams("sideLayout.configure.getPageTypeUrl",
                IGatewayRequest.USER_ID_PARAMS,
                userId);
        enqueue(createService(IGatewayRequest.class).getPageTypeUrl(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                ConfigUrl entity = JsonUtils.fromJson(msg, ConfigUrl.class);
                // The config is stored even when parsing returns null, which replaces any earlier
                // value with null.
                AppContext.getInstance().getUserManager().setConfigUrl(entity);
                if (listener != null && entity != null) {
                    // Only the xmall URL field is handed on; the rest of ConfigUrl is reachable
                    // only through the user manager.
                    listener.onUrl(entity.getXmallUrl());
                }
            }

            @Override
            public void onError(NetworkError error) {
                // A null URL is the failure signal, but an empty body or unparsable JSON produces
                // no callback, so listeners may wait indefinitely.
                if (listener != null) {
                    listener.onUrl(null);
                }
            }
        });
    }

    /**
     * 推荐商品
     *
     * @param listener 回调
     */
    public void loadPromote(final PromoteListener listener) {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // Values go in the order given: "promote", userId, 1, 1, "xmall", 5, matched against
        // MODULE_PARAMS.
        Map<String, Object> params = buildParams("sideLayout.sideInner.element.promote",
                IGatewayRequest.MODULE_PARAMS,
                "promote", userId, 1, 1, "xmall", 5);
        enqueue(createService(IGatewayRequest.class).getPromoteData(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                // Every path below reaches exactly one callback: an empty body, a null parse
                // result or an error all give onNoPromote.
                PromoteBannerInfo entity = null;
                if (StringUtils.isNotEmpty(msg)) {
                    entity = JsonUtils.fromJson(msg, PromoteBannerInfo.class);
                }
                if (entity == null) {
                    if (listener != null) {
                        listener.onNoPromote();
                    }
                } else {
                    if (listener != null) {
                        listener.showPromote(entity);
                    }
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (listener != null) {
                    listener.onNoPromote();
                }
            }
        });
    }

    /**
     * 加载搜索历史
     */
    public void loadSearchHistory(final SearchHistoryListener listener) {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // Sends the literal values 1, 50 and an empty string after the user id, in
        // PAGED_ORDER_PARAMS order.
        Map<String, Object> params = buildParams("bbc.user.search.get",
                IGatewayRequest.PAGED_ORDER_PARAMS,
                userId, 1, 50, "");
        IGatewayRequest service = createService(IGatewayRequest.class);
        enqueue(service.getSearchHistory(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // The keyword value is read as a string and parsed a second time into a list;
                    // for example {"keyword":"[\"a\",\"b\"]"} yields ["a","b"].
                    String keyStr = jsonObject.optString("keyword");
                    List<String> historyResult = JsonUtils.fromJson(keyStr, List.class);
                    // A missing keyword, a null list or an empty list produces no callback, so an
                    // empty history is never reported; refresh is always false here.
                    if (listener != null && historyResult != null && !historyResult.isEmpty()) {
                        listener.showSearchHistory(historyResult, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (listener != null) {
                    listener.onSearchError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * 标记新人有礼已读
     */
    public void markNewPeopleGiftRead() {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        Map<String, Object> params = buildParams("marketing.activity.newer.markRead",
                IGatewayRequest.SOURCE_PARAMS_ALT,
                userId, "xmall");
        IGatewayRequest service = createService(IGatewayRequest.class);
        // Goes through the same service method as loadNewPeopleGift; only the gateway method name
        // and key list differ.
        enqueue(service.getNewPeopleGiftInfo(params), new NetworkListener() {
            // The outcome is ignored either way.
            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onError(NetworkError error) {

            }
        });
    }

    /**
     * 加载新人有礼
     */
    public void loadNewPeopleGift(final GiftInfoListener listener) {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // Skips the request entirely when there is no user id.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        Map<String, Object> params = buildParams("marketing.activity.newer.giftInfo",
                IGatewayRequest.SOURCE_PARAMS,
                userId, "xmall");
        IGatewayRequest service = createService(IGatewayRequest.class);
        enqueue(service.getNewPeopleGiftInfo(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                // Only a non-empty body that parses to a non-null GiftInfo reaches the listener;
                // every other outcome, including errors, is silent.
                if (StringUtils.isNotEmpty(msg)) {
                    GiftInfo info = JsonUtils.fromJson(msg, GiftInfo.class);
                    if (info != null) {
                        if (listener != null) {
                            listener.onGiftInfo(info);
                        }
                    }
                }
            }

            @Override
            public void onError(NetworkError error) {

            }
        });
    }

    /**
     * 加载中心用户基本信息
     *
     * @param sendEvent 获取成功后是否发送事件
     * @param listener 回调
     */
    public void loadUserCenterInfo(final boolean sendEvent, final UserCenterListener listener) {
        String userId = AppContext.getInstance().getUserManager().getUserIdString();
        // Requests the xmallAgentInfo property, which the response handler then extracts as a
        // nested field.
        Map<String, Object> params = buildParams("mallUser.user.info",
                IGatewayRequest.USER_PROPERTY_PARAMS,
                userId, "xmallAgentInfo");
        IGatewayRequest service = createService(IGatewayRequest.class);
        enqueue(service.getUserCenterUserInfo(params), new NetworkListener() {
            @Override
            public void onMessage(String msg) {
                if (StringUtils.isNotEmpty(msg)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // On success, msg is replaced by the nested field; if the outer parse
                        // throws, msg stays the raw body and the whole body is parsed as
                        // VipUserInfo.
                        msg = jsonObject.optString("xmallAgentInfo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VipUserInfo result = JsonUtils.fromJson(msg, VipUserInfo.class);
                    if (result != null) {
                        UserInfo info = AppContext.getInstance().getUserManager().getUserInfo();
                        // Copies the agent flag and nickname into the cached UserInfo and writes
                        // it back with setUserInfo.
                        if (info != null) {
                            info.setAgent(result.getIsAgent());
                            info.setNickname(result.getNickname());
                            AppContext.getInstance().getUserManager().setUserInfo(info);
                        }
                        // The event is posted before the listener is called and only when the
                        // caller asked for it.
                        if (sendEvent) {
                            BaseMessageEvent event = new BaseMessageEvent();
                            event.setEventType(5);
                            EventBusManager.getInstance().post(event);
                        }
                        if (listener != null) {
                            listener.onUserInfo(result);
                        }
                        // Returning here keeps a successful result from falling through to the
                        // error callback below.
                        return;
                    }
                }
                // Reached for an empty body or a null parse result, and reported with code -1 and
                // a fixed message.
                if (listener != null) {
                    listener.onUserInfoError(-1, "获取数据失败");
                }
            }

            @Override
            public void onError(NetworkError error) {
                if (listener != null) {
                    listener.onUserInfoError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }
}
