/*
 * Reads ad info that was saved earlier in a preferences store named "ad", opened with the
 * application context when the cache is built.
 */
package com.ym.ecpark.logic.ad.cache;

import android.content.Context;

import com.ym.ecpark.common.helper.PrefsHelper;
import app.context.AppContextHolder;
import com.ym.ecpark.logic.ad.bean.AdInfo;
import com.ym.ecpark.logic.base.misc.BaseStub;

/**
 * 广告缓存
 */
public class AdCache extends BaseStub {

    private PrefsHelper store = null;

    public AdCache() {
        Context context = AppContextHolder.getAppContext();
        store = new PrefsHelper(context, "ad", 2);
    }

    public AdInfo getAdInfo() {
        // Turning the stored value back into an AdInfo is left to PrefsHelper, under the key
        // "ad_info".
        return store.get("ad_info", AdInfo.class);
    }

}
