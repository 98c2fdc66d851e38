/*
 * Persists notice data in a preferences store named notice: a ForceReadInfo object under one key
 * and a timestamp under another, each written and read back through paired methods.
 */
package com.ym.ecpark.logic.notice.cache;

import android.content.Context;

import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.common.framework.service.ServiceContainer;
import com.ym.ecpark.logic.base.misc.BaseStub;
import com.ym.ecpark.logic.notice.bean.ForceReadInfo;

public class ForceReadCache extends BaseStub {
    private PrefsHelper cache = null;
    public ForceReadCache() {
        Context context = ServiceContainer.getContext();
        cache = new PrefsHelper(context, "notice", 2);
    }

    public void setInfo(ForceReadInfo info) {
        cache.put("notice_info", info);
    }

    public ForceReadInfo getInfo() {
        // Reads the same key that setInfo writes, so the two must change together.
        return cache.get("notice_info", ForceReadInfo.class);
    }

    /**
     * 设置公告是否已读存储（时间戳）
     */
    public void setIsRead(long timeStamp) {
        cache.put("is_read", timeStamp);
    }

    /**
     * 获取公告是否已读存储（时间戳）
     */
    public long getIsRead() {
        // Returns 0 until setIsRead has stored a timestamp.
        return cache.getLong("is_read", 0);
    }
}
