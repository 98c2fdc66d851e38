/*
 * Holds the app_name string resource id; the private constructor prevents instances.
 */
package com.ym.ecpark.logutil;

public final class R$string {
    public static final int app_name = 0x7f0e002d;

    private R$string() {}
}
