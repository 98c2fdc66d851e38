/*
 * Holds one static process-wide flag that starts true and changes only through setEnabled.
 */
package com.ym.ecpark.logic.config;

public class FeatureSwitch {

    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
