package com.huawei.hms.common;

/**
 * Stand-in for the Huawei HMS SDK's failure of an API call.
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
