/*
 * Checks what reaches the app from outside the page: push messages through two Firebase messaging
 * services, token refreshes, SMS broadcasts, the SMS permission and the stored login flag.
 * Services are created with Robolectric.setupService and their callbacks are called directly with
 * built RemoteMessage objects. Results are read from the NotificationManager shadow and from the
 * intent saved in each notification's tap PendingIntent. MyFirebaseMessagingService is tested with
 * and without POST_NOTIFICATIONS, while FCMMessageReceiverService is tested without any grant and
 * posts under id 107.
 */
package com.ralvilix.EmamRezaIsf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvilix.EmamRezaIsf.fcm.FCMMessageReceiverService;
import com.ralvilix.EmamRezaIsf.fcm.MyFirebaseMessagingService;
import com.ralvilix.EmamRezaIsf.sms.PermissionForSms;
import com.ralvilix.EmamRezaIsf.sms.SmsReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/** Push messages, token refreshes, SMS and the stored login flag. */
public class MessagingTest extends AppTestBase {

    /**
     * Services and receivers here run on the Robolectric application, so permission grants and
     * posted notifications are read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * The PendingIntent shadow keeps the intent it was built from, which is what a tap would
     * start.
     */
    private static Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Each push uses a freshly created service and passes the data map and the optional
     * notification part unchanged to onMessageReceived.
     */
    private void push(Map<String, String> data, RemoteMessage.Notification notification) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(data, notification));
    }

    @Test
    public void pushMessagePostsOnTheClinicChannelAndOpensTheApp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The type field is copied into the tap intent's notification extra, so type 4 gives the
        // extra "4".
        push(Map.of("title", "Visit", "message", "Tomorrow 9:00", "type", "4"), null);
        Notification notification = posted().get(0);
        assertEquals("itp-qld", notification.getChannelId());
        assertEquals("Visit", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tomorrow 9:00", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapIntent(notification);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("4", tap.getStringExtra("notification"));
    }

    @Test
    public void pushFieldsFallBackToTheNotificationThenTheAppName() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The keys are capitalised here and Title is blank, so the title falls past the
        // notification part's null title to the app name. The text comes from the notification
        // body, and Type 9 still reaches the extra.
        push(Map.of("Title", " ", "Type", "9"), new RemoteMessage.Notification(null, "From notification"));
        Notification notification = posted().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("From notification", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("9", tapIntent(notification).getStringExtra("notification"));
    }

    @Test
    public void blankPushOrNoPermissionPostsNothing() {
        // The first push arrives before the grant; the second has a blank title, an empty body and
        // a notification part with a blank title and null body. Neither one posts.
        push(Map.of("title", "Visit"), null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        push(Map.of("title", " ", "body", ""), new RemoteMessage.Notification(" ", null));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void newTokenIsSavedAndHandedToThePage() {
        start();
        // onNewToken is expected to save the token to fcm_prefs, set MainActivity.token and, after
        // the looper runs, hand it to the page through SetTocken.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("new-token-1");
        idle(0);
        assertEquals("new-token-1", app.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE)
                .getString("fcm_token", null));
        assertEquals("new-token-1", MainActivity.token);
        assertEquals("javascript:SetTocken('new-token-1')", lastLoaded());
    }

    /**
     * Every typed push posts under id 107, so a later push replaces an earlier one and
     * getNotification(107) returns the latest.
     */
    private Notification typedPush(String type) {
        Robolectric.setupService(FCMMessageReceiverService.class).onMessageReceived(new RemoteMessage(
                Map.of("body", "Result is ready", "title", "Lab", "type", type), null));
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(107);
    }

    @Test
    public void typedPushPostsNotification107() {
        Notification notification = typedPush("1");
        assertEquals("com.sai.ANDROID", notification.getChannelId());
        assertEquals("Lab", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Result is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tapIntent(notification).getComponent().getClassName());
    }

    @Test
    public void pushTypesChooseTheTapIntent() {
        Intent message = tapIntent(typedPush("300"));
        assertEquals("2", message.getStringExtra("Type"));
        assertEquals("Lab", message.getStringExtra("Subject"));
        assertEquals("Result is ready", message.getStringExtra("Text"));

        Intent app308 = tapIntent(typedPush("308"));
        assertEquals(MainActivity.class.getName(), app308.getComponent().getClassName());
        assertNull(app308.getStringExtra("Type"));

        Intent store = tapIntent(typedPush("1000"));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("bazaar://details?id=com.ralvilix.EmamRezaIsf", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
    }

    @Test
    public void receivedSmsTextReachesTheBoundListener() {
        start();
        List<String> texts = new ArrayList<>();
        // The listener lives in a static field of SmsReceiver, so this binding stays in place
        // after the test ends.
        SmsReceiver.bindListener(texts::add);
        // An SMS-DELIVER PDU from +16505551212 whose 7-bit text is "Code 1234".
        byte[] pdu = HexFormat.of().parseHex("00040B916105551512F200006210102100000009C337B90C8AC96634");
        // pdus and format are the extras getMessagesFromIntent reads; idle(0) delivers the
        // broadcast before the collected texts are checked.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        idle(0);
        assertEquals(List.of("Code 1234"), texts);
    }

    @Test
    public void smsPermissionIsAskedForUntilGranted() {
        start();
        // Before the grant the check fails and the dialog requests RECEIVE_SMS under code 20; a
        // grant through the shadow then makes IsPermissionEnabled true.
        PermissionForSms permission = new PermissionForSms();
        assertFalse(permission.IsPermissionEnabled(activity));
        permission.ShowPermissionDialog(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        assertTrue(permission.IsPermissionEnabled(activity));
    }

    @Test
    public void loginFlagIsFalseUntilSet() {
        // A fresh Robolectric application has never stored the flag, so the getter returns false
        // until SetIsLogin writes it.
        assertFalse(SharedPreferencesService.GetIsLogin(app));
        SharedPreferencesService.SetIsLogin(true, app);
        assertTrue(SharedPreferencesService.GetIsLogin(app));
    }
}
