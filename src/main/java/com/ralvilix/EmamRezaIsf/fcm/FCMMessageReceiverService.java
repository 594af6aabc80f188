/*
 * Builds and posts notifications from a map of push data fields. notificationTypeManager reads
 * body, title and type and passes them to sendNotification with MainActivity as target and an
 * empty bundle.
 * sendNotification chooses the tap intent by type, then posts through NotificationUtils on Android
 * O and later, or through NotificationCompat below that. sendNotification1 always opens
 * MainActivity and shows the body as plain content text.
 */
package com.ralvilix.EmamRezaIsf.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvilix.EmamRezaIsf.MainActivity;
import com.ralvilix.EmamRezaIsf.R;

import java.util.Map;

public class FCMMessageReceiverService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notificationTypeManager(remoteMessage.getData());
    }
    private void notificationTypeManager(Map<String, String> data){
        Bundle b = new Bundle();
        // The map must contain "type", because sendNotification calls equals on it directly.
        sendNotification(data.get("body"), data.get("title"),data.get("type"), MainActivity.class, b);
    }


    private void sendNotification(String messageBody, String title, String type,Class target, Bundle b) {
        Intent intent = new Intent(this, target);

        // Type "300" keeps the given target and adds the extras Type "2", Subject (the title) and
        // Text (the body).
        if(type.equals("300"))
        {
            intent.putExtra("Type", "2");
            intent.putExtra("Subject", title);
            intent.putExtra("Text", messageBody);
        }
        if(type.equals("308"))
        {
            // Type "308" swaps in a fresh MainActivity intent, whatever target was passed.
            intent = new Intent(this, MainActivity.class);
        }
        // Flags and the bundle are set after the "308" swap, so they apply to that intent as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(b);
        // Type "1000" replaces the intent once more, after the flags and bundle were set, so none
        // of them carry over. The tap then opens this package's details page in the app named by
        // setPackage.
        if(type.equals("1000")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // NotificationUtils creates its channels as it is built, which is only possible on O
            // and later, hence this branch.
            NotificationUtils mNotificationUtils = new NotificationUtils(this);
            Notification.Builder nb = mNotificationUtils.getAndroidChannelNotification(title, messageBody, intent);

            // The fixed id 107 means each new notification here replaces the one before it.
            mNotificationUtils.getManager().notify(107, nb.build());
        }
        else {
            // With request code 0 and FLAG_CANCEL_CURRENT, an earlier PendingIntent matching this
            // intent is cancelled and replaced.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 1 likewise replaces any earlier notification posted on this path.
            notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Ignores target and b. Subject and Text are added whatever the type, so type "300" only adds
     * Type "2" on top of them.
     */
    private void sendNotification1(String messageBody, String title, String type, Class target, Bundle b) {
        Intent intent = new Intent(this, MainActivity.class);

        if(type.equals("300"))
        {
            intent.putExtra("Type", "2");
            intent.putExtra("Subject", title);
            intent.putExtra("Text", messageBody);
        }
        intent.putExtra("Subject", title);
        intent.putExtra("Text", messageBody);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }
}
