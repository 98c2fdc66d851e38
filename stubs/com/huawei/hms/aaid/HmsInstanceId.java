package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/**
 * Stand-in for the Huawei HMS SDK's token source, which no registry serves. The push server
 * issues the token by starting the app's HmsMessageService with it, which keeps the token. getToken
 * answers that kept token, or "" before the server issued one (the app then waits for onNewToken).
 */
public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Fails without an app id, as the server knows no app under an empty one.
     */
    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException("no app id for scope " + scope);
        }
        // Same preferences file and key as com.huawei.hms.push.HmsMessageService writes.
        return context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE).getString("token", "");
    }
}
