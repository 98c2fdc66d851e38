/*
 * Computes a 28-character URL-safe Base64 content hash of a file or a byte array. Input of up to
 * 4194304 bytes is hashed with SHA-1 in one piece. Larger input is split into 4 MB blocks, each
 * block is hashed, and the joined block digests are hashed again. Either way a one-byte marker
 * goes in front of the 20-byte digest before encoding, through the shared sha1 and toBase64Url
 * helpers.
 */
package com.ym.ecpark.logic.log.manager;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


public class FileHasher {

    private static FileHasher instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static FileHasher getInstance() {
        if (instance == null) {
            instance = new FileHasher();
        }
        return instance;
    }

    /**
     * Returns an empty string for a missing, non-regular or unreadable file, and passes I/O errors
     * and a missing SHA-1 provider on to the caller. An empty file still passes the checks and
     * yields the marker plus the SHA-1 of zero bytes.
     */
    public String hashFile(File file) throws IOException, NoSuchAlgorithmException {
        String base64UrlSha1Result;

        if (!file.exists() || !file.isFile() || !file.canRead()) {
            System.err.println("Error: File not found or not readable");
            return "";
        }

        long fileLen = file.length();
        FileInputStream inputStream = new FileInputStream(file);
        try {

        // A file of exactly 4194304 bytes still takes the single-block path, so splitting starts
        // at one byte over that size.
        if (fileLen <= 4194304L) {
            // single block: 0x16 followed by the SHA-1 of the whole content
            int length = (int) fileLen;
            byte[] chunk = new byte[length];
            inputStream.read(chunk, 0, length);
            byte[] sha1Result = sha1(chunk);
            byte[] sha1Aid = new byte[sha1Result.length + 1];
            // Shifts the 20-byte digest one place to the right, leaving index 0 for the marker
            // byte; 21 bytes encode to 28 Base64 characters with no padding.
            System.arraycopy(sha1Result, 0, sha1Aid, 1, sha1Result.length);
            sha1Aid[0] = 0x16;
            base64UrlSha1Result = toBase64Url(sha1Aid);
        } else {
            // several 4 MB blocks: 0x96 followed by the SHA-1 of the concatenated block hashes
            int chunkNum = (int) (fileLen / 4194304L);
            // Rounds the block count up. For example, 10485760 bytes gives 2 full blocks plus a
            // 2097152-byte remainder, so 3 blocks.
            if (fileLen % 4194304L != 0) {
                chunkNum += 1;
            }
            // Grows by 20 bytes per block, so 3 blocks end as 60 bytes of joined digests before
            // the final SHA-1.
            byte[] arrSha1 = new byte[0];
            for (int i = 0; i < chunkNum; i++) {
                byte[] buff = new byte[4194304];
                // actualLength is what this read delivered, and the chunk is trimmed to it, so the
                // last and shorter block is hashed without trailing zeros.
                int actualLength = inputStream.read(buff, 0, 4194304);
                byte[] chunk = new byte[actualLength];
                System.arraycopy(buff, 0, chunk, 0, actualLength);
                byte[] sha1Byte = sha1(chunk);
                byte[] tmp = new byte[arrSha1.length + sha1Byte.length];
                System.arraycopy(arrSha1, 0, tmp, 0, arrSha1.length);
                System.arraycopy(sha1Byte, 0, tmp, arrSha1.length, sha1Byte.length);
                arrSha1 = tmp;
            }
            byte[] sha1Byte = sha1(arrSha1);
            byte[] sha1Aid = new byte[sha1Byte.length + 1];
            System.arraycopy(sha1Byte, 0, sha1Aid, 1, sha1Byte.length);
            sha1Aid[0] = (byte) 0x96;
            base64UrlSha1Result = toBase64Url(sha1Aid);
        }

        } finally {
            // Closes the stream on both paths, and also when reading or hashing throws.
            inputStream.close();
        }
        return base64UrlSha1Result;
    }



    /**
     * Applies the hashFile scheme to an in-memory array. An empty array returns an empty string
     * instead of a hash.
     */
    public String hashBytes(byte[] bytes) throws IOException, NoSuchAlgorithmException {

        String base64UrlSha1Result;

        if (bytes.length == 0) {
            System.err.println("Error: bytes must not be empty");
            return "";
        }

        long fileLen = bytes.length;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

        if (fileLen <= 4194304L) {
            int length = (int) fileLen;
            byte[] chunk = new byte[length];
            bais.read(chunk, 0, length);
            byte[] sha1Result = sha1(chunk);
            byte[] sha1Aid = new byte[sha1Result.length + 1];
            System.arraycopy(sha1Result, 0, sha1Aid, 1, sha1Result.length);
            sha1Aid[0] = 0x16;
            base64UrlSha1Result = toBase64Url(sha1Aid);
        } else {
            int chunkNum = (int) (fileLen / 4194304L);
            if (fileLen % 4194304L != 0) {
                chunkNum += 1;
            }
            byte[] arrSha1 = new byte[0];
            for (int i = 0; i < chunkNum; i++) {
                byte[] buff = new byte[4194304];
                int actualLength = bais.read(buff, 0, 4194304);
                byte[] chunk = new byte[actualLength];
                System.arraycopy(buff, 0, chunk, 0, actualLength);
                byte[] sha1Byte = sha1(chunk);
                byte[] tmp = new byte[arrSha1.length + sha1Byte.length];
                System.arraycopy(arrSha1, 0, tmp, 0, arrSha1.length);
                System.arraycopy(sha1Byte, 0, tmp, arrSha1.length, sha1Byte.length);
                arrSha1 = tmp;
            }
            byte[] sha1Byte = sha1(arrSha1);
            byte[] sha1Aid = new byte[sha1Byte.length + 1];
            System.arraycopy(sha1Byte, 0, sha1Aid, 1, sha1Byte.length);
            sha1Aid[0] = (byte) 0x96;
            base64UrlSha1Result = toBase64Url(sha1Aid);
        }

        bais.close();
        return base64UrlSha1Result;
    }

    /**
     * Gets a fresh MessageDigest on each call, so the helper keeps no digest state between calls.
     */
    public byte[] sha1(byte[] buffer) throws NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("sha1");
        return instance.digest(buffer);
    }

    /**
     * Standard Base64 with '+' and '/' swapped for '-' and '_'. NO_WRAP drops line breaks, and the
     * '=' padding is kept because NO_PADDING is not set.
     */
    public String toBase64Url(byte[] buffer) {
        String base64String = Base64.encodeToString(buffer, Base64.NO_WRAP);
        String replaceFirstString = base64String
                .replace('+', '-')
                .replace('/', '_');
        return replaceFirstString;
    }
}
