/*
 * A marker subtype of NoticeCallback for ad notices, with no methods of its own.
 */
package com.ym.ecpark.logic.ad.protocol;

import com.ym.ecpark.logic.notice.protocol.NoticeCallback;

public interface AdNoticeListener extends NoticeCallback {
}
