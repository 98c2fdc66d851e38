/*
 * Stand-in for com.albetor.sdk.util.LogSharer of the MAA proxy/monitoring SDK (com.albetor.sdk), which no registry serves.
 * Shares the SDK's own log; the SDK writes no log file here, so there is nothing to share.
 */
package com.albetor.sdk.util;

import android.app.Activity;

public class LogSharer {

    public LogSharer(Activity activity) {
    }

    public void share() {
    }
}
