/*
 * Retrofit declaration of a POST to /api/user/kick-out that carries a prebuilt string body; keys
 * lists no fields for that body.
 */
package com.ym.ecpark.logic.kickout.protocol;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IKickOutRequest {

    static String[] keys = new String[]{
    };

    @POST("/api/user/kick-out")
    Call<BaseResponseBean> checkKickOut(@Body String body);

}
