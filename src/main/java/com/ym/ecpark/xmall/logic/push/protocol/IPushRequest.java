/*
 * Declares Retrofit POST calls, each of which sends a prebuilt string body and returns a
 * BaseResponseBean, together with arrays of field names for building those bodies;
 * PushLogicManager uses TOKEN_FIELDS together with sendPushToken.
 */
package com.ym.ecpark.xmall.logic.push.protocol;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 推送 协议 接口 规范
 */
public interface IPushRequest {

    /**
     * PushLogicManager passes its five values in this exact order, so renaming, reordering or
     * adding names means changing that call as well.
     */
    String[] TOKEN_FIELDS = {
            "deviceToken"//推送token
            , "appId",//appId
            "deviceModel",//设备型号
            "deviceSystem",//设备系统版本
            "model"
    };

    String[] TMP_ID_FIELDS = {
            "appId",
            "tmpId"
    };

    String[] APP_ID_FIELDS = {
            "appId"
    };

    /**
     * 发送push token
     */
    @POST("/collection/jpush")
    Call<BaseResponseBean> sendPushToken(@Body String param);

    /**
     * 删除push token
     */
    @POST("/jpush/delete")
    Call<BaseResponseBean> deletePushToken(@Body String param);


    /**
     * 推送消息
     */
    @POST("/msg/push")
    Call<BaseResponseBean> push(@Body String param);
}
