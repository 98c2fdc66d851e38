package com.ym.ecpark.logic.passwd.protocol;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 修改密码相关接口协议定义
 */
public interface IPassWdRequest {

    /**
     * 重置密码参数
     */
    String[] RESET_PWD_KEYS = {
            "mobile",                         //手机号
            "captcha",                           //验证码
            "password"                               //密码
    };

    /**
     * 校验验证码参数 3
     */
    String[] CHECK_CODE_KEYS = {
            "mobile",                         //手机号
            "deviceid",                               //设备id
            "captcha"                               //验证码
    };

    /**
     * 验证码修改密码
     */
    @POST("/api/user/captcha-resetpwd")
    Call<BaseResponseBean> resetPwd(@Body String json);

    /**
     * 校验验证码接口
     */
    @POST("/api/captcha-antirobot")
    Call<BaseResponseBean> checkCode(@Body String json);
}
