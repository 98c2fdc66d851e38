/*
 * Declares a Retrofit service whose methods each take a map of form fields and return an
 * unexecuted Call of BaseResponseBean; nothing is sent until the caller executes or enqueues that
 * Call. Every method except getGWToken posts to the same "/gateway" path with the same return
 * type, so for those calls the server can only tell operations apart by the field values in the
 * map. The String arrays name the form field keys that requests of various kinds use; callers fill
 * in the values.
 */
package com.ym.ecpark.logic.xmall.protocol;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IGatewayRequest {

    /**
     * Six keys for a module request; pageSize and checkCacheNewer are camel case while the rest
     * use underscores, so keys must be copied exactly.
     */
    String[] MODULE_PARAMS = new String[]{
            "module",
            "user_id",
            "is_vip",
            "checkCacheNewer",
            "source",
            "pageSize"
    };

    String[] SOURCE_PARAMS = new String[]{
            "user_id",
            "source"
    };

    /**
     * Holds the same two keys, in the same order, as SOURCE_PARAMS.
     */
    String[] SOURCE_PARAMS_ALT = new String[]{
            "user_id",
            "source"
    };

    String[] USER_ID_PARAMS = new String[]{
            "user_id"
    };

    /**
     * Uses userId rather than user_id, unlike the other key arrays.
     */
    String[] USER_PROPERTY_PARAMS = new String[]{
            "userId",
            "withProperty"
    };

    /**
     * Holds the same single key as USER_ID_PARAMS and USER_ID_PARAM_LIST.
     */
    String[] USER_ID_HOLDER_PARAMS = new String[]{
            "user_id"
    };

    String[] USER_ID_PARAM_LIST = new String[]{
            "user_id"
    };

    /**
     * Five keys for a step upload, with step_list alongside the device and user fields.
     */
    String[] STEPS_UPLOAD_PARAMS = new String[]{
            "user_id",
            "platform",
            "device_code",
            "mobile_no",
            "step_list"
    };

    String[] BASE_DATA_PARAMS = new String[]{
            "user_id",
            "base_data"
    };

    /**
     * Paging keys: page_no and page_size use underscores, while orderBy is camel case.
     */
    String[] PAGED_ORDER_PARAMS = new String[]{
            "user_id",
            "page_no",
            "page_size",
            "orderBy"
    };

    String[] SEARCH_WORD_PARAMS = new String[]{
            "user_id",
            "search_word"
    };

    /** 标记新人礼已读 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> markNewerRead(@FieldMap Map<String, Object> paramMap);

    /** 获取配置信息 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getConfig(@FieldMap Map<String, Object> paramMap);

    /** 获取新人礼信息 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getNewPeopleGiftInfo(@FieldMap Map<String, Object> paramMap);

    // 计步器

    /** 计步上传 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> uploadSteps(@FieldMap Map<String, Object> paramMap);

    //分享二维码

    /** 获取分享海报 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getSharePoster(@FieldMap Map<String, Object> paramMap);

    /** 上传图片 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> uploadImg(@FieldMap Map<String, Object> paramMap);

    /** 获取 GW Token */
    @FormUrlEncoded
    @POST("/openapi/auth/gwToken/get")
    Call<BaseResponseBean> getGWToken(@FieldMap Map<String, Object> paramMap);

    // Web

    /** 获取页面的地址集合 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getPageTypeUrl(@FieldMap Map<String, Object> paramMap);

    // 搜索历史

    /** 添加搜索历史 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> addSearchHistory(@FieldMap Map<String, Object> paramMap);

    /** 获取搜索历史 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getSearchHistory(@FieldMap Map<String, Object> paramMap);

    /** 清空搜索历史 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> clearSearchHistory(@FieldMap Map<String, Object> paramMap);

    // 收藏

    /** 添加收藏 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> addCollection(@FieldMap Map<String, Object> paramMap);

    /** 删除收藏 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> delCollection(@FieldMap Map<String, Object> paramMap);

    /** 检查收藏 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> isCollection(@FieldMap Map<String, Object> paramMap);

    // 购物车

    /** 获取购物车商品数量 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getShopCartNumber(@FieldMap Map<String, Object> paramMap);

    // 用户中心

    /** 获取用户中心用户信息 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getUserCenterUserInfo(@FieldMap Map<String, Object> paramMap);

    // 获取用户信息

    /** 获取登录用户信息 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getUserInfo(@FieldMap Map<String, Object> paramMap);

    /** 获取站点cid */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getCityId(@FieldMap Map<String, Object> paramMap);

    // 推广数据

    /** 获取推广数据 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getPromoteData(@FieldMap Map<String, Object> paramMap);

    /** 获取图标 */
    @FormUrlEncoded
    @POST("/gateway")
    Call<BaseResponseBean> getIcon(@FieldMap Map<String, Object> paramMap);
}
