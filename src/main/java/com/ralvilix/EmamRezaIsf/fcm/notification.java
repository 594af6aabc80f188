/*
 * Posts a single push notification on its own high-importance channel and opens MainActivity when
 * it is tapped. config_notification fills in a missing title and body and makes sure the channel
 * exists. It returns silently when the runtime permission is missing or notifications are turned
 * off, and otherwise builds a tap intent carrying the type and posts with an id taken from the
 * clock. ensureNotificationChannel is static and does nothing when the channel is already there,
 * so it can also be called on its own ahead of time.
 */
package com.ralvilix.EmamRezaIsf.fcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ralvilix.EmamRezaIsf.MainActivity;
import com.ralvilix.EmamRezaIsf.R;

public class notification {
    private static final String TAG = "EmamRezaIsfNotif";

    // NOTE: channel IDs are immutable once created; changing meaning should use a new ID.
    public static final String CHANNEL_ID = "itp-qld";

    private static final String CHANNEL_NAME = "اطلاعیه‌های مرکز";
    private static final String CHANNEL_DESC = "پیام‌ها و اطلاعیه‌های درمانگاه نمونه";

    /**
     * Does nothing below Android O or with a null context. When the channel already exists it
     * returns at once, so the settings below take effect only on first creation.
     */
    public static void ensureNotificationChannel(@Nullable Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context == null) return;

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) return;

        NotificationChannel existing = manager.getNotificationChannel(CHANNEL_ID);
        if (existing != null) return;

        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription(CHANNEL_DESC);

        // Enable vibration, lights, badge and the default notification sound.
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setShowBadge(true);

        // On O and later the channel's sound, set with notification usage attributes, is what
        // plays; builder defaults do not.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        channel.setSound(soundUri, audioAttributes);
        manager.createNotificationChannel(channel);
    }



    // Used by MyFirebaseMessagingService
    public void config_notification(Context activity, String title, String body, int icon, String Type) {
        // A null context posts nothing.
        if (activity == null) return;

        // A blank title such as "  " is replaced by the app_name string, and a null body becomes
        // "".
        if (title == null || title.trim().isEmpty()) {
            title = activity.getString(R.string.app_name);
        }
        if (body == null) body = "";

        ensureNotificationChannel(activity);

        // Android 13+ (API 33) runtime permission check to avoid SecurityException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "POST_NOTIFICATIONS not granted; skip notify");
                return;
            }
        }

        // Check if notifications are enabled (system-level)
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            Log.w(TAG, "Notifications disabled in system settings; skip notify");
            return;
        }

        Intent intent = new Intent(activity, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top receives this intent
        // instead of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle mBundle = new Bundle();
        // The "notification" extra is always present and holds "" when the message had no type.
        mBundle.putString("notification", Type != null ? Type : "");
        intent.putExtras(mBundle);

        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            piFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Request code unique based on time to preserve each notification tap intent
        int requestCode = (int) (System.currentTimeMillis() & 0x7FFFFFFF);

        // requestCode is also the notification id at notify, so each post gets its own slot. The
        // mask clears the sign bit: low 32 bits of 0xFFFFFFFF give 2147483647. Two posts in the
        // same millisecond share an id, and the newer one replaces the older.
        PendingIntent piContent = PendingIntent.getActivity(activity, requestCode, intent, piFlags);

        // An icon of 0 falls back to the logo.
        int smallIcon = (icon != 0) ? icon : R.drawable.logo;
        int largeIconRes = R.drawable.logo;

        // setDefaults and setPriority only shape behaviour below Android O; on newer versions the
        // channel's importance and sound apply instead.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(activity, CHANNEL_ID)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), largeIconRes))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(piContent)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // A SecurityException at post time is logged and the notification is dropped.
        try {
            NotificationManagerCompat.from(activity).notify(requestCode, builder.build());
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to post notification", e);
        }
    }
}
