/*
 * A notice callback that also receives the ad info when an ad arrives.
 */
package com.ym.ecpark.logic.ad.protocol;

import com.ym.ecpark.logic.ad.bean.AdInfo;
import com.ym.ecpark.logic.notice.protocol.NoticeCallback;

public interface AdListener extends NoticeCallback {
	void onAdReceived(AdInfo adBean);
}
