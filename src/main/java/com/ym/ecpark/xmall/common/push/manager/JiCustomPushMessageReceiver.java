/*
 * Extends the JPush message receiver only to log the results of alias and tag operations. Each
 * callback runs the superclass handling first and takes no further action, so these results never
 * reach PushManager.
 */
package com.ym.ecpark.xmall.common.push.manager;

import android.content.Context;

import com.ym.ecpark.common.log.core.Logger;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JiCustomPushMessageReceiver extends JPushMessageReceiver {

    //setAlias/deleteAlias 接口的回调
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Logger.getInstance().log("xmall_push", "JiCustomPushMessageReceiver onAliasOperatorResult jPushMessage = " + jPushMessage);
    }

    //    setTags/deleteTags/cleanTags 接口的回调
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Logger.getInstance().log("xmall_push", "JiCustomPushMessageReceiver onTagOperatorResult " + jPushMessage);
    }

}
