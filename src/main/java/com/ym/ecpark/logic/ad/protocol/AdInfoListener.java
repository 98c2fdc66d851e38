/*
 * Callback that hands a received AdInfo to interested code.
 */
package com.ym.ecpark.logic.ad.protocol;

import com.ym.ecpark.logic.ad.bean.AdInfo;

public interface AdInfoListener {
    void onAdInfoReceived(AdInfo adInfo);
}
