/*
 * Builds and posts system notifications for push messages. show unpacks a PushMessageBean, and
 * showNotification builds a notification whose tap opens MainActivity through a PendingIntent from
 * createContentIntent. postNotification then hands the notification to NotificationManager. A
 * static counter read by those last two steps gives each notification its own id and request code,
 * and cancelAll clears every notification the app has posted.
 */
package com.ym.ecpark.xmall.common.push.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.common.push.bean.PushMessageBean;

/**
 * 通知栏提示帮助类
 */
@NBSInstrumented
public class NotificationHelper {

    /**
     * Next notification id, starting at 1 and raised by one per post; it lives only in memory, so
     * it starts again at 1 in a new process.
     */
    private static int notificationId = 1;

    public static void show(Context context, PushMessageBean messageBean) {
        if (context == null || messageBean == null) {
            return;
        }
        String title = messageBean.getTitle();
        String content = messageBean.getContent();
        String sound = messageBean.getSound();
        String uri = messageBean.getIntentUri();
        String paramString = messageBean.getIntentParam();
        showNotification(context, title, content, sound, uri, paramString);
    }

    public static void showNotification(final Context context, final String title, final String content, final String sound, final String uri, final String paramString) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        Bitmap pic = NBSBitmapFactoryInstrumentation.decodeResource(res, R.mipmap.ic_launcher);
        // An empty title falls back to the app name, and the same value goes into the content
        // intent's "title" extra.
        String realTitle = TextUtils.isEmpty(title) ? res.getString(R.string.app_name) : title;
        // BigTextStyle lets long content expand, and auto-cancel removes the notification once it
        // is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(realTitle)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(pic)
                .setTicker(content)
                .setContentIntent(createContentIntent(context, realTitle, uri, paramString))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content).setBigContentTitle(realTitle).setSummaryText(null))
                .setAutoCancel(true);
        // every sound type ends up with all default alerts
        if (!TextUtils.isEmpty(sound)) {
            sound.toLowerCase().hashCode();
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        postNotification(context, builder.build());
    }

    @SuppressWarnings("deprecation")
    private static void postNotification(Context context, Notification notification) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // Post-increment posts under the current id and leaves the next one: the first
                // call posts tag "MessageNotification" with id 1 and sets the counter to 2, so
                // notifications stack instead of replacing each other.
                mNotificationManager.notify("MessageNotification", notificationId++, notification);
            } else {
                // Without a tag the id here is fixed, so each post replaces the previous one.
                mNotificationManager.notify("MessageNotification".hashCode(), notification);
            }
        } catch (Exception e) {
            // Errors from the lookup or the post are printed and dropped rather than passed to the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * 取消所有通知栏通知
     */
    public static void cancelAll(Context context) {
        // Any exception, including the NullPointerException from a null context, is swallowed.
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        } catch (Exception e) {
        }
    }

    private static PendingIntent createContentIntent(Context context, String title, String strUrl, String sparam) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Empty link, param and title are left out, so MainActivity sees them as absent rather
        // than empty.
        if (!TextUtils.isEmpty(strUrl)) {
            intent.putExtra("intent_url", strUrl);
        }
        if (!TextUtils.isEmpty(sparam)) {
            intent.putExtra(PushMessageBean.KEY_INTENT_PARAM, sparam);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        // Each content intent uses the id of the notification about to be posted as request code,
        // so every notification keeps its own PendingIntent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


}
