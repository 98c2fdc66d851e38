/*
 * Retrofit endpoint that POSTs a raw string body to the Android latest-version path and returns a
 * BaseResponseBean call.
 */
package com.ym.ecpark.logic.config.protocol;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ICheckUpdateRequest {
    @POST("/api/android-latest-version")
    Call<BaseResponseBean> checkUpdate(@Body String map);
}
