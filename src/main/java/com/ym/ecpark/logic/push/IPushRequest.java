/*
 * Declares the Retrofit endpoints for push messaging, each posting a prebuilt JSON string body and
 * returning a BaseResponseBean call, plus the key list used to build the token upload body.
 */
package com.ym.ecpark.logic.push;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IPushRequest {
    /**
     * Order matters: uploadPushToken passes its values by position in this same order.
     */
    String[] SEND_TOKEN_KEYS = {
            "deviceToken",                                //token
    		"appId",                                         //应用id
    		"deviceModel",                                 //设备
    		"deviceSystem",                                //系统
    		"model"                                          //推送方式
    };

    /**
     * 消息推送
     */
    @POST("/msg/push")
    Call<BaseResponseBean> push(@Body String json);

    /**
     * 发送推送的token值
     */
    @POST("/collection/jpush")
    Call<BaseResponseBean> sendPushToken(@Body String json);
    
    /**
     * 删除推送的token值
     */
    @POST("/jpush/delete")
    Call<BaseResponseBean> deletePushToken(@Body String json);
    
}
