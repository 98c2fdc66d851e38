/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSInstrumentation of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Each call is handed on to the URLConnection or Apache HttpClient call it replaces.
 */
package com.networkbench.agent.impl.instrumentation;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.URLConnection;

public class NBSInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }

    public static URLConnection openConnectionWithProxy(URLConnection connection) {
        return connection;
    }

    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        return client.execute(target, request, context);
    }

    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
                                ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        return client.execute(target, request, responseHandler, context);
    }

    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
                                ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        return client.execute(target, request, responseHandler);
    }

    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request) throws IOException {
        return client.execute(target, request);
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context)
            throws IOException {
        return client.execute(request, context);
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request,
                                ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        return client.execute(request, responseHandler, context);
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request,
                                ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        return client.execute(request, responseHandler);
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
