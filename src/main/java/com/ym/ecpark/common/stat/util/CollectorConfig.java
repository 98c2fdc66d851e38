package com.ym.ecpark.common.stat.util;

/**
 * 上报地址
 *
 */
public class CollectorConfig {
    /**
     * 上报地址
     */
    public static String collectorUrl = "http://test-gateway.example/gw-collector";
}
