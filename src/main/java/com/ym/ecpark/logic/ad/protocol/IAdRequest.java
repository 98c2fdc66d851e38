/*
 * Retrofit service declaring three POST endpoints, each taking a prebuilt string body: fetching
 * the popup ad, closing it, and fetching the current city.
 */
package com.ym.ecpark.logic.ad.protocol;

import com.ym.ecpark.logic.ad.bean.AdInfo;
import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IAdRequest {
    @POST("/msg/appPopupWindow/get")
    Call<AdInfo> getAd(@Body String obj);
    
    @POST("/msg/appPopupWindow/close")
    Call<BaseResponseBean> closeAd(@Body String obj);
    
    /**
     * As interface fields these arrays are implicitly public static final. Their elements can
     * still be reassigned, though, because final fixes only the array reference.
     */
    static String[] cityParamKeys = {"provinceName", "cityName", "applyId", "osId"};
    static String[] closeParamKeys = {"applyId", "appPopAdsId"};
    
    @POST("/curCity")
    Call<AdInfo> getCurCity(@Body String obj);
}
