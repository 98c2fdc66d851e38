/*
 * Reads the last stored AdInfo from a preferences store named "ad", which is opened with the
 * application context when the cache is constructed. getAdInfo decodes the "ad_info" entry into an
 * AdInfo.
 */
package com.ym.ecpark.logic.ad.cache;

import android.content.Context;

import app.context.AppContextHolder;
import com.ym.ecpark.logic.base.misc.BaseStub;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.logic.ad.bean.AdInfo;

public class AdInfoCache extends BaseStub {

    private PrefsHelper cache = null;

    public AdInfoCache() {
        Context context = AppContextHolder.getAppContext();
        cache = new PrefsHelper(context, "ad", 2);
    }

    public AdInfo getAdInfo() {
        return cache.getObject("ad_info", AdInfo.class);
    }

}
