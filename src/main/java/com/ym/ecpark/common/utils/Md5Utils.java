/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters. md5 runs
 * the bytes through MessageDigest, then bytesToHex maps each digest byte to two characters from
 * the hexChars table.
 */
package com.ym.ecpark.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils {

    private static final char[] hexChars = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


    private static byte[] hash(final String algorithm, final byte[] bytes) {
        final MessageDigest digest = getMessageDigest(algorithm);

        return digest.digest(bytes);
    }


    private static char[] hashToHex(final String algorithm, final byte[] bytes) {
        final byte[] source = hash(algorithm, bytes);
        return bytesToHex(source);
    }

    private static String hashToString(final String algorithm, final byte[] bytes) {
        final char[] hexChars = hashToHex(algorithm, bytes);
        return new String(hexChars);
    }

    // 只转换前16个字节（MD5摘要长度）
    private static char[] bytesToHex(final byte[] bytes) {
        // Sized for the 16-byte MD5 digest, two hex characters per byte.
        final char[] hexChars = new char[32];

        for (int i = 0; i < hexChars.length; i += 2) {
            final byte b = bytes[i / 2];
            // The high nibble comes first; >>> on the sign-extended byte is masked with 0xf, so
            // byte 0xAB (-85) gives 'a' then 'b'.
            hexChars[i] = Md5Utils.hexChars[(b >>> 4) & 0xf];
            hexChars[i + 1] = Md5Utils.hexChars[b & 0xf];
        }
        return hexChars;
    }

    private static MessageDigest getMessageDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so md5 is not expected to reach this; the
            // checked exception becomes an unchecked one so callers need no throws clause.
            throw new IllegalStateException("Could not find MessageDigest with algorithm \"" + algorithm + "\"", e);
        }
    }

    public static String md5(final byte[] bytes) {
        return hashToString("MD5", bytes);
    }
}
