package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi MiPush SDK client class, which no registry serves. The real SDK talks to
 * the MiPush servers; none is reached here.
 * Registering and pausing are the obfuscated h_2 calls the app makes.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_PAYLOAD = "mipush_payload";
    static final int KIND_COMMAND_RESULT = 1;
    static final int KIND_NOTIFICATION_ARRIVED = 2;
    static final int KIND_NOTIFICATION_CLICKED = 3;
}
