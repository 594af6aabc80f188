/*
 * Wraps a context to create two notification channels and to build notifications on the first of
 * them. The constructor creates both channels at once, so the class works only on Android O and
 * later, where NotificationChannel exists. getManager caches the system NotificationManager for
 * those calls. getAndroidChannelNotification wraps the given intent in a PendingIntent and returns
 * a builder that the caller must build and post.
 */
package com.ralvilix.EmamRezaIsf.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;

import com.ralvilix.EmamRezaIsf.R;

public class NotificationUtils extends ContextWrapper {

    public static final String ANDROID_CHANNEL_ID = "com.sai.ANDROID";
    public static final String IOS_CHANNEL_ID = "com.sai.IOS";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    public static final String IOS_CHANNEL_NAME = "IOS CHANNEL";


    /**
     * Stays null until the first getManager call, then holds the cached manager.
     */
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
        createChannels();
    }
    /**
     * Runs on every construction. Creating a channel whose ID already exists adds no duplicate.
     */
    public  void createChannels(){
        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        //enable LIGHTS
        androidChannel.enableLights(true);
        // enable VIBRATION
        androidChannel.enableVibration(true);
        androidChannel.setLightColor(Color.BLUE);
        // VISIBILITY_PRIVATE hides the content on a secure lock screen. The second channel below
        // is public and has high rather than default importance.
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(androidChannel);
        NotificationChannel IOSChannel = new NotificationChannel(IOS_CHANNEL_ID, IOS_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        IOSChannel.enableLights(true);
        IOSChannel.enableVibration(true);
        IOSChannel.setLightColor(Color.GRAY);
        IOSChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(IOSChannel);

    }
    public Notification.Builder getAndroidChannelNotification(String title, String body, Intent target) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches
        // this intent, so only the newest one stays live. FLAG_IMMUTABLE is required from API 31
        // on, and this class runs only on O and later, where the flag exists.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        target,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        // Only the first channel is used. Sound and importance come from that channel's settings,
        // since none are set on the builder.
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(resultPendingIntent)

                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true);

    }
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

}
