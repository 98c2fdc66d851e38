/*
 * Requests and dismisses ads through an IAdRequest service created by ApiLogic. Each call builds a
 * JSON body from IAdRequest's key arrays plus positional values, enqueues it, and handles the
 * reply in a NetworkListener. Network errors are ignored in both calls.
 */
package com.ym.ecpark.logic.ad;

import android.text.TextUtils;

import app.net.ApiLogic;
import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;

import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.logic.ad.cache.AdInfoCache;
import com.ym.ecpark.logic.ad.bean.AdInfo;
import com.ym.ecpark.logic.ad.protocol.AdInfoListener;
import com.ym.ecpark.logic.ad.protocol.IAdRequest;

/**
 * 广告管理类.
 */
public class AdManager extends ApiLogic {
    private AdInfoCache settings = null;

    public AdManager() {
        super();
        // The value returned by getAdInfo is not kept.
        settings = new AdInfoCache();
        settings.getAdInfo();
    }

    public void requestAd(String provinceName, String cityName, final AdInfoListener listener) {
        // Values are matched to IAdRequest.cityParamKeys by position, so their order must follow
        // that array.
        String body = buildJsonBody(IAdRequest.cityParamKeys, provinceName, cityName, 8, 1);
        enqueue(createDefaultService(IAdRequest.class).getAd(body), new NetworkListener() {
            @Override
            public void onMessage(String message) {
                if (TextUtils.isEmpty(message)) return;
                // An empty message or one that does not parse into AdInfo ends the call without
                // notifying the listener; a null listener is also skipped.
                AdInfo adInfo = JsonUtils.fromJson(message, AdInfo.class);
                if (adInfo == null) return;
                if (listener != null) listener.onAdInfoReceived(adInfo);
            }

            @Override
            public void onError(NetworkError error) {

            }
        });
    }

    /**
     * 关闭广告
     */
    public void closeAd(String popupAdId) {
        // Values are matched to closeParamKeys by position; the reply is not used whatever it
        // contains.
        String body = buildJsonBody(IAdRequest.closeParamKeys, 8, popupAdId);
        enqueue(createDefaultService(IAdRequest.class).closeAd(body), new NetworkListener() {
            @Override
            public void onMessage(String message) {
                if (TextUtils.isEmpty(message)) return;
            }

            @Override
            public void onError(NetworkError error) {

            }
        });
    }
}
