/*
 * Pairs a built Notification with an optional NotificationChannel and posts it through
 * NotificationManager, registering the channel first on Android 8.0 and above. The nested
 * NotificationBuilder forwards content setters to a NotificationCompat.Builder. Its build()
 * applies the sound, vibration and light flags to a new channel on API 26+, or directly to the
 * builder on older versions. show() picks a fixed id or the next counter value, and logs and
 * reports any failure instead of throwing it.
 */
package com.ym.ecpark.common.push.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ym.ecpark.common.crash.CrashReporter;
import com.ym.ecpark.common.log.core.Logger;

/**
 * 用于手动创建推送的包装类
 */
public class YmNotification {
    /**
     * Shared by every instance that has no fixed id. Each such show() takes the next value, so the
     * first two get ids 0 and 1 and do not replace each other.
     */
    private static int notificationCounter = 0;
    private Context context;
    private NotificationChannel channel;
    private Notification notification;
    /**
     * -1 means no fixed id, and show() then draws one from notificationCounter.
     */
    private int notifyId = -1;


    /**
     * @param channel Build.VERSION.SDK_INT < Build.VERSION_CODES.O时为null
     */
    public YmNotification(Context context, NotificationChannel channel, int notifyId, Notification notification) {
        this.context = context;
        this.channel = channel;
        //创建通知Notification的渠道ID
        createChannel();
        this.notification = notification;
        this.notifyId = notifyId;
    }

