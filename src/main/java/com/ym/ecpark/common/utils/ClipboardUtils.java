/*
 * Puts plain text on the system clipboard through the clipboard service, and does nothing when the
 * context, the text or the service is missing.
 */
package com.ym.ecpark.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardUtils {

    private ClipboardUtils() {
    }

    public static void copyToClipboard(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The label "text" only describes the clip; a paste gives back the text itself.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
