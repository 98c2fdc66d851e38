/*
 * Stand-in for com.networkbench.agent.impl.util.HeaderUtil of the Tingyun (networkbench) monitoring agent, which no registry serves.
 * Reads the headers of a response into a map.
 */
package com.networkbench.agent.impl.util;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public class HeaderUtil {

    public static Map<String, Object> getResponseHeaders(HttpResponse response) {
        Map<String, Object> headers = new HashMap<>();
        if (response != null) {
            for (Header header : response.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
        }
        return headers;
    }
}
