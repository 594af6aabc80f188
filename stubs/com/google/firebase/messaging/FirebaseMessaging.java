/*
 * Stand-in for Firebase Cloud Messaging's client, which needs Google Play services and Google's
 * push server: the token is minted once per install and kept in the app's preferences, and a
 * subscribed topic is recorded there. Both calls answer completed tasks.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    public static final String PREFS = "firebase_messaging_stand_in";
    public static final String TOPICS = "topics";
    private static final String TOKEN = "token";

    private final SharedPreferences prefs;

    private FirebaseMessaging(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE));
    }

    public Task<String> getToken() {
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(TOKEN, token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(prefs.getStringSet(TOPICS, new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet(TOPICS, topics).apply();
        return Tasks.forResult(null);
    }
}
