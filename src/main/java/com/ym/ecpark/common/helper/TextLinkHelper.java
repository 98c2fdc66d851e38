package com.ym.ecpark.common.helper;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Turns the web addresses and phone numbers in a text view's current text into tappable links of
 * the given color.
 */
public class TextLinkHelper {

    public static void linkify(TextView textView, int linkColor) {
        if (textView == null) {
            return;
        }
        textView.setLinkTextColor(linkColor);
        if (Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
