/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.httpclient.NBSContentBufferingResponseEntityImpl of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Buffers an entity's content so it can be read again; its content comes as an NBSCountingInputStream.
 */
package com.networkbench.agent.impl.instrumentation.httpclient;

import com.networkbench.agent.impl.instrumentation.io.NBSCountingInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;

import java.io.IOException;
import java.io.InputStream;

public class NBSContentBufferingResponseEntityImpl extends BufferedHttpEntity {

    public NBSContentBufferingResponseEntityImpl(HttpEntity entity) throws IOException {
        super(entity);
    }

    @Override
    public InputStream getContent() throws IOException {
        return new NBSCountingInputStream(super.getContent());
    }
}
