/*
 * Reports a notice request's outcome as a single NetworkError argument.
 */
package com.ym.ecpark.logic.notice.protocol;

import com.ym.ecpark.common.framework.network2.NetworkError;

public interface NoticeCallback {
    void onResult(NetworkError error);
}
