/*
 * Drives each method the page can call on the "Android" object and checks the intent, permission
 * request, HTTP post or page callback it produces. Every test starts MainActivity through
 * AppTestBase.start and reads results from Robolectric's shadows. Started activities come off a
 * queue in order, so each assertion consumes the intent that the call before it started. AddToken
 * is checked against a local UserTokenServer that the test polls, because the post is not expected
 * to be stored by the time the call returns. GetTocken's work runs on the main looper, so it is
 * checked after idle.
 */
package com.ralvilix.EmamRezaIsf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import webservice.UserTokenServer;

/** The page's calls on the object registered as "Android". */
public class BridgeTest extends AppTestBase {

    /**
     * Removes and returns the next started intent, so two calls in a row see two different
     * intents; it gives null once nothing more was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Consumes one started intent and checks both its action and data string; if the call started
     * nothing, this fails with a NullPointerException rather than an assertion message.
     */
    private void assertStarted(String action, String data) {
        Intent intent = started();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void openUrlPrefersChromeThenTheBrowser() {
        start();
        page().OpenUrl("https://app.portal.example/help");
        // peek leaves the intent queued, so assertStarted below can still consume and check the
        // same one.
        assertEquals("com.android.chrome", shadowOf(activity).peekNextStartedActivity().getPackage());
        assertStarted(Intent.ACTION_VIEW, "https://app.portal.example/help");

        // The first call names Chrome even though no activity is installed. The test then
        // registers a browser that handles https views and turns on checkActivities, so starting
        // an unresolvable intent throws; under those conditions the second call is expected to
        // pick com.android.browser.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(activity.getApplication()).checkActivities(true);
        page().OpenUrl("https://app.portal.example/help");
        assertEquals("com.android.browser", started().getPackage());
    }

    @Test
    public void shareTextOffersAPlainTextChooser() {
        start();
        page().ShareText("Visit at 10:00");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so the type and text are read
        // from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Visit at 10:00", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showLocationOpensAGeoUriWithSixDecimals() {
        start();
        page().ShowLocation(36.2972, 59.6067);
        // Formatting to six decimals turns 36.2972 into 36.297200 and 59.6067 into 59.606700, so
        // the expected URI has trailing zeros.
        assertStarted(Intent.ACTION_VIEW, "geo:36.297200,59.606700");
    }

    @Test
    public void callOpensTheDialer() {
        start();
        page().Call("05131234567");
        assertStarted(Intent.ACTION_DIAL, "tel:05131234567");
    }

    @Test
    public void openPdfFileViewsTheUrl() {
        start();
        page().OpenPdfFile("https://app.portal.example/files/result.pdf");
        assertStarted(Intent.ACTION_VIEW, "https://app.portal.example/files/result.pdf");
    }

    @Test
    public void requestPermisionAsksForTheMicrophone() {
        start();
        page().RequestPermision();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Pins request code 11 and a single requested permission, so any change to either shows up
        // here.
        assertEquals(11, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void addTokenPostsThePhoneAndPushToken() throws Exception {
        UserTokenServer server = new UserTokenServer(0);
        // The REST base URL is static, so the finally block restores it and stops the server;
        // without that, later tests would post to a stopped server.
        String configured = constants.REST_API_BASE_URL;
        try {
            constants.REST_API_BASE_URL = server.baseUrl();
            start();
            page().AddToken("09151234567");
            // Polls up to 100 times, 50 ms apart, about 5 s in all, until the server holds an
            // entry for the phone number.
            for (int i = 0; i < 100 && server.stored("09151234567") == null; i++) {
                Thread.sleep(50);
            }
            String[] stored = server.stored("09151234567");
            assertNotNull(stored);
            // The first stored field must equal the token MainActivity holds and must not be
            // empty; the second field is expected to be "1".
            assertEquals(MainActivity.token, stored[0]);
            assertTrue(stored[0].length() > 0);
            assertEquals("1", stored[1]);
        } finally {
            constants.REST_API_BASE_URL = configured;
            server.stop();
        }
    }

    @Test
    public void getTockenHandsThePushTokenToThePage() {
        start();
        // Clears the loads made by start, the saved token and the stored topics, so anything that
        // reappears below can only come from GetTocken.
        loaded().clear();
        activity.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences(FirebaseMessaging.PREFS, Context.MODE_PRIVATE).edit()
                .remove(FirebaseMessaging.TOPICS).commit();
        page().GetTocken();
        // idle(0) runs the tasks GetTocken posted to the main looper without moving its clock.
        idle(0);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, activity.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE)
                .getString("fcm_token", null));
        // Exactly one load is expected after GetTocken: a javascript: URL that calls SetTocken
        // with the token in single quotes.
        assertEquals(List.of("javascript:SetTocken('" + token + "')"), loaded());
        assertTrue(activity.getSharedPreferences(FirebaseMessaging.PREFS, Context.MODE_PRIVATE)
                .getStringSet(FirebaseMessaging.TOPICS, null).contains("global"));
    }
}
