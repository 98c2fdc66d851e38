/*
 * Sends a byte array as an application/octet-stream request body whose length is known up front.
 * If the shared PauseToken is set when the body is about to be written, writeTo throws
 * UploadPauseException, an IOException, so the request fails instead of sending.
 */
package com.ym.ecpark.logic.log.manager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class PauseRequestBody extends RequestBody {
    private byte[] content;
    private LogUpLoadManager.PauseToken pauseToken;

    public PauseRequestBody(byte[] content, LogUpLoadManager.PauseToken pauseToken) {
        this.content = content;
        this.pauseToken = pauseToken;
    }

    @Override
    public long contentLength() throws IOException {
        return content.length;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (pauseToken != null && pauseToken.isPaused()) {
            throw new UploadPauseException();
        }
        sink.write(content);
    }

    class UploadPauseException extends IOException {

    }
}
