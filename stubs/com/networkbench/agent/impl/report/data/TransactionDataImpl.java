/*
 * Stand-in for com.networkbench.agent.impl.report.data.TransactionDataImpl of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * The agent's upload record of one request; nothing is uploaded here, so it keeps nothing.
 */
package com.networkbench.agent.impl.report.data;

import com.networkbench.agent.impl.harvest.HttpLibType;
import com.networkbench.agent.impl.harvest.RequestMethodType;

public class TransactionDataImpl {

    public TransactionDataImpl(String url, int responseCode, String carrier, long startTime, long endTime,
                               long bytesSent, long bytesReceived, String appData,
                               RequestMethodType requestMethod, HttpLibType httpLibType, String cdnVendorName,
                               int dnsTime, int statusCode, int errorCode, int connectTime, int sslTime,
                               int firstPacketTime, String contentType) {
    }
}