    /**
     * Notification channels exist only from API 26 (O). Below that, build() passes a null channel.
     */
    static boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Registers the channel as soon as the wrapper is constructed. show() repeats this, and
     * creating a channel whose id already exists is accepted by NotificationManager.
     */
    private void createChannel() {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (channel != null) {
            //大于安卓8.0
            if (supportsChannels()) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public void show() {
        // Returns quietly when there is nothing to post or no context to post with.
        if (notification == null || context == null) {
            return;
        }
        String log;
        try {
            //获取通知管理器
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (channel != null) {
                //大于安卓8.0
                if (supportsChannels()) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            log = "YmNotification send startNotification Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT;
            Logger.getInstance().debug("xmall_push", log);
            Logger.getInstance().log("xmall_push", log);
            // On API 5 and above, the tag plus the id identify the notification. Reusing a fixed
            // notifyId replaces the earlier one, while -1 takes fresh counter values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                int id;
                if (notifyId == -1) {
                    id = notificationCounter++;
                } else {
                    id = notifyId;
                }
                notificationManager.notify("ExampleAppMessage", id, notification);
            } else {
                notificationManager.notify(notifyId == -1 ? 1229333714 : notifyId, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log = "YmNotification send e = " + e;
            Logger.getInstance().debug("xmall_push", log);
            Logger.getInstance().log("xmall_push", "YmNotification send errMsg = " + log);
            CrashReporter.getInstance().reportException(e);
        }
    }

    /**
     * 构建YmNotification
     */
    public static class NotificationBuilder {
        private NotificationCompat.Builder builder;
        private Context context;
        private NotificationChannel notificationChannel;
        private boolean soundEnabled;
        private boolean vibrationEnabled;
        private boolean lightsEnabled;
        private Uri sound;
        private AudioAttributes audioAttributes;
        private long[] vibrationPattern;
        /**
         * Default channel used when no channel was supplied. Every such notification shares this
         * one id, so the channel's settings apply to all of them.
         */
        private String channelId = "xmall_channel_id_1";
        private String channelName = "xmall_channel_name";
        /**
         * High importance by default, which lets notifications on this channel make sound and
         * appear as heads-up.
         */
        private int importance = NotificationManagerCompat.IMPORTANCE_HIGH;
        @ColorInt
        private int lightColor = -1;
        @ColorInt
        private int lightOnMs = -1;
        @ColorInt
        private int lightOffMs = -1;
        /**
         * Passed on to the wrapper. -1 leaves id selection to the counter in show().
         */
        private int notifyId = -1;

        public NotificationBuilder(@NonNull Context context) {
            this.context = context;
            builder = new NotificationCompat.Builder(context);
        }

        public NotificationBuilder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public NotificationBuilder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public NotificationBuilder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public NotificationBuilder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public NotificationBuilder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public NotificationBuilder setPriority(int pri) {
            builder.setPriority(pri);
            return this;
        }

        public NotificationBuilder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public NotificationBuilder setStyle(NotificationCompat.Style style) {
            builder.setStyle(style);
            return this;
        }

        public NotificationBuilder setTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        /**
         * Branches on API level. On 26+ a supplied channel is used as is, or else a new channel is
         * built from these fields. Below 26 the same flags go onto the builder itself, and the
         * wrapper gets a null channel.
         */
        public YmNotification build() {
            //大于安卓八
            if (YmNotification.supportsChannels()) {
                // A caller-supplied channel skips all of the sound, vibration and light handling
                // below, so those flags have no effect in that case.
                if (notificationChannel != null) {
                    //设置通知的ChannelId
                    builder.setChannelId(notificationChannel.getId());
                    return new YmNotification(context, notificationChannel, notifyId, builder.build());
                }
                //设置通知的ChannelId
                builder.setChannelId(channelId);
                NotificationChannel ymNotificationChannel = new NotificationChannel(channelId, channelName, importance);
                //声音
                if (soundEnabled) {
                    if (sound != null) {
                        // When no attributes were given, the custom sound is played as a
                        // notification sound on the notification stream.
                        if (audioAttributes == null) {
                            audioAttributes = new AudioAttributes.Builder()
                                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .build();
                        }
                        ymNotificationChannel.setSound(sound, audioAttributes);
                    }
                } else {
                    // With sound disabled the channel sound is cleared. With sound enabled and no
                    // Uri, the channel keeps its default sound.
                    ymNotificationChannel.setSound(null, null);
                }
                //震动
                if (vibrationEnabled) {
                    ymNotificationChannel.enableVibration(true);
                    if (vibrationPattern != null) {
                        ymNotificationChannel.setVibrationPattern(vibrationPattern);
                    } else {
                        // Fallback pattern: wait 100 ms, vibrate for 200 ms, then pause for 300
                        // ms.
                        ymNotificationChannel.setVibrationPattern(new long[]{100, 200, 300});
                    }
                } else {
                    ymNotificationChannel.enableVibration(false);
                    //震动强度都是0震动也不起作用
                    ymNotificationChannel.setVibrationPattern(new long[]{0});
                }
                if (lightsEnabled) {
                    ymNotificationChannel.enableLights(true);
                    // With no colour set, lights are enabled using the channel's default colour.
                    if (lightColor != -1) {
                        ymNotificationChannel.setLightColor(lightColor);
                    }
                } else {
                    ymNotificationChannel.enableLights(false);
                }
                return new YmNotification(context, ymNotificationChannel, notifyId, builder.build());
            } else {
                //小于安卓八
                if (soundEnabled) {
                    if (sound != null) {
                        builder.setSound(sound);
                    } else {
                        // Sound enabled without a Uri falls back to the system default
                        // notification sound.
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                } else {
                    builder.setSound(null);
                }
                if (vibrationEnabled) {
                    if (vibrationPattern != null) {
                        builder.setVibrate(vibrationPattern);
                    } else {
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    }
                } else {
                    //震动强度都是0震动也不起作用
                    builder.setVibrate(new long[]{0});
                }
                if (lightsEnabled) {
                    if (lightColor != -1) {
                        // The colour is passed with lightOnMs and lightOffMs exactly as they
                        // stand, and both of those default to -1.
                        builder.setLights(lightColor, lightOnMs, lightOffMs);
                    } else {
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    }
                } else {
                    //没有点灯
                    builder.setLights(-1, 0, 0);
                }
                // The null channel makes the wrapper skip channel registration in both the
                // constructor and show().
                return new YmNotification(context, null, notifyId, builder.build());
            }
        }
    }
}
