/*
 * Carries the status code and JSON body of a log upload call. isSuccess treats only code 200 as
 * success, while LogUpLoadManager also acts on 413, 503 and 1002.
 */
package com.ym.ecpark.logic.log.manager;

import org.json.JSONObject;

public class LogUploadResult {
    public int code;
    public JSONObject body;

    public LogUploadResult(int code, JSONObject body, String message) {
        this.code = code;
        this.body = body;
    }

    public static LogUploadResult of(int code, JSONObject body, String message) {
        return new LogUploadResult(code, body, message);
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
