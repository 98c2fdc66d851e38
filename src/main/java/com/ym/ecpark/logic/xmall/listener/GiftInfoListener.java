/*
 * Receives new-user gift info, only ever with a non-null value.
 */
package com.ym.ecpark.logic.xmall.listener;

import com.ym.ecpark.logic.xmall.bean.GiftInfo;

public interface GiftInfoListener {
    void onGiftInfo(GiftInfo info);
}
