/*
 * Wraps an existing HttpsURLConnection and forwards every method overridden here to it. The caller
 * holds an object of the same type, while connecting, header handling, streaming and TLS queries
 * all happen on the wrapped connection. The only added behaviour is a warning log when a caller
 * installs its own SSLSocketFactory. The superclass is built from the wrapped connection's URL,
 * but the overridden methods never consult that inherited state. Any HttpsURLConnection method not
 * overridden here runs against the inherited state instead of the wrapped connection.
 */
package com.albetor.sdk.instrumentation;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public class HttpsURLConnectionExtension extends HttpsURLConnection {
    /**
     * The wrapped connection that does all the real work; it is fixed at construction, so one
     * wrapper always speaks for exactly one connection.
     */
    private final HttpsURLConnection delegate;

    /**
     * The argument must be non-null because its URL is read before the field is set; handing that
     * URL to super keeps the inherited url equal to the wrapped one.
     */
    public HttpsURLConnectionExtension(HttpsURLConnection httpsURLConnection) {
        super(httpsURLConnection.getURL());
        this.delegate = httpsURLConnection;
    }

    // Custom hostname verifiers are passed on to the wrapped connection.
    public void setHostnameVerifier(HostnameVerifier v) {
        this.delegate.setHostnameVerifier(v);
    }

    public String getCipherSuite() {
        return this.delegate.getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return this.delegate.getLocalCertificates();
    }

    /**
     * Any SSLPeerUnverifiedException comes from the wrapped connection and passes through
     * unchanged.
     */
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return this.delegate.getServerCertificates();
    }

    public void addRequestProperty(String field, String newValue) {
        this.delegate.addRequestProperty(field, newValue);
    }

    /**
     * Closes the wrapped connection; the wrapper keeps no streams or sockets of its own, so
     * nothing else needs releasing.
     */
    public void disconnect() {
        this.delegate.disconnect();
    }

    public boolean usingProxy() {
        return this.delegate.usingProxy();
    }

    /**
     * Connects the wrapped connection. Request method, headers, timeouts and streaming mode must
     * therefore all be set through this wrapper before this call, just as on a plain
     * HttpURLConnection.
     */
    public void connect() throws IOException {
        this.delegate.connect();
    }

    public boolean getAllowUserInteraction() {
        return this.delegate.getAllowUserInteraction();
    }

    public void setAllowUserInteraction(boolean newValue) {
        this.delegate.setAllowUserInteraction(newValue);
    }

    public int getConnectTimeout() {
        return this.delegate.getConnectTimeout();
    }

    public void setConnectTimeout(int timeoutMillis) {
        this.delegate.setConnectTimeout(timeoutMillis);
    }

    public Object getContent() throws IOException {
        return delegate.getContent();
    }

    public Object getContent(Class[] types) throws IOException {
        return delegate.getContent(types);
    }

    public String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    public int getContentLength() {
        return delegate.getContentLength();
    }

    public String getContentType() {
        return delegate.getContentType();
    }

    public long getDate() {
        return delegate.getDate();
    }

    public InputStream getErrorStream() {
        return delegate.getErrorStream();
    }

    public long getHeaderFieldDate(String field, long defaultValue) {
        return delegate.getHeaderFieldDate(field, defaultValue);
    }

    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    public Permission getPermission() throws IOException {
        return delegate.getPermission();
    }

    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    /**
     * The method is recorded on the wrapped connection, and a ProtocolException for an unsupported
     * method comes straight from it.
     */
    public void setRequestMethod(String method) throws ProtocolException {
        delegate.setRequestMethod(method);
    }

    /**
     * Reading the status code can implicitly connect the wrapped connection, after which request
     * setters no longer take effect there.
     */
    public int getResponseCode() throws IOException {
        return delegate.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return delegate.getResponseMessage();
    }

    /**
     * Streaming modes are stored on the wrapped connection, which is also the one whose output
     * stream getOutputStream returns.
     */
    public void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    public boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    public void setDefaultUseCaches(boolean newValue) {
        delegate.setDefaultUseCaches(newValue);
    }

    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    public void setDoInput(boolean newValue) {
        delegate.setDoInput(newValue);
    }

    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    public void setDoOutput(boolean newValue) {
        delegate.setDoOutput(newValue);
    }

    public long getExpiration() {
        return delegate.getExpiration();
    }

    public String getHeaderField(int pos) {
        return delegate.getHeaderField(pos);
    }

    public String getHeaderField(String key) {
        return delegate.getHeaderField(key);
    }

    public int getHeaderFieldInt(String field, int defaultValue) {
        return delegate.getHeaderFieldInt(field, defaultValue);
    }

    public String getHeaderFieldKey(int position) {
        return delegate.getHeaderFieldKey(position);
    }

    public Map<String, List<String>> getHeaderFields() {
        return delegate.getHeaderFields();
    }

    public long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    public void setIfModifiedSince(long newValue) {
        delegate.setIfModifiedSince(newValue);
    }

    /**
     * Returns the wrapped connection's stream directly, with no buffering or counting, so reads
     * and closes act on the real response body.
     */
    public InputStream getInputStream() throws IOException {
        return delegate.getInputStream();
    }

    public long getLastModified() {
        return delegate.getLastModified();
    }

    public OutputStream getOutputStream() throws IOException {
        return delegate.getOutputStream();
    }

    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    public void setReadTimeout(int timeoutMillis) {
        delegate.setReadTimeout(timeoutMillis);
    }

    public Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }

    public String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    /**
     * Answered by the wrapped connection, not by the inherited url field that the constructor set.
     */
    public URL getURL() {
        return delegate.getURL();
    }

    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    public void setUseCaches(boolean newValue) {
        delegate.setUseCaches(newValue);
    }

    public void setRequestProperty(String field, String newValue) {
        delegate.setRequestProperty(field, newValue);
    }

    /**
     * Returns the wrapped connection's text, so logs describe the wrapped connection rather than
     * this wrapper.
     */
    public String toString() {
        return delegate.toString();
    }


    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return delegate.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return delegate.getLocalPrincipal();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return delegate.getHostnameVerifier();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return delegate.getSSLSocketFactory();
    }

    // Custom socket factories are passed on to the wrapped connection; a warning is logged.
    @Override
    public void setSSLSocketFactory(SSLSocketFactory sf) {
        // The log comes before forwarding, so the warning appears even when the wrapped connection
        // rejects the factory, for example a null one.
        Log.w("MAA", "HttpsUrlConnection \uff1aFound user self verify certificate");
        delegate.setSSLSocketFactory(sf);
    }
}
