/*
 * Part of the local stand-in for the app's servers (see BackendServer): a raw answer (an image, a
 * file), sent without the JSON envelope.
 */
package com.ym.ecpark.stub.server;

public class Reply {

    final int status;
    final String contentType;
    final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply png(byte[] bytes) {
        return new Reply(200, "image/png", bytes);
    }
}
