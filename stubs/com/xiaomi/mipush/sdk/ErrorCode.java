package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the MiPush SDK's result codes: a command result of SUCCESS means the server
 * accepted it.
 */
public class ErrorCode {
    public static final long SUCCESS = 0L;
}
