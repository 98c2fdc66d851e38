/*
 * Holds a numeric status code, a parsed JSONObject and its raw text, and counts a result as
 * successful only when the code is exactly 200.
 */
package com.ym.ecpark.logic.log.manager;

import org.json.JSONObject;

public class ApiResult {
    public int code;
    public JSONObject json;
    public String raw;

    public ApiResult(int statusCode, JSONObject jsonObject, String rawData) {
        code = statusCode;
        json = jsonObject;
        raw = rawData;
    }

    /**
     * Any other code, including other 2xx values such as 201 or 204, returns false.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    public static ApiResult of(int statusCode, JSONObject jsonObject, String rawData) {
        return new ApiResult(statusCode, jsonObject, rawData);
    }
}
