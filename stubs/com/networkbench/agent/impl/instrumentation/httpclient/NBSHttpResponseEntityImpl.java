/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.httpclient.NBSHttpResponseEntityImpl of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Wraps a response's entity; every call is handed on to it.
 */
package com.networkbench.agent.impl.instrumentation.httpclient;

import com.networkbench.agent.impl.instrumentation.NBSTransactionState;

import org.apache.http.HttpResponse;
import org.apache.http.entity.HttpEntityWrapper;

public class NBSHttpResponseEntityImpl extends HttpEntityWrapper {

    public NBSHttpResponseEntityImpl(HttpResponse response, NBSTransactionState transactionState,
                                     long contentLength) {
        super(response.getEntity());
    }
}
