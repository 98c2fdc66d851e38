/*
 * Retrofit service that declares the two config POSTs used by ConfigManager, each sending a
 * prebuilt JSON string as the body.
 */
package com.ym.ecpark.logic.config.manager;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IConfigRequest {

    @POST("/api/config-client")
    Call<BaseResponseBean> getClientConfig(@Body String params);

    @POST("/api/config/client-config")
    Call<BaseResponseBean> getTbsConfig(@Body String params);
}
