/*
 * Turns a string into gzip-compressed, Base64-encoded text in one static call. No state is kept
 * between calls.
 */
package com.ym.ecpark.common.stat.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {
    public GzipCompressor() {
    }

    /**
     * Gzips the string and passes the bytes to android.util.Base64 with flag 0. Null or empty
     * input is returned unchanged and never encoded.
     */
    public static String compress(String data) {
        if (null != data && 0 != data.length()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;

            try {
                gzip = new GZIPOutputStream(bos);
                // getBytes uses the platform default charset, so the receiver must decode with
                // that same charset.
                gzip.write(data.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (gzip != null) {
                    try {
                        // Closing finishes the gzip stream and writes its trailer into bos.
                        // Reading bos before this would give incomplete data.
                        gzip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            // This runs after the finally block, so bos holds the finished stream. If an
            // IOException was caught, bos holds only what was written before it.
            return android.util.Base64.encodeToString(bos.toByteArray(), 0);
        } else {
            return data;
        }
    }
}
