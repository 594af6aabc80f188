/*
 * Receives push messages and token refreshes. Each message is reduced to a title, message and
 * type, read from the data map first with the notification fields as fallback, and is then posted
 * through notification.config_notification. A new token is saved under "fcm_token" in the
 * "fcm_prefs" file and then forwarded to MainActivity.onFirebaseTokenRefreshed.
 */
package com.ralvilix.EmamRezaIsf.fcm;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvilix.EmamRezaIsf.MainActivity;
import com.ralvilix.EmamRezaIsf.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    private static final String TAG = "EmamRezaIsfFCM";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "FCM token refreshed");
        try {
            // A failure to save is swallowed, so the token is still forwarded below.
            getSharedPreferences("fcm_prefs", MODE_PRIVATE)
                    .edit()
                    .putString("fcm_token", token)
                    .apply();
        } catch (Exception e) {
            // safe no-op
        }
        MainActivity.onFirebaseTokenRefreshed(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        generateNotification(remoteMessage);
    }

    /**
     * Whitespace-only text counts as empty, so " " never wins in firstNonEmpty.
     */
    private static boolean isEmpty(@Nullable String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Returns the first non-blank argument in the order given, or null if all are blank.
     */
    private static String firstNonEmpty(@Nullable String... values) {
        if (values == null) return null;
        for (String v : values) {
            if (!isEmpty(v)) return v;
        }
        return null;
    }

    private void generateNotification(RemoteMessage remoteMessage) {
        // Support both data-only and notification+data payloads:
        // read from `data` first, then fall back to `notification` fields.

        @Nullable
        Map<String, String> data = remoteMessage.getData();
        @Nullable String title = null;
        @Nullable String message = null;
        @Nullable String type = null;

        if (data != null && !data.isEmpty()) {
            // Lowercase keys are tried before capitalised ones. For example, data
            // {"Title":"A","body":"B"} gives title "A" and message "B".
            title = firstNonEmpty(data.get("title"), data.get("Title"));
            message = firstNonEmpty(data.get("message"), data.get("body"), data.get("Body"), data.get("text"));
            type = firstNonEmpty(data.get("type"), data.get("Type"));
        }

        // Notification fields only fill in a blank title or message; type comes only from data.
        RemoteMessage.Notification notif = remoteMessage.getNotification();
        if (notif != null) {
            if (isEmpty(title)) title = notif.getTitle();
            if (isEmpty(message)) message = notif.getBody();
        }

        // A message is dropped only when both are blank. A title alone still posts, with an empty
        // body.
        if (isEmpty(title) && isEmpty(message)) {
            Log.w(TAG, "Empty FCM payload; nothing to show");
            return;
        }

        new notification().config_notification(getApplicationContext(), title, message, R.drawable.logo, type);
    }

}
