/*
 * Gets either the parsed promote banner or a no-promote signal.
 */
package com.ym.ecpark.logic.xmall.listener;

import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo;

public interface PromoteListener {
    void showPromote(PromoteBannerInfo entity);

    void onNoPromote();
}
