/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.io.NBSCountingInputStream of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Reads the whole stream it is given into memory, so the body can be both read and shown as text.
 */
package com.networkbench.agent.impl.instrumentation.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NBSCountingInputStream extends ByteArrayInputStream {

    public NBSCountingInputStream(InputStream in) throws IOException {
        super(readAll(in));
    }

    public String getBufferAsString() {
        return new String(buf, 0, count, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
