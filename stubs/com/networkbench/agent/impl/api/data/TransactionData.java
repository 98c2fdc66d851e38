/*
 * Stand-in for com.networkbench.agent.impl.api.data.TransactionData of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * One finished HTTP request as NBSTransactionState.end() records it. Bytes sent and the DNS, connect, SSL and first-packet times are not measured here and read 0.
 */
package com.networkbench.agent.impl.api.data;

import com.networkbench.agent.impl.harvest.HttpLibType;
import com.networkbench.agent.impl.harvest.RequestMethodType;

public class TransactionData {

    private final String url;
    private final String carrier;
    private final long startTime;
    private final long endTime;
    private final long bytesReceived;
    private final String appData;
    private final RequestMethodType requestMethod;
    private final HttpLibType httpLibType;
    private final String cdnVendorName;
    private final String contentType;
    private int statusCode;
    private int errorCode;

    public TransactionData(String url, String carrier, long startTime, long endTime, long bytesReceived,
                           String appData, RequestMethodType requestMethod, HttpLibType httpLibType,
                           String cdnVendorName, String contentType) {
        this.url = url;
        this.carrier = carrier;
        this.startTime = startTime;
        this.endTime = endTime;
        this.bytesReceived = bytesReceived;
        this.appData = appData;
        this.requestMethod = requestMethod;
        this.httpLibType = httpLibType;
        this.cdnVendorName = cdnVendorName;
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public int getResponseCode() {
        return statusCode;
    }

    public String getCarrier() {
        return carrier;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getBytesSent() {
        return 0;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public String getAppData() {
        return appData;
    }

    public RequestMethodType getRequestMethod() {
        return requestMethod;
    }

    public HttpLibType getHttpLibType() {
        return httpLibType;
    }

    public String getCdnVendorName() {
        return cdnVendorName;
    }

    public int getDnsTime() {
        return 0;
    }

    public int getConnectTime() {
        return 0;
    }

    public int getSslTime() {
        return 0;
    }

    public int getFirstPacketTime() {
        return 0;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
