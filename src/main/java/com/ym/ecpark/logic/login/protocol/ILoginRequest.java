/*
 * Declares the Retrofit endpoints for login, registration, captcha, phone binding, account and
 * boot-page calls. Each method posts an already serialized String body and returns a Retrofit Call
 * that the caller must execute or enqueue. The key arrays list body field names in a fixed order.
 * This matches how NoticeManager passes an INoticeRequest key array together with values in that
 * same order to buildJsonBody.
 */
package com.ym.ecpark.logic.login.protocol;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;
import com.ym.ecpark.logic.login.bean.BootPageBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Most calls parse into BaseResponseBean, but changePhone, getValidate and getBootPage parse into
 * BootPageBean instead.
 */
public interface ILoginRequest {

    /**
     * Interface fields are implicitly public static final, so every caller shares these same array
     * instances.
     */
    String[] passwordLoginKeys = new String[]{"mobile", "password"};
    String[] wechatLoginKeys = new String[]{"appid", "code"};
    String[] urlKeys = new String[]{"url"};
    String[] sendCaptchaKeys = new String[]{"mobile", "usage"};
    String[] captchaUsageKeys = new String[]{"mobile", "usage", "captcha"};
    String[] captchaLoginKeys = new String[]{"mobile", "captcha"};
    /**
     * Values must be supplied in this order: captcha, mobile, password, agentId.
     */
    String[] registerKeys = new String[]{"captcha", "mobile", "password", "agentId"};
    String[] bindMobileKeys = new String[]{"captcha", "mobile", "password"};
    /**
     * Field names for the boot-page request, which the caller fills in the order applyId, osId,
     * resWide.
     */
    String[] applyIdKeys = new String[]{"applyId", "osId", "resWide"};
    /**
     * These names differ from changeMobileKeys in both order and content: this array adds deviceid
     * and puts captcha first.
     */
    String[] changePhoneKeys = new String[]{"captcha", "oldMobile", "newMobile", "deviceid"};
    String[] changeMobileKeys = new String[]{"oldMobile", "newMobile", "captcha"};
    /**
     * The order here is cityName then provinceName, so values built from it must follow that
     * order.
     */
    String[] locationKeys = new String[]{"appId", "cityName", "provinceName", "areaName"};
    String[] accTypeKeys = new String[]{"accType"};
    String[] captchaMobileKeys = new String[]{"captcha", "mobile"};

    /**
     * 手机号密码登陆
     */
    @POST("/api/user/login")
    Call<BaseResponseBean> loginByMobile(@Body String data);

    /**
     * 手机验证码登陆
     */
    @POST("/api/user/captcha-login")
    Call<BaseResponseBean> loginBySms(@Body String data);

    /**
     * 发送短信验证码
     */
    @POST("/api/common-captcha")
    Call<BaseResponseBean> sendCaptcha(@Body String data);

    /**
     * 用户注册
     */
    @POST("/api/user/register")
    Call<BaseResponseBean> register(@Body String data);


    /**
     * 绑定手机号
     */
    @POST("/api/register/bind/mobile")
    Call<BaseResponseBean> bindMobile(@Body String data);

    /**
     * Posts to the recommend confirm path, a sibling of the recommend resolve and get-agent
     * endpoints below.
     */
    @POST("/api/recommend/confirm")
    Call<BaseResponseBean> confirmRecommend(@Body String data);

    /**
     * 注销当前登录账户
     */
    @POST("/api/user/cancel")
    Call<BaseResponseBean> cancelAccount(@Body String data);

    /**
     * 退出登录
     */
    @POST("/api/user/logout")
    Call<BaseResponseBean> logout(@Body String data);

    /**
     * 更换绑定手机号
     */
    @POST("/api/bind/mobile")
    Call<BootPageBean> changePhone(@Body String data);

    /**
     * Posts the body to the user-ticket endpoint and returns the generic response wrapper.
     */
    @POST("/api/get-userTicket")
    Call<BaseResponseBean> getUserTicket(@Body String data);

    /**
     * 短信验证码校验
     */
    @POST("/api/common-captcha/validate")
    Call<BaseResponseBean> checkCaptcha(@Body String data);

    /**
     * 校验跳转地址
     */
    @POST("/api/user/validate")
    Call<BootPageBean> getValidate(@Body String data);

    /**
     * 微信登陆
     */
    @POST("/api/user/login")
    Call<BaseResponseBean> loginByWechat(@Body String data);

    /**
     * 微信绑定
     */
    @POST("/api/register/bind/wexin")
    Call<BaseResponseBean> bindWechat(@Body String data);

    /**
     * 启动页查询
     */
    @POST("/msg/appBlinkPage/get")
    Call<BootPageBean> getBootPage(@Body String data);


    /**
     * 更新用户位置
     */
    @POST("/api/update-user-location")
    Call<BaseResponseBean> updateUserLocation(@Body String data);

    /**
     * 解析扫码结果
     */
    @POST("/api/recommend/resolve")
    Call<BaseResponseBean> parseScanCode(@Body String data);

    /**
     * 获取推荐人信息
     */
    @POST("/api/recommend/get-agent")
    Call<BaseResponseBean> getAgent(@Body String data);


    /**
     * 根据token查询用户信息
     */
    @POST("/api/user/info")
    Call<BaseResponseBean> getUserInfoByToken(@Body String data);


}
