/*
 * Receives the outcome of an update check: an error code and message, or the version info.
 */
package com.ym.ecpark.logic.config.manager;

import com.ym.ecpark.logic.config.bean.UpdateVersionInfo;

public interface UpdateCallback {
    void onFailure(int errCode, String errMsg);

    void onSuccess(UpdateVersionInfo versionInfo);
}
