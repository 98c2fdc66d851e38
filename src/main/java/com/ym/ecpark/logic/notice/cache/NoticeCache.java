/*
 * Persists pop-up message data and a read marker in a preference store named "notice".
 * saveForceReadInfo writes a whole ForceReadInfo under "notice_info" and getForceReadInfo reads it
 * back, while setIsRead and getIsRead handle a long under "is_read".
 */
package com.ym.ecpark.logic.notice.cache;

import android.content.Context;

import com.ym.ecpark.logic.base.misc.BaseStub;
import app.context.AppContextHolder;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.logic.notice.bean.ForceReadInfo;

public class NoticeCache extends BaseStub {

    private static final String STORE_NAME = "notice";

    private PrefsHelper store = null;

    /**
     * Takes the application context from AppContextHolder, so that holder must be set up before a
     * NoticeCache is constructed.
     */
    public NoticeCache() {

        Context context = AppContextHolder.getAppContext();
        store = new PrefsHelper(context, STORE_NAME, 2);
    }

    public ForceReadInfo getForceReadInfo() {
        return store.getObject("notice_info", ForceReadInfo.class);
    }

    /**
     * Passes 0L as the default for when nothing has been saved yet.
     */
    public long getIsRead() {
        return store.getLong("is_read", 0L);
    }

    public void saveForceReadInfo(ForceReadInfo info) {
        store.putObject("notice_info", info);
    }

    public void setIsRead(long isRead) {
        store.putLong("is_read", isRead);
    }

}
