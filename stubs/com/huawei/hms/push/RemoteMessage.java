package com.huawei.hms.push;

/**
 * Stand-in for the Huawei HMS SDK's pushed data message: getData is the payload text the server
 * sent.
 */
public class RemoteMessage {
    private final String data;

    RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
