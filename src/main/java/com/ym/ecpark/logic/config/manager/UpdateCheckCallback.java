/*
 * Reports an update check's result: version info, or an error code and message.
 */
package com.ym.ecpark.logic.config.manager;

import com.ym.ecpark.logic.config.bean.UpdateVersionInfo;

public interface UpdateCheckCallback {
    void onSuccess(UpdateVersionInfo info);
    void onError(int errorCode, String errorMsg);
}
