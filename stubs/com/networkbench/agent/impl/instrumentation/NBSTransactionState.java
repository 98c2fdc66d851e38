/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSTransactionState of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * What NBSTransactionStateUtil learns about one HTTP request; end() turns it into the agent's TransactionData.
 */
package com.networkbench.agent.impl.instrumentation;

import com.networkbench.agent.impl.api.data.TransactionData;
import com.networkbench.agent.impl.harvest.HttpLibType;
import com.networkbench.agent.impl.harvest.RequestMethodType;

public class NBSTransactionState {

    private final long startTime = System.currentTimeMillis();
    private String url;
    private String urlParams;
    private String formattedUrlParams;
    private String allGetRequestParams;
    private String carrier;
    private RequestMethodType requestMethod;
    private String methodType;
    private HttpLibType httpLibType;
    private String cdnVendorName;
    private String appData;
    private String contentType;
    private long bytesReceived;
    private int statusCode;
    private int errorCode;
    private String exception;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(String urlParams) {
        this.urlParams = urlParams;
    }

    public String getFormattedUrlParams() {
        return formattedUrlParams;
    }

    public void setFormattedUrlParams(String formattedUrlParams) {
        this.formattedUrlParams = formattedUrlParams;
    }

    public String getAllGetRequestParams() {
        return allGetRequestParams;
    }

    public void setAllGetRequestParams(String allGetRequestParams) {
        this.allGetRequestParams = allGetRequestParams;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setRequestMethod(RequestMethodType requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public void setHttpLibType(HttpLibType httpLibType) {
        this.httpLibType = httpLibType;
    }

    public void setCdnVendorName(String cdnVendorName) {
        this.cdnVendorName = cdnVendorName;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorCode(int errorCode, String exception) {
        this.errorCode = errorCode;
        this.exception = exception;
    }

    public String getException() {
        return exception;
    }

    /** An HTTP status of 400 and above, or a failure code set from an exception. */
    public boolean isError() {
        return statusCode >= 400 || statusCode < 0 || errorCode != 0;
    }

    public TransactionData end() {
        TransactionData data = new TransactionData(url, carrier, startTime, System.currentTimeMillis(),
                bytesReceived, appData, requestMethod, httpLibType, cdnVendorName, contentType);
        data.setStatusCode(statusCode);
        data.setErrorCode(errorCode);
        return data;
    }
}
