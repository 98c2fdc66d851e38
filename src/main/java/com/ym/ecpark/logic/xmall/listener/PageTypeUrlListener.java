/*
 * Receives the mall URL, or null when the gateway request fails.
 */
package com.ym.ecpark.logic.xmall.listener;

public interface PageTypeUrlListener {
    /**
     * 加载到url
     */
    void onUrl(String url);
}
