/*
 * Retrofit service for the notice API. Each method POSTs a pre-built String body and returns a
 * Call, and the string arrays list parameter key names for the requests.
 */
package com.ym.ecpark.logic.notice.protocol;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;
import com.ym.ecpark.logic.notice.bean.NoticeListInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface INoticeRequest {

    /**
     * Interface fields are implicitly public static final, so these key arrays are shared
     * constants.
     */
    String[] areaParams = {
            "provinceName",
            "cityName",
            "applyId",
            "osId",
    };

    String[] appIdParams = {
            "appId"
    };

    String[] messageParams = {
            "messageIds",
            "type",
            "appId",
    };

    String[] listParams = {
            "appId",
            "type2",
            "startPos",
            "pageSize",
            "timestamp",
            "direction"
    };

    String[] controlParams = {
            "msgNoticeControl"
    };


    /**
     * Only getAllMsg is parsed into NoticeListInfo; every other call returns a plain
     * BaseResponseBean.
     */
    @POST("/msg/getAll")
    Call<NoticeListInfo> getAllMsg(@Body String request);

    @POST("/msg/appForceRead/get")
    Call<BaseResponseBean> getForceReadMSG(@Body String request);

    /**
     * Unlike the others, this path has no leading slash, so Retrofit resolves it relative to the
     * base URL's path instead of from the host root.
     */
    @POST("msg/get")
    Call<BaseResponseBean> getMsg(@Body String request);

    @POST("/msg/notice/get")
    Call<BaseResponseBean> getNoticeControl(@Body String request);

    @POST("/msg/status/put")
    Call<BaseResponseBean> setMsgHasRead(@Body String request);

    @POST("/msg/notice/control")
    Call<BaseResponseBean> setNoticeControl(@Body String request);

}
