/*
 * Fills in an NBSTransactionState for HttpURLConnection and Apache HttpClient traffic, then
 * finishes and reports it. On the request side the helpers split the URL at its first '?', record
 * the carrier and method, add the cross-process and lib-type headers, and wrap request entities.
 * They also filter the query and the request headers against a per-URL rule taken from the default
 * HarvestConfiguration. Because those rules are looked up by the exact bare URL, the URL must be
 * stored in the state before any filtering runs. On the response side they record the status,
 * app-data, CDN, content-type and content-length headers and wrap the response entity; when there
 * is no body at all, the transaction is ended at once and handed to TransactionReporter and
 * ErrorReporter. Exceptions are mapped to error and status codes, and many helpers catch and log
 * their own failures instead of throwing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.text.TextUtils;

import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.api.data.TransactionData;
import com.networkbench.agent.impl.config.UrlParamConfig;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.logging.DebugLog;
import com.networkbench.agent.impl.report.data.TransactionDataImpl;
import com.networkbench.agent.impl.report.ErrorReporter;
import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.harvest.HarvestConfiguration;
import com.networkbench.agent.impl.harvest.HttpLibType;
import com.networkbench.agent.impl.harvest.RequestMethodType;
import com.networkbench.agent.impl.instrumentation.httpclient.NBSContentBufferingResponseEntityImpl;
import com.networkbench.agent.impl.instrumentation.httpclient.NBSHttpRequestEntityImpl;
import com.networkbench.agent.impl.instrumentation.httpclient.NBSHttpResponseEntityImpl;
import com.networkbench.agent.impl.instrumentation.httpclient.NBSHttpResponseEntityWrapperImpl;
import com.networkbench.agent.impl.instrumentation.io.NBSCountingInputStream;
import com.networkbench.agent.impl.util.UrlFilterUtil;
import com.networkbench.agent.impl.util.ContentTypeUtil;
import com.networkbench.agent.impl.util.AgentImpl;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.HeaderUtil;
import com.networkbench.agent.impl.util.TransactionReporter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;

public class NBSTransactionStateUtil {
    private static final AgentLogger log = LoggerFactory.getLogger();

    public static void setUrlAndCarrier(NBSTransactionState transactionState, HttpURLConnection conn) {
        String url = conn.getURL().toString();
        String urlParam = null;
        if (url.contains("?")) {
            int index = url.indexOf("?");
            urlParam = url.substring(index + 1);
            url = url.substring(0, index);
        }

        transactionState.setUrl(url);
        transactionState.setUrlParams(urlParam);
        transactionState.setAllGetRequestParams(urlParam);
        transactionState.setCarrier(NBSAgent.getActiveNetworkCarrier());
    }

    /**
     * Request properties can only be set before the connection is made; if setRequestProperty
     * throws, the exception is just logged. The id header is added only when a non-empty
     * cross-process header is configured and cross-process is enabled. Once the guard passes, the
     * lib-type header is always set: the ordinal of HttpLibType.URLConnection, a ';', then the
     * current epoch milliseconds.
     */
    public static void setCrossProcessHeader(HttpURLConnection conn) {
        try {
            if (conn == null || Harvest.isDisabled() || !Harvest.isHttp_network_enabled())
                return;

            String crossProcessHeader = AgentConfig.getInstance().getCrossProcessHeader();
            if (!TextUtils.isEmpty(crossProcessHeader) && AgentConfig.getInstance().isCrossProcessEnabled()) {
                conn.setRequestProperty("X-Tingyun-Id", AgentConfig.buildCrossProcessHeader(crossProcessHeader,AgentConfig.getCrossProcessKey()));
            }
            String xTimeString = String.valueOf(HttpLibType.URLConnection.ordinal()) + ";" + System.currentTimeMillis();
            conn.setRequestProperty("X-Tingyun-Lib-Type-N-ST", xTimeString);
        } catch (Exception e) {
            log.warning("NBSTransactionStateUtil setCrossProcessHeader has an error : " + e);
        }
    }

    /**
     * HttpClient counterpart of setCrossProcessHeader, using the HttpLibType.HttpClient ordinal.
     * setHeader replaces any header of the same name, so calling this again does not duplicate
     * headers. The same request object is always returned, so the call can stand in place of the
     * request expression; a null request or disabled collection returns the input untouched.
     */
    public static HttpRequest setHttpClientCrossProcessHeader(HttpRequest httpRequest) {
        try {
            if (Harvest.isDisabled() || !Harvest.isHttp_network_enabled() || httpRequest == null)
                return httpRequest;
            String crossProcessHeader = AgentConfig.getInstance().getCrossProcessHeader();
            if (!TextUtils.isEmpty(crossProcessHeader) && AgentConfig.getInstance().isCrossProcessEnabled()) {
                httpRequest.setHeader("X-Tingyun-Id", AgentConfig.buildCrossProcessHeader(crossProcessHeader,AgentConfig.getCrossProcessKey()));
            }
            String xTimeString = String.valueOf(HttpLibType.HttpClient.ordinal()) + ";" + System.currentTimeMillis();
            httpRequest.setHeader("X-Tingyun-Lib-Type-N-ST", xTimeString);
        } catch (Exception e) {
            log.warning("NBSTransactionStateUtil setHttpClientCrossProcessHeader() has  an error :" + e);
        }
        return httpRequest;
    }

    public static void setRequestMethod(NBSTransactionState transactionState, String method) {
        transactionState.setRequestMethod(setRequestMethod(method));
    }

    /**
     * Compares the upper-cased method against the HttpClient METHOD_NAME constants and the literal
     * "CONNECT", so "post" and "POST" both give POST. Any other name, such as "PATCH", falls back
     * to GET. A null method throws NullPointerException, which is not caught here.
     */
    public static RequestMethodType setRequestMethod(String method) {
        RequestMethodType methodType;
        if (method.toUpperCase().equals(HttpOptions.METHOD_NAME)) {
            methodType = RequestMethodType.OPTIONS;
        } else if (method.toUpperCase().equals(HttpGet.METHOD_NAME)) {
            methodType = RequestMethodType.GET;
        } else if (method.toUpperCase().equals(HttpHead.METHOD_NAME)) {
            methodType = RequestMethodType.HEAD;
        } else if (method.toUpperCase().equals(HttpPost.METHOD_NAME)) {
            methodType = RequestMethodType.POST;
        } else if (method.toUpperCase().equals(HttpPut.METHOD_NAME)) {
            methodType = RequestMethodType.PUT;
        } else if (method.toUpperCase().equals(HttpDelete.METHOD_NAME)) {
            methodType = RequestMethodType.DELETE;
        } else if (method.toUpperCase().equals(HttpTrace.METHOD_NAME)) {
            methodType = RequestMethodType.TRACE;
        } else if (method.toUpperCase().equals("CONNECT")) {
            methodType = RequestMethodType.CONNECT;
        } else {
            methodType = RequestMethodType.GET;
        }

        return methodType;
    }

    /**
     * Takes the method from the concrete HttpClient request class, not from a method string. There
     * is no CONNECT branch, so any other HttpRequest implementation is recorded as GET.
     */
    public static void getHttpClientRequest(NBSTransactionState transactionState, HttpRequest httpRequest) {
        if (httpRequest instanceof HttpOptions) {
            transactionState.setRequestMethod(RequestMethodType.OPTIONS);
        } else if (httpRequest instanceof HttpGet) {
            transactionState.setRequestMethod(RequestMethodType.GET);
        } else if (httpRequest instanceof HttpHead) {
            transactionState.setRequestMethod(RequestMethodType.HEAD);
        } else if (httpRequest instanceof HttpPost) {
            transactionState.setRequestMethod(RequestMethodType.POST);
        } else if (httpRequest instanceof HttpPut) {
            transactionState.setRequestMethod(RequestMethodType.PUT);
        } else if (httpRequest instanceof HttpDelete) {
            transactionState.setRequestMethod(RequestMethodType.DELETE);
        } else if (httpRequest instanceof HttpTrace) {
            transactionState.setRequestMethod(RequestMethodType.TRACE);
        } else {
            transactionState.setRequestMethod(RequestMethodType.GET);
        }
    }

    /**
     * Reads the raw query already stored in the state, so setUrlAndCarrier must have run first.
     * The anonymous adapter lets processHeaderParam read header values from the connection's
     * request properties.
     */
    public static void processUrlParams(final NBSTransactionState transactionState, final HttpURLConnection conn) {
        try {
            String params = transactionState.getUrlParams();
            processParamsFilter(transactionState, params);
            NBSNetworkProcessHeader processHeader = new NBSNetworkProcessHeader() {
                @Override
                public String getFilterHeader(String key) {
                    return conn.getRequestProperty(key);
                }
            };
            processHeaderParam(transactionState.getUrl(), processHeader, transactionState);
        } catch (Exception e) {
            log.warning("NBSTransactionStateUtil  processUrlParams has an error : " + e);
        }
    }

    /**
     * Copies a finished HttpURLConnection's response into the state. The CDN vendor is recorded
     * only when CDN collection is on and a non-empty header name is configured; a missing header
     * is stored as "". Next come the app-data header, the filtered params, the content length and
     * the status code.
     */
    public static void inspectAndInstrumentResponse(NBSTransactionState transactionState, HttpURLConnection conn) {
        try {
            if (Harvest.isCdn_enabled()) {
                AgentImpl agent = NBSAgent.getImpl();
                if (agent != null) {
                    String cdnHeaderName = agent.getHarvestConfiguration().getCdnHeaderName();
                    log.debug("cdnHeaderName key : " + cdnHeaderName);
                    if (cdnHeaderName != null && !"".equals(cdnHeaderName)) {
                        transactionState.setCdnVendorName(conn.getHeaderField(cdnHeaderName) == null ? "" : conn.getHeaderField(cdnHeaderName));
                        log.debug("cdnHeaderName value :" + conn.getHeaderField(cdnHeaderName));
                    }
                }
            }

            String appDataHeader = conn.getHeaderField("X-Tingyun-Tx-Data");
            if (appDataHeader != null && !"".equals(appDataHeader)) {
                log.verbose("header:" + appDataHeader);
                transactionState.setAppData(appDataHeader);
            }
            processUrlParams(transactionState, conn);

            int contentLength = conn.getContentLength();
            // getContentLength returns -1 when the length is unknown; in that case bytesReceived
            // keeps its previous value.
            if (contentLength >= 0) {
                transactionState.setBytesReceived(contentLength);
            }

            log.verbose("content length:" + contentLength);
            // Starting from the stored status means any failure of getResponseCode leaves the
            // status already in the state unchanged.
            int statusCode = transactionState.getStatusCode();
            try {
                statusCode = conn.getResponseCode();
            } catch (IOException e) {
                statusCode = transactionState.getStatusCode();
            } catch (NullPointerException e) {
                statusCode = transactionState.getStatusCode();
            } catch (Exception e) {
                statusCode = transactionState.getStatusCode();
            }

            transactionState.setStatusCode(statusCode);
        } catch (Exception e) {
            log.warning("NBSTransactionStateUtil inspectAndInstrumentResponse() has an error : " + e);
        }
    }

    /**
     * Request side for execute(host, request). URL and query come from the request-line URI, split
     * at the first '?'. With no request line the URL is null, so processParamsFilter then stores
     * empty params and processHeaderParam returns early. The URL is set before
     * processParamsAndHeader because the filter rules are keyed by it, and the entity is wrapped
     * last. The same request is always returned.
     */
    public static HttpRequest inspectAndInstrument(NBSTransactionState transactionState, HttpHost httpHost, HttpRequest httpRequest) {
        if (httpRequest == null) {
            return httpRequest;
        }
        try {
            String url;
            String paramsString = null;
            RequestLine requestLine = httpRequest.getRequestLine();
            if (requestLine != null) {
                url = requestLine.getUri();
                if (url.contains("?")) {
                    int index = url.indexOf("?");
                    paramsString = url.substring(index + 1);
                    url = url.substring(0, index);
                }
            } else {
                url = null;
            }
            transactionState.setUrl(url);
            transactionState.setUrlParams(paramsString);
            transactionState.setAllGetRequestParams(paramsString);
            transactionState.setHttpLibType(HttpLibType.HttpClient);
            processParamsAndHeader(transactionState, httpRequest, paramsString);
            transactionState.setCarrier(NBSAgent.getActiveNetworkCarrier());
            wrapRequestEntity(transactionState, httpRequest);
        } catch (Exception e) {
            log.warning("" + e);
        }
        return httpRequest;
    }

    /**
     * Same flow as the HttpHost overload. When the request line is null, the whole getURI() string
     * becomes the URL and no query is split off. This overload also records getMethod() through
     * setMethodType.
     */
    public static HttpUriRequest inspectAndInstrument(NBSTransactionState transactionState, HttpUriRequest httpUriRequest) {
        if (httpUriRequest == null) {
            return httpUriRequest;
        }

        try {
            String url;
            String paramsString = null;
            RequestLine requestLine = httpUriRequest.getRequestLine();

            if (requestLine != null) {
                url = requestLine.getUri();
                if (url.contains("?")) {
                    int index = url.indexOf("?");
                    paramsString = url.substring(index + 1);
                    url = url.substring(0, index);
                }
            } else {
                url = httpUriRequest.getURI().toString();
            }
            transactionState.setUrl(url);
            transactionState.setCarrier(NBSAgent.getActiveNetworkCarrier());
            transactionState.setMethodType(httpUriRequest.getMethod());
            transactionState.setUrlParams(paramsString);
            transactionState.setAllGetRequestParams(paramsString);
            transactionState.setHttpLibType(HttpLibType.HttpClient);
            processParamsAndHeader(transactionState, httpUriRequest, paramsString);
            wrapRequestEntity(transactionState, httpUriRequest);
        } catch (Exception e) {
            log.warning("" + e);
        }

        return httpUriRequest;
    }

    /**
     * Keeps only the query parameters named in the URL's rule (valuesRequiredKeys), in the rule's
     * key order, and stores the result as urlParams. An empty URL or query, or no rule for this
     * exact URL, stores and returns "". An exception only returns "".
     */
    public static String processParamsFilter(NBSTransactionState transactionState, String params) {

        try {

            String url = transactionState.getUrl();
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
                transactionState.setUrlParams("");
                return "";
            }

            log.debug("processParam filter url:" + url + ", urlParam:" + params);

            UrlParamConfig.UrlParamRule urlParamRuleArray = HarvestConfiguration.getDefaultHarvestConfiguration().getUrlParamArray().get(url);
            if (urlParamRuleArray == null) {
                log.debug("not find url param");
                transactionState.setUrlParams("");
                return "";
            }

            // A pair is kept only if it splits into exactly two parts on '='. So "a" and "a=b=c"
            // are dropped, and so is "x=", because split drops the trailing empty string. For a
            // duplicated key, the later value wins.
            String[] tempParams = params.split("&");
            HashMap<String, String> requestParamHashMap = new HashMap<String, String>();
            for (String tempParam : tempParams) {

                if (tempParam == null) {
                    continue;
                }

                String[] temAs = tempParam.split("=");
                if (temAs != null && temAs.length == 2) {
                    requestParamHashMap.put(temAs[0], temAs[1]);
                }
            }

            // Worked example: query "id=5&x=&token=abc" with rule keys ["token","id"] builds
            // "token=abc&id=5&". Keys that are missing or have empty values add nothing.
            StringBuilder builder = new StringBuilder();
            if (urlParamRuleArray.valuesRequiredKeys != null && urlParamRuleArray.valuesRequiredKeys.length > 0) {
                for (String keys : urlParamRuleArray.valuesRequiredKeys) {
                    String value = requestParamHashMap.get(keys);
                    if (!TextUtils.isEmpty(value)) {
                        builder.append(keys).append("=").append(value).append("&");
                    }
                }
            }
            String resultParams = builder.toString();
            // Drops the trailing '&' left by the loop; with no matches the result stays "".
            if(!TextUtils.isEmpty(resultParams)) resultParams = resultParams.substring(0, resultParams.length() - 1);
            log.debug(" find url param : " + resultParams);
            transactionState.setUrlParams(resultParams);
            return resultParams;
        } catch (Exception e) {
            log.warning("" + e);
        }
        return "";
    }

    /**
     * Header counterpart of processParamsFilter. It asks the adapter for each headerRequiredKeys
     * entry and stores the result as formattedUrlParams, not urlParams. For example, keys
     * ["uid","sid"] with only uid="7" present give "uid=7". If the URL is empty, an argument is
     * null, or there is no rule, formattedUrlParams is left as it was.
     */
    public static void processHeaderParam(String url, NBSNetworkProcessHeader processHeader, NBSTransactionState transactionState) {
        try {
            if (TextUtils.isEmpty(url) || transactionState == null || processHeader == null) {
                return;
            }
            UrlParamConfig.UrlParamRule urlParamRuleArray = HarvestConfiguration.getDefaultHarvestConfiguration().getUrlParamArray().get(url);
            if (urlParamRuleArray == null) {
                DebugLog.print("processHeaderParam not find url:" + url + " header param");
                return;
            }
            StringBuilder builder = new StringBuilder();
            String[] urlFilterParams = urlParamRuleArray.headerRequiredKeys;
            if (urlFilterParams != null && urlFilterParams.length > 0) {
                for (int i = 0; i < urlFilterParams.length; i++) {
                    String headerValue = processHeader.getFilterHeader(urlFilterParams[i]);
                    if (!TextUtils.isEmpty(headerValue)) {
                        builder.append(urlFilterParams[i]).append('=').append(headerValue).append('&');
                    }
                }
            }
            String params = builder.toString();
            if (!TextUtils.isEmpty(params)) {
                params = params.substring(0, builder.length() - 1);
            }
            transactionState.setFormattedUrlParams(params);
        } catch (Exception e) {
            log.warning("error: " + e);
        }
    }

    /**
     * Sets the method from the request class, then filters the query already held in the state,
     * which replaces the params argument. The header adapter returns "" for an absent header, and
     * processHeaderParam skips empty values.
     */
    private static void processParamsAndHeader(NBSTransactionState transactionState, final HttpRequest httpRequest, String params) {

        try {
            getHttpClientRequest(transactionState, httpRequest);
            params = transactionState.getUrlParams();
            params = processParamsFilter(transactionState, params);
            NBSNetworkProcessHeader processHeader = new NBSNetworkProcessHeader() {
                @Override
                public String getFilterHeader(String key) {
                    Header header = httpRequest.getFirstHeader(key);
                    if (header != null) return header.getValue();
                    return "";
                }
            };
            processHeaderParam(transactionState.getUrl(), processHeader, transactionState);
        } catch (Exception e) {
            log.warning("error: " + e);
        }
    }

    /**
     * Only entity-enclosing requests, such as HttpPost and HttpPut, with a non-null entity are
     * touched. The entity is replaced by an NBSHttpRequestEntityImpl bound to this state, so this
     * must happen before the client sends the request.
     */
    private static void wrapRequestEntity(final NBSTransactionState transactionState, HttpRequest httpRequest) {
        if (httpRequest instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest httpEntityEnclosingRequest = (HttpEntityEnclosingRequest) httpRequest;
            HttpEntity httpEntity = httpEntityEnclosingRequest.getEntity();
            if (httpEntity != null) {
                httpEntityEnclosingRequest.setEntity(new NBSHttpRequestEntityImpl(httpEntity, transactionState));
            }

        }
    }

    /**
     * Response side for HttpClient. The status is recorded first, then the first X-...-Tx-Data
     * value if it is non-empty, the first CDN header value when CDN collection is on, the parsed
     * Content-Type and the Content-Length. The HttpEntityWrapper check picks
     * NBSHttpResponseEntityWrapperImpl for entities that are already wrappers and
     * NBSHttpResponseEntityImpl for others. Each gets the parsed length, or -1 when there is no
     * Content-Length. The same response object is returned.
     */
    public static HttpResponse inspectAndInstrument(NBSTransactionState transactionState, HttpResponse httpResponse) {
        try {

            transactionState.setStatusCode(httpResponse.getStatusLine().getStatusCode());
            Header[] contentLengthHeaders;

            Header[] headerValues = httpResponse.getHeaders("X-Tingyun-Tx-Data");
            log.verbose("get X-Tingyun-Tx-Data");
            if (headerValues != null && headerValues.length > 0 && !"".equals(headerValues[0].getValue())) {
                log.verbose("header:" + headerValues[0].getValue());
                transactionState.setAppData(headerValues[0].getValue());
            }

            if(Harvest.isCdn_enabled()) {
                AgentImpl agent = NBSAgent.getImpl();
                if(agent != null) {
                    Header[] cdnHeadersValue = httpResponse.getHeaders(agent.getHarvestConfiguration().getCdnHeaderName());
                    if (cdnHeadersValue != null && cdnHeadersValue.length > 0) {
                        log.debug("cdnHeaderName key : " + cdnHeadersValue[0]);
                        log.debug("cdnHeaderName value : " + cdnHeadersValue[0].getValue());
                        transactionState.setCdnVendorName(cdnHeadersValue[0].getValue() == null ? "" : cdnHeadersValue[0].getValue());
                    }
                }
            }

            Header[] conentTypeValues = httpResponse.getHeaders("Content-Type");
            if (conentTypeValues != null && conentTypeValues.length > 0) {
                transactionState.setContentType(ContentTypeUtil.parseContentType(conentTypeValues[0].getValue()));
            }

            contentLengthHeaders = httpResponse.getHeaders("Content-Length");

            if (contentLengthHeaders != null && contentLengthHeaders.length > 0) {
                try {
                    // A non-numeric Content-Length throws NumberFormatException before anything is
                    // set, so bytesReceived stays unchanged and the entity is not wrapped.
                    long contentLengthValue = Long.parseLong(contentLengthHeaders[0].getValue());
                    transactionState.setBytesReceived(contentLengthValue);
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity == null) {
                        httpResponse.setEntity(null);
                    } else if (entity instanceof HttpEntityWrapper) {
                        httpResponse.setEntity(new NBSHttpResponseEntityWrapperImpl(httpResponse, transactionState, contentLengthValue));
                    } else {
                        httpResponse.setEntity(new NBSHttpResponseEntityImpl(httpResponse, transactionState, contentLengthValue));
                    }
                } catch (NumberFormatException e) {
                    log.error("Failed to parse content length: " + e.toString());
                }
            } else {
                // With no Content-Length and no entity, no body will be read later, so the
                // transaction is ended and reported here with 0 bytes received.
                if (httpResponse.getEntity() != null) { // has response body
                    if (httpResponse.getEntity() instanceof HttpEntityWrapper) {
                        httpResponse.setEntity(new NBSHttpResponseEntityWrapperImpl(httpResponse, transactionState, -1));
                    } else {
                        httpResponse.setEntity(new NBSHttpResponseEntityImpl(httpResponse, transactionState, -1));
                    }
                } else { // no response body
                    transactionState.setBytesReceived(0);
                    addTransactionAndErrorData(transactionState, httpResponse);
                }
            }

        } catch (Exception e) {
            log.warning(" java.lang.NoSuchMethodError: org.apache.http.HttpResponse.getHeaders" + e);
        }

        return httpResponse;
    }

    /**
     * For paths where only a status code is observed: records the status with zero bytes and
     * returns the code unchanged, so the call can replace the original expression.
     */
    public static int inspectAndInstrument(NBSTransactionState transactionState, int statusCode) {
        transactionState.setStatusCode(statusCode);
        transactionState.setBytesReceived(0);
        return statusCode;
    }

    @Deprecated
    void reset() {
    }

    /**
     * Joins the current thread's stack frames, each followed by "\n", and stops once
     * NBSAgent.getStackTraceLimit() frames are written. For example, a limit of 3 keeps the first
     * three frames. The limit is checked after a frame is appended, so at least one frame is
     * written whenever the stack is non-empty.
     */
    public static String getSanitizedStackTrace() {
        StringBuilder stringBuffer = new StringBuilder();
        int index = 0;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (final StackTraceElement element : elements) {

            stringBuffer.append(element.toString());
            if (index <= elements.length - 1) {
                stringBuffer.append("\n");
            }
            index++;

            if (index >= NBSAgent.getStackTraceLimit()) {
                break;
            }
        }


        return stringBuffer.toString();

    }

    /**
     * Stores the same code as both error code and status code; HttpResponseException is the
     * exception, setting only the status code it carries. Check order matters: the two
     * message-based IOException tests run first. HttpResponseException is a subclass of
     * ClientProtocolException, so it must be tested before it, or it would get 904. Unmatched
     * exceptions get -1. A null exception reaches the last branch, where e.toString() throws; that
     * is caught and logged, leaving the state unchanged.
     */
    public static void setErrorCodeFromException(NBSTransactionState transactionState, Exception e) {
        try {
            String sanitizedStackTrace = getSanitizedStackTrace();
            if (e instanceof java.io.IOException && isSocketECONNRESET(e)) {
                transactionState.setErrorCode(411, e.toString());
                transactionState.setStatusCode(411);
            } else if (e instanceof java.io.IOException && e != null && e.getMessage() != null && e.getMessage().contains("ftruncate failed: ENOENT (No such file or directory)")) {
                transactionState.setErrorCode(517, e.toString());
                transactionState.setStatusCode(517);
            } else if (e instanceof java.net.UnknownHostException) {
                transactionState.setErrorCode(901, e.toString());
                transactionState.setStatusCode(901);
            } else if (e instanceof java.net.SocketTimeoutException) {
                transactionState.setErrorCode(903, e.toString());
                transactionState.setStatusCode(903);
            } else if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
                transactionState.setErrorCode(903, e.toString());
                transactionState.setStatusCode(903);

            } else if (e instanceof java.net.ConnectException) {
                transactionState.setErrorCode(902, e.toString());
                transactionState.setStatusCode(902);
            } else if (e instanceof java.net.MalformedURLException) {
                transactionState.setErrorCode(900, e.toString());
                transactionState.setStatusCode(900);

            } else if (e instanceof javax.net.ssl.SSLException) {
                transactionState.setErrorCode(908, e.toString());
                transactionState.setStatusCode(908);
            } else if (e instanceof org.apache.http.client.HttpResponseException) {
                transactionState.setStatusCode(((org.apache.http.client.HttpResponseException) e).getStatusCode());
            } else if (e instanceof org.apache.http.client.ClientProtocolException) {
                transactionState.setErrorCode(904, e.toString());
                transactionState.setStatusCode(904);
            } else if (e instanceof org.apache.http.auth.AuthenticationException) {
                transactionState.setErrorCode(907, e.toString());
                transactionState.setStatusCode(907);

            } else {
                transactionState.setErrorCode(-1, e.toString());
                transactionState.setStatusCode(-1);
            }
        } catch (Exception ex) {
            log.warning("error: " + ex);
        }
    }


    /**
     * True only for a SocketException whose message contains the exact ECONNRESET text. A null
     * message throws inside the try, which is logged, and the result is false.
     */
    public static boolean isSocketECONNRESET(Exception exception) {
        boolean result = false;
        try {
            if (exception != null && exception instanceof SocketException && exception.getMessage().contains("recvfrom failed: ECONNRESET (Connection reset by peer)")) {
                result = true;
            }
        }catch (Exception ex) {
            log.logError("isSocketECONNRESET error",ex);
        }
        return result;

    }

    /**
     * Ends and reports a transaction whose response had no body to wrap. Nothing is reported when
     * network collection is off, the agent or its configuration is missing, end() returns null, or
     * the URL filter rejects the URL.
     */
    private static void addTransactionAndErrorData(final NBSTransactionState transactionState,final  HttpResponse httpResponse) {

        try {
            if (Harvest.isHttp_network_enabled()) {
                try {
                    AgentImpl agent = NBSAgent.getImpl();
                    if (agent == null) {
                        return;
                    }

                    HarvestConfiguration harvestConfigurationData = agent.getHarvestConfiguration();
                    if (harvestConfigurationData == null) {
                        return;
                    }

                    TransactionData transactionData = transactionState.end();
                    if (transactionData == null) {
                        log.error("HttpResponseEntityWrapperImpl transactionData is null!");
                        return;
                    }

                    if (!UrlFilterUtil.shouldCollect(transactionData.getUrl(), harvestConfigurationData.getUrlFilterMode(), harvestConfigurationData.getUrlRules())) {
                        return;
                    }
                    boolean isErrData = transactionState.isError();
                    // An error matched by the ignore rules is rewritten to status 200 with error
                    // code 0 in both the state and the data, so it is reported as a success.
                    if (isErrData && UrlFilterUtil.isErrorIgnored(transactionData.getUrl(), transactionData.getResponseCode(), harvestConfigurationData.getIgnoreErrRules())) {
                        transactionState.setStatusCode(HttpURLConnection.HTTP_OK);
                        transactionData.setStatusCode(HttpURLConnection.HTTP_OK);
                        transactionData.setErrorCode(0);
                    }
                    TransactionReporter.addTransaction(transactionData, new TransactionDataImpl(transactionData.getUrl(), transactionData.getResponseCode(),
                            transactionData.getCarrier(), transactionData.getStartTime(), transactionData.getEndTime(),
                            transactionData.getBytesSent(), transactionData.getBytesReceived(), transactionData.getAppData(),
                            transactionData.getRequestMethod(), transactionData.getHttpLibType(), transactionData.getCdnVendorName(), transactionData.getDnsTime(),
                            transactionData.getStatusCode(), transactionData.getErrorCode(), transactionData.getConnectTime(),
                            transactionData.getSslTime(), transactionData.getFirstPacketTime(), transactionData.getContentType()));

                    // the ignore rules above may have reset the status code, so the error state is read again
                    if (transactionState.isError()) {
                        StringBuilder errorBody = new StringBuilder();
                        try {
                            // Any entity that is not an NBSHttpRequestEntityImpl is replaced by
                            // NBSContentBufferingResponseEntityImpl. The content is used as the
                            // error body only when its stream is an NBSCountingInputStream;
                            // otherwise the body stays empty.
                            if (httpResponse.getEntity() != null && !(httpResponse.getEntity() instanceof NBSHttpRequestEntityImpl)) {
                                httpResponse.setEntity(new NBSContentBufferingResponseEntityImpl(httpResponse.getEntity()));
                            }
                            InputStream is = httpResponse.getEntity() != null ? httpResponse.getEntity().getContent() : null;
                            if (is instanceof NBSCountingInputStream) {
                                NBSCountingInputStream nbsStream = (NBSCountingInputStream) is;
                                errorBody.append(nbsStream.getBufferAsString());
                            } else {
                                log.warning("Unable to wrap content stream for entity");
                            }
                        } catch (IllegalStateException e) {
                            log.warning(e.toString());
                        } catch (IOException e) {
                            log.warning(e.toString());
                        }

                        Map<String, Object> headerData = HeaderUtil.getResponseHeaders(httpResponse);
                        // Content-Length in the reported headers is replaced by the byte count
                        // held in the state; the no-body caller sets this to 0 first.
                        headerData.put("Content-Length", transactionState.getBytesReceived());
                        log.verbose("response body content:" + errorBody.toString());
                        // A state with no recorded exception text reports "".
                        String exMessage = transactionState.getException() != null ? transactionState.getException() : "";
                        log.verbose("error message:" + exMessage);
                        ErrorReporter.reportHttpError(transactionData.getUrl(), transactionState.getFormattedUrlParams(), transactionState.getAllGetRequestParams(), transactionData.getResponseCode(), errorBody.toString(), headerData, exMessage, transactionData.getHttpLibType(), transactionData.getStatusCode(), transactionData.getFirstPacketTime(),transactionData.getCdnVendorName());
                    }
                } catch (Exception e) {
                    log.logError("addTransactionAndErrorData", e);
                }
            }

        } catch (Exception e) {
            log.warning("error: " + e);
        }
    }
}
