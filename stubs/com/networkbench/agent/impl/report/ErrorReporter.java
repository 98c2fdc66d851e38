/*
 * Stand-in for com.networkbench.agent.impl.report.ErrorReporter of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The agent's error upload; nothing is uploaded here.
 */
package com.networkbench.agent.impl.report;

import com.networkbench.agent.impl.harvest.HttpLibType;

import java.util.Map;

public class ErrorReporter {

    public static void reportHttpError(String url, String formattedUrlParams, String allGetRequestParams,
                                       int responseCode, String responseBody, Map<String, Object> headers,
                                       String exceptionMessage, HttpLibType httpLibType, int statusCode,
                                       int firstPacketTime, String cdnVendorName) {
    }
}
