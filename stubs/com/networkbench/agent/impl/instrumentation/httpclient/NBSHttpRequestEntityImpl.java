/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.httpclient.NBSHttpRequestEntityImpl of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Wraps a request entity; every call is handed on to it.
 */
package com.networkbench.agent.impl.instrumentation.httpclient;

import com.networkbench.agent.impl.instrumentation.NBSTransactionState;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class NBSHttpRequestEntityImpl extends HttpEntityWrapper {

    public NBSHttpRequestEntityImpl(HttpEntity entity, NBSTransactionState transactionState) {
        super(entity);
    }
}
