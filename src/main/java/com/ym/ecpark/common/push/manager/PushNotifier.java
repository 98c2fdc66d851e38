/*
 * Builds and posts system notifications for push messages, and clears them. showNotification
 * assembles the title, text and icons on a YmNotification builder. It attaches a broadcast
 * PendingIntent aimed at NotificationClickReceiver that carries the bean and the channel code.
 */
package com.ym.ecpark.common.push.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ym.ecpark.xmall.R;
import com.ym.ecpark.common.push.bean.PushMessageBean;

public class PushNotifier {
    /**
     * Shared counter that gives each PendingIntent its own request code; because it is incremented
     * before use, the first code is 2.
     */
    private static int nextRequestCode = 1;

    public static void cancelAll(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exceptions here, including those caused by a null context, are caught and dropped.
            notificationManager.cancelAll();
        } catch (Exception e) {
            // ignored
        }
    }

    private static PendingIntent createContentIntent(Context context, PushMessageBean pushMessageBean, int channelType) {
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        // The bean travels as an intent extra, and whatever handles this broadcast must read the
        // same Push_Data and Push_Type keys.
        intent.putExtra("Push_Data", pushMessageBean);
        intent.putExtra("Push_Type", channelType);
        // Distinct request codes keep the PendingIntents apart; with a repeated code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification's intent.
        return PendingIntent.getBroadcast(context, ++nextRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    //显示推送通知
    public static void showNotification(Context context, PushMessageBean pushMessageBean, int channelType) {
        if (context == null) {
            return;
        }
        if (pushMessageBean == null) {
            return;
        }
        Resources res = context.getResources();
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        String title = pushMessageBean.getTitle();
        // A message without a title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = res.getString(R.string.app_name);
        }
        YmNotification.NotificationBuilder builder = new YmNotification.NotificationBuilder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(pushMessageBean.getContent());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setLargeIcon(largeIconBitmap);
        builder.setTicker(pushMessageBean.getContent());
        builder.setContentIntent(createContentIntent(context, pushMessageBean, channelType));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessageBean.getContent()).setBigContentTitle(title).setSummaryText(null));
        builder.setAutoCancel(true);
        // This later setSmallIcon replaces the one set above: Lollipop and newer get the
        // notifiicon resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notifiicon);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        YmNotification notification = builder.build();
        notification.show();
    }
}
