/*
 * Wraps the account endpoints of ILoginRequest: password, SMS and WeChat login, registration,
 * captchas, ticket refresh, mobile binding and change, cancellation, logout, location and
 * boot-page loading. Each method builds a JSON body with buildJsonBody, enqueues the service call
 * and turns the NetworkListener reply into calls on the caller's callback. A successful login or
 * registration parses a UserInfo, stamps it with a login type, hands it to the user manager and
 * saves it before the caller is told. WeChat auth takes two steps: registerWechatCallback parks a
 * callback under a generated id and starts the SDK auth, and handleWechatAuthResult later
 * completes or fails that parked callback with the app id and code that loginByWechat takes. The
 * ticket retry counter and the pending WeChat map are instance state shared by every call on the
 * same manager.
 */
package com.ym.ecpark.logic.login.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.context.AppContextHolder;
import app.net.ApiLogic;
import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;
import app.image.picasso.ImageLoader;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.login.cache.BootPageCache;

import com.ym.ecpark.xmall.R;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.ResourceHelper;
import com.ym.ecpark.common.utils.Md5Utils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.wechat.WeChatSdk;
import com.ym.ecpark.logic.login.bean.BootPageBean;
import com.ym.ecpark.logic.login.bean.UserTicketBean;
import com.ym.ecpark.logic.login.protocol.ILoginRequest;
import com.ym.ecpark.logic.passwd.manager.OperationListener;
import com.ym.ecpark.logic.passwd.manager.PassWdResultCallback;
import com.ym.ecpark.logic.user.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends ApiLogic {

    /**
     * Counts retries of the ticket request, shared by all requestUserTicket calls; it returns to 0
     * after a ticket is stored or once the retry limit is reached.
     */
    private int retryCount = 0;
    /**
     * Retry limit: with 2, a failing ticket request is reissued at most twice before the counter
     * resets.
     */
    private int maxRetryCount = 2;

    /**
     * Parked WeChat auth callbacks keyed by the id sent to the SDK; every read and write happens
     * inside a block synchronized on this map, and an entry is removed when it is completed or
     * failed.
     */
    private Map<String, WechatAuthCallback> pendingWechatCallbacks = new HashMap<>();

    /**
     * Holds whatever loadBootPage last parsed, including null; callers read it through
     * getBootPageCache.
     */
    private BootPageCache bootPageStore = new BootPageCache();

    private int statusBarHeight = 0;

    /**
     * Takes the parked callback out of the map under the lock and reports a failure to it; an
     * empty id skips the lookup entirely.
     */
    private void failPendingCallback(String wechatId, int errCode, String errorMessage) {
        WechatAuthCallback callback = null;
        if (!TextUtils.isEmpty(wechatId)) {
            synchronized (pendingWechatCallbacks) {
                callback = pendingWechatCallbacks.get(wechatId);
                if (callback != null) {
                    pendingWechatCallbacks.remove(wechatId);
                }
            }
        }

        // Unknown, empty or already-handled ids end here, and both helpers remove the entry, so a
        // parked callback is notified at most once.
        if (callback == null) {
            return;
        }

        // Called after the lock is released, so callback code never runs while the map is held.
        callback.onWechatAuthFailed(errCode, errorMessage);
    }

    /**
     * Counterpart of failPendingCallback that hands the app id and auth code to the parked
     * callback.
     */
    private void succeedPendingCallback(String wechatId, String wechatAppId, String wechatCode) {
        WechatAuthCallback callback = null;
        if (!TextUtils.isEmpty(wechatId)) {
            synchronized (pendingWechatCallbacks) {
                callback = pendingWechatCallbacks.get(wechatId);
                // Removed without a null check; removing a missing key from a HashMap does
                // nothing.
                pendingWechatCallbacks.remove(wechatId);
            }
        }

        if (callback == null) {
            return;
        }

        callback.onWechatAuthSuccess(wechatAppId, wechatCode);
    }

    /**
     * Asks the server for the user behind the current token, with an empty JSON body. An empty or
     * unparseable reply returns silently, so in that case the callback gets neither method.
     */
    public void fetchUserInfo(final UserInfoCallback callback) {
        AppContext.getInstance().getStatManager().trackEvent("user_info");
        String params = buildJsonBody(null);
        enqueue(createDefaultService(ILoginRequest.class).getUserInfoByToken(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
                        if (userInfo == null) {
                            return;
                        }

                        if (callback != null) {
                            callback.onUserInfoLoaded(userInfo);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onUserInfoFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Refreshes the ticket with no JavaScript callback: -1 fails the callbackId > -1 check, so the
     * new ticket is only stored.
     */
    public void refreshUserTicket(int accType) {
        requestUserTicket(accType, -1, null);
    }

    /**
     * Fetches a fresh user ticket, writes it and its expiry into the in-memory UserInfo, saves it
     * and, when callbackId is 0 or more, sends {"userTicket": ...} to the JavaScript manager under
     * the action "getUserTicket". Nothing is stored and the counter is left alone if there is no
     * user or the reply does not parse.
     */
    public void requestUserTicket(final int accType, final int callbackId, final String callbackAction) {
        final String params = buildJsonBody(ILoginRequest.accTypeKeys, accType);
        enqueue(createDefaultService(ILoginRequest.class).getUserTicket(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        UserTicketBean userTicketBean = JsonUtils.fromJson(result, UserTicketBean.class);

                        // The ticket is written into the UserInfo the user manager already holds,
                        // so save() persists that object.
                        UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
                        if (userInfo != null && userTicketBean != null) {
                            userInfo.setUserTicket(userTicketBean.getUserTicket());
                            userInfo.setUserTicketExpiresTime(userTicketBean.getUserTicketExpiresTime());

                            AppContext.getInstance().getUserManager().save();

                            if (callbackId > -1) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("userTicket", userInfo.getUserTicket());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AppContext.getInstance().getJavascriptManager().dispatchSyncResult(callbackId, "getUserTicket", callbackAction,
                                        jsonObject, params);
                            }

                            retryCount = 0; // reset the count
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // Retry trace with a limit of 2: first failure, count 0 so reissue and
                        // count 1; second failure, reissue and count 2; third failure, count reset
                        // to 0 and no more requests.
                        if (retryCount < maxRetryCount) {
                            int lastAccType = AppContext.getInstance().getUserManager().getLoginType();
                            // With no stored login type (-1), retrying stops here without
                            // resetting the counter.
                            if (lastAccType == -1) {
                                return;
                            }

                            // Retries with the stored login type, not the accType of the first
                            // call, and keeps the same JavaScript callback id and action.
                            requestUserTicket(lastAccType, callbackId, callbackAction);

                            // Incremented only after the retry request has been issued.
                            retryCount += 1;
                        } else {
                            retryCount = 0;
                        }
                    }
                });
    }


    /**
     * Parks the callback under a key made from the current time in milliseconds and starts the SDK
     * auth with that key; a null callback starts nothing. A second registration in the same
     * millisecond gets the same key and replaces the first entry.
     */
    public void registerWechatCallback(WechatAuthCallback callback) {
        if (callback == null) {
            return;
        }

        String wechatId = String.valueOf(System.currentTimeMillis());
        synchronized (pendingWechatCallbacks) {
            pendingWechatCallbacks.put(wechatId, callback);
        }

        // The SDK is expected to return this id so handleWechatAuthResult can find the parked
        // callback.
        WeChatSdk.getInstance().sendAuth(wechatId);
    }

    /**
     * Logs in with mobile and password. Empty input, or an empty digest, returns without a request
     * or callback; on success the user is stored with login type 1.
     */
    public void loginByMobile(final String mobile, String password, final LoginCallback callback) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            return;
        }

        // Only the Md5Utils digest of the password's default-charset bytes is sent, never the
        // plain password.
        String encPassword = Md5Utils.md5(password.getBytes());
        if (TextUtils.isEmpty(encPassword)) {
            return;
        }

        // Recorded before the request, so the fallback mobile is set even when the login fails.
        AppContext.getInstance().getUserManager().setFallbackMobile(mobile);

        final String params = buildJsonBody(ILoginRequest.passwordLoginKeys, mobile, encPassword);
        enqueue(createDefaultService(ILoginRequest.class).loginByMobile(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        // An empty or unparseable reply returns silently, with no call to the
                        // callback.
                        UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
                        if (userInfo == null) {
                            return;
                        }
                        // Login types used here: 1 for password login and register, 2 for WeChat,
                        // 3 for SMS.
                        userInfo.setLoginType(1);

                        // Stored and saved before the callback runs, so the callback already sees
                        // the user manager holding this user.
                        AppContext.getInstance().getUserManager().setUserInfo(userInfo);
                        AppContext.getInstance().getUserManager().save();
                        if (callback != null) {
                            callback.onLoginSuccess(1, userInfo);
                        }

                        AppContext.getInstance().getStatManager().trackEvent("login_mobile");
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onLoginFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Logs in with mobile and SMS captcha, following the same path as loginByMobile but sending
     * the captcha unchanged and tagging the user with type 3.
     */
    public void loginBySms(final String mobile, String captcha, final LoginCallback callback) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha)) {
            return;
        }

        AppContext.getInstance().getUserManager().setFallbackMobile(mobile);

        final String params = buildJsonBody(ILoginRequest.captchaLoginKeys, mobile, captcha);
        enqueue(createDefaultService(ILoginRequest.class).loginBySms(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
                        if (userInfo == null) {
                            return;
                        }
                        userInfo.setLoginType(3);

                        AppContext.getInstance().getUserManager().setUserInfo(userInfo);
                        AppContext.getInstance().getUserManager().save();
                        if (callback != null) {
                            callback.onLoginSuccess(3, userInfo);
                        }

                        AppContext.getInstance().getStatManager().trackEvent("login_sms");
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onLoginFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Exchanges the WeChat app id and auth code for a user, tagged with type 2; unlike the mobile
     * logins, it records no fallback mobile.
     */
    public void loginByWechat(final String wechatAppId, final String wechatCode, final LoginCallback callback) {
        if (TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(wechatCode)) {
            return;
        }

        String params = buildJsonBody(ILoginRequest.wechatLoginKeys, wechatAppId, wechatCode);
        enqueue(createDefaultService(ILoginRequest.class).loginByWechat(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
                        if (userInfo == null) {
                            return;
                        }
                        userInfo.setLoginType(2);

                        AppContext.getInstance().getUserManager().setUserInfo(userInfo);
                        AppContext.getInstance().getUserManager().save();
                        if (callback != null) {
                            callback.onLoginSuccess(2, userInfo);
                        }

                        AppContext.getInstance().getStatManager().trackEvent("login_wechat");
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onLoginFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });

    }

    /**
     * Logs out with no listener.
     */
    public void logout() {
        logout(null);
    }

    /**
     * Tells the server, then clears the local user at once (the request already holds its body),
     * and reports success to the listener.
     */
    public void logout(OperationListener listener) {
        // A user who is not logged in returns here, and the listener is not called.
        if (!AppContext.getInstance().getUserManager().isLogin()) {
            return;
        }

        String params = buildJsonBody(null);
        enqueue(createDefaultService(ILoginRequest.class).logout(params),
                new NetworkListener() {

                    // The server reply and any error are ignored; the local logout below does not
                    // depend on them.
                    @Override
                    public void onMessage(String result) {
                    }

                    @Override
                    public void onError(NetworkError error) {
                    }
                });
        // Runs right after the enqueue call, without waiting for the server's reply.
        AppContext.getInstance().getUserManager().logout();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Sends a scanned URL to the server for parsing. An empty URL returns with no request and no
     * tracking event; any non-empty reply counts as success, and its content is not passed on.
     */
    public void resolveScanCode(String originUrl, final ScanCodeCallback callback) {
        if (TextUtils.isEmpty(originUrl)) {
            return;
        }

        AppContext.getInstance().getStatManager().trackEvent("recommend_resolve");
        String params = buildJsonBody(ILoginRequest.urlKeys, originUrl);
        enqueue(createDefaultService(ILoginRequest.class).parseScanCode(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        if (callback != null) {
                            callback.onScanCodeSuccess();
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onScanCodeFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });

    }

    /**
     * Registers a new account and logs it in with type 1. All three inputs must be non-empty, or
     * it returns without a request or callback.
     */
    public void register(String captcha, final String mobile, String password, final LoginCallback callback) {
        if (TextUtils.isEmpty(captcha) || TextUtils.isEmpty(mobile)
                || TextUtils.isEmpty(password)) {
            return;
        }

        // The professional field is always sent as the string "0".
        String professional = String.valueOf(0);
        AppContext.getInstance().getUserManager().setFallbackMobile(mobile);

        // The password is sent as given, whereas loginByMobile sends the Md5Utils digest.
        String params = buildJsonBody(ILoginRequest.registerKeys, captcha, mobile, password, professional);
        enqueue(createDefaultService(ILoginRequest.class).register(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
                        if (userInfo == null) {
                            return;
                        }
                        userInfo.setLoginType(1);

                        AppContext.getInstance().getUserManager().setUserInfo(userInfo);
                        AppContext.getInstance().getUserManager().save();
                        if (callback != null) {
                            callback.onLoginSuccess(1, userInfo);
                        }

                        AppContext.getInstance().getStatManager().trackEvent("register");
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onLoginFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Requests an SMS captcha for the given usage. The mobile is not checked for emptiness and is
     * recorded as the fallback mobile before the request.
     */
    public void sendCaptcha(String mobile, int usage, final SendCaptchaCallback callback) {
        AppContext.getInstance().getUserManager().setFallbackMobile(mobile);

        AppContext.getInstance().getStatManager().trackEvent("send_captcha");
        String params = buildJsonBody(ILoginRequest.sendCaptchaKeys, mobile, usage);
        enqueue(createDefaultService(ILoginRequest.class).sendCaptcha(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        // Any reply, even an empty one, counts as success.
                        if (callback != null) {
                            callback.onSendCaptchaSuccess();
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onSendCaptchaFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Completes or fails the callback parked under wechatId, based on the SDK result in the
     * intent's extras. A null intent fails it with code 412 and the login_wechat_failed text.
     */
    public void handleWechatAuthResult(String wechatId, final Intent intent) {
        if (intent == null) {
            failPendingCallback(wechatId, 412, ResourceHelper.getInstance().getString(R.string.login_wechat_failed));
            return;
        }

        Bundle bundle = intent.getExtras();
        // errCode 0 is a success, -2 and -4 fail the pending callback, other codes are ignored
        int errCode = bundle.getInt("errCode", -4);
        switch (errCode) {
            case 0:
                int type = bundle.getInt("type", 0);
                // Only type 1 is accepted; any other type, including a missing one read as 0,
                // fails the callback.
                if (type != 1) {
                    failPendingCallback(wechatId, 412, ResourceHelper.getInstance().getString(R.string.login_wechat_failed));
                    return;
                }

                String wechatCode = bundle.getString("code");
                // The app id comes from the SDK singleton, not from the intent.
                String wechatAppId = WeChatSdk.getInstance().getAppId();
                if (TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(wechatCode)) {
                    failPendingCallback(wechatId, 412, ResourceHelper.getInstance().getString(R.string.login_wechat_failed));
                    return;
                }

                succeedPendingCallback(wechatId, wechatAppId, wechatCode);
                break;
            case -2:
            case -4:
                failPendingCallback(wechatId, 412, ResourceHelper.getInstance().getString(R.string.login_wechat_failed));
                break;
            // The entry stays in the map, so a later result carrying the same id can still
            // complete it.
            default:
                break;
        }
    }

    /**
     * Sends the user's location; both success and error are ignored, so callers get no result.
     */
    public void updateUserLocation(int appId, String cityName, String provinceName, String areaName) {
        String params = buildJsonBody(ILoginRequest.locationKeys, appId, cityName, provinceName, areaName);
        enqueue(createDefaultService(ILoginRequest.class).updateUserLocation(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                    }

                    @Override
                    public void onError(NetworkError error) {
                    }
                });
    }

    /**
     * Sends the captcha, old and new mobile and device id for validation. A parsed reply is passed
     * to callback.onError with its existCode and optional tips; a network error shows a custom
     * toast and then calls callback.onSuccess.
     */
    public void checkValidate(String captcha, String oldMobile, String newMobile, String deviceId, final OperationListener callback) {
        String params = buildJsonBody(ILoginRequest.changePhoneKeys, captcha, oldMobile, newMobile, deviceId);
        enqueue(createDefaultService(ILoginRequest.class).getValidate(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws if existCode is absent or not a number; the catch
                            // below only logs, so the callback is then never called.
                            int errorCode = jsonObject.getInt("existCode");
                            String errorMessage = null;
                            // tips is optional; without it the message passed on is null.
                            if (jsonObject.has("tips")) {
                                errorMessage = jsonObject.getString("tips");
                            }

                            if (callback != null) {
                                callback.onError(errorCode, errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // The toast view is inflated from the application context, since no
                        // Activity is available here.
                        Context context = AppContextHolder.getAppContext();

                        View view = View.inflate(context, R.layout.com_reading, null);
                        ImageView mImg = view.findViewById(R.id.imgTips);
                        mImg.setImageResource(R.mipmap.com_reading_00);
                        TextView mTxtMessage = view.findViewById(R.id.txtTips);
                        mTxtMessage.setText(error.getErrorMessage());
                        ToastUtils.show(AppContextHolder.getAppContext(), view);

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Binds a mobile to the current account. All three inputs must be non-empty, or it returns
     * without a request or callback.
     */
    public void bindMobile(String mobile, String password, String captcha, final BindMobileCallback callback) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            return;
        }

        // Values go in the order captcha, mobile, password, not the order of the method's
        // parameters.
        String params = buildJsonBody(ILoginRequest.bindMobileKeys, captcha, mobile, password);
        enqueue(createDefaultService(ILoginRequest.class).bindMobile(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        // The user and agent ids are read straight from the reply JSON, without
                        // parsing a bean.
                        long userId = JsonUtils.getLong(result, "id");
                        long agentId = JsonUtils.getLong(result, "agentId");

                        if (callback != null) {
                            callback.onBindSuccess(userId, agentId);
                        }

                        AppContext.getInstance().getStatManager().trackEvent("bind_mobile");
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onBindFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Asks the server to cancel the account; neither input is checked before the request.
     */
    public void cancelAccount(String captcha, String mobile, final CancelAccountCallback callback) {
        String params = buildJsonBody(ILoginRequest.captchaMobileKeys, captcha, mobile);
        enqueue(createDefaultService(ILoginRequest.class).cancelAccount(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (callback != null) {
                            callback.onCancelAccount();
                        }
                        // Local state is cleared only after the callback has returned.
                        AppContext.getInstance().getUserManager().clearState();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // On failure only a toast is shown; the callback is not called.
                        ToastUtils.show(AppContextHolder.getAppContext(), error.getErrorMessage());
                    }
                });
    }

    /**
     * Changes the bound mobile number.
     */
    public void changePhone(String oldMobile, String newMobile, String captcha, final PassWdResultCallback callback) {
        String params = buildJsonBody(ILoginRequest.changeMobileKeys, oldMobile, newMobile, captcha);
        enqueue(createDefaultService(ILoginRequest.class).changePhone(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String json) {
                        // Falls back to the raw reply when it is not JSON or has no tips; either
                        // way the result is reported as success.
                        String message = json;
                        try {
                            JSONObject object = new JSONObject(json);
                            message = object.getString("tips");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onResult(true, message);
                        }
                    }

                    @Override
                    public void onError(NetworkError networkError) {
                        // Reported as false with the network error message.
                        if (callback != null) {
                            callback.onResult(false, networkError.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Checks whether the captcha is valid.
     */
    public void checkCaptcha(String mobile, int usage, String captcha, final CheckCaptchaCallback callback) {
        // Only the mobile is checked; an empty captcha is still sent.
        if (TextUtils.isEmpty(mobile)) {
            return;
        }

        String params = buildJsonBody(ILoginRequest.captchaUsageKeys, mobile, usage, captcha);
        enqueue(createDefaultService(ILoginRequest.class).checkCaptcha(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (callback != null) {
                            callback.onCheckCaptchaSuccess();
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        if (callback != null) {
                            callback.onCheckCaptchaFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Fetches boot-page data for resourceId, stores it in the cache and prefetches the images of
     * messages that have not yet ended; the other two values in the body are fixed.
     */
    public void loadBootPage(int resourceId) {
        String params = buildJsonBody(ILoginRequest.applyIdKeys, 8, 1, resourceId);
        enqueue(createDefaultService(ILoginRequest.class).getBootPage(params),
                new NetworkListener() {

                    @Override
                    public void onMessage(String result) {
                        if (TextUtils.isEmpty(result)) {
                            // An empty reply also updates the cache, passing it null.
                            bootPageStore.saveBootPage(null);
                            return;
                        }

                        BootPageBean bootPageBean = JsonUtils.fromJson(result, BootPageBean.class);
                        // Saved before the null check, so a reply that fails to parse also stores
                        // null.
                        bootPageStore.saveBootPage(bootPageBean);
                        if (bootPageBean == null) {
                            return;
                        }

                        List<BootPageBean.Meg> megList = bootPageBean.getMsgList();
                        if (megList == null || megList.size() == 0) {
                            return;
                        }

                        // Seconds since the epoch, so the message end times are compared in
                        // seconds.
                        long nowTime = System.currentTimeMillis() / 1000;
                        for (BootPageBean.Meg meg : megList) {
                            // Example: with now at 1000, a message ending at 1001 is prefetched,
                            // and one ending at 1000 is skipped.
                            if (meg.getEndTime() > nowTime) {
                                // prefetch the images of messages that have not expired
                                ImageLoader.getInstance().prefetch(meg.getImgUrl());
                            }
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                    }
                });
    }

    /**
     * Stores the height on this manager.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Returns the cache instance that loadBootPage writes to.
     */
    public BootPageCache getBootPageCache() {
        return bootPageStore;
    }
}
