/*
 * Retrofit service that declares the POST for chat login info, with a prebuilt JSON string sent as
 * the body.
 */
package com.ym.ecpark.logic.chat.protocol;

import com.ym.ecpark.logic.chat.bean.ChatLoginInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IChatLogin {


    @POST("/op/custom-user/get")
    Call<ChatLoginInfo> getChatLoginInfo(@Body String params);
}
