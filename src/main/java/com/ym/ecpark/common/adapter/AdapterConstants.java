/*
 * Exposes two fixed static values, an int of 1000 and a float of 60, through read-only getters.
 */
package com.ym.ecpark.common.adapter;

public class AdapterConstants {
    private static int defaultCapacity = 1000;
    private static float durationSeconds = 60f;

    public static int getDefaultCapacity() {
        return defaultCapacity;
    }


    public static float getDurationSeconds() {
        return durationSeconds;
    }


}
