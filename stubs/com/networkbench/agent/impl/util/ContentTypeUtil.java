/*
 * Stand-in for com.networkbench.agent.impl.util.ContentTypeUtil of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Reduces a Content-Type header to its media type.
 */
package com.networkbench.agent.impl.util;

public class ContentTypeUtil {

    public static String parseContentType(String contentType) {
        if (contentType == null) {
            return "";
        }
        int index = contentType.indexOf(';');
        return (index < 0 ? contentType : contentType.substring(0, index)).trim();
    }
}
