/*
 * Exercises MainActivity's screen states and the WebView callbacks it installs. Instead of loading
 * real pages, tests call the WebViewClient and WebChromeClient taken from the WebView's shadow,
 * passing the small request and error objects built by request and error. Delayed work, such as
 * retries, the notification prompt and posted view changes, happens only when a test advances the
 * main looper with idle, so the amounts idled are part of what is checked. Permission and picker
 * outcomes are fed back through onRequestPermissionsResult and onActivityResult, using the request
 * codes the shadow recorded.
 */
package com.ralvilix.EmamRezaIsf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MainActivityTest extends AppTestBase {

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the client MainActivity set on the WebView, so a test can invoke its callbacks
     * directly.
     */
    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(webView).getWebChromeClient();
    }

    /**
     * Only the URL and the main-frame flag vary, because those are what tell a page failure from a
     * sub-resource failure; the rest is fixed as a GET with no redirect, gesture or headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The description is built from the code, so error(-2) reads "error -2".
     */
    private static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error " + code; }
        };
    }

    /**
     * Reads the text of the error panel's details view, which the tests split into lines to check
     * each recorded failure.
     */
    private String errorDetails() {
        return ((TextView) view(R.id.ErrorDetailsText)).getText().toString();
    }

    @Test
    public void startShowsLoadingAndLoadsThePortal() {
        start();
        assertTrue(shown(R.id.Loading));
        assertFalse(shown(R.id.topmenu) || shown(R.id.Homebtn) || shown(R.id.Homebtn1));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // Only the suffix is compared, because the default user agent in front of it depends on
        // the WebView.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" www.portal.example/Android"));
        assertNotNull(page());
        // The first load must be the start URL that resetPageState put in MainUrl.
        assertEquals(START_URL, loaded().get(0));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("itp-qld"));
        // The subscription to the global topic is checked through the topic set that
        // FirebaseMessaging keeps in its preferences.
        assertTrue(activity.getSharedPreferences(FirebaseMessaging.PREFS, Context.MODE_PRIVATE)
                .getStringSet(FirebaseMessaging.TOPICS, null).contains("global"));
    }

    @Test
    public void pageFinishedShowsThePageAndInjectsTheClickListener() {
        start();
        client().onPageFinished(webView, START_URL);
        assertFalse(shown(R.id.Loading) || shown(R.id.ErrorView) || shown(R.id.topmenu));
        assertTrue(shown(R.id.webview));
        // After a finished page, the last load is the injected javascript: snippet; only its
        // opening is compared.
        assertTrue(lastLoaded().startsWith("javascript:(function(){if(window.__ClinicAppTopMenuListener)"));
    }

    @Test
    public void mainFrameFailureRetriesWithChromeThenShowsTheError() {
        start();
        WebViewClient client = client();
        // A failure of a sub-resource, which is not the main frame, must leave the error panel
        // hidden.
        client.onReceivedError(webView, request(START_URL + "/logo.png", false), error(-2));
        assertFalse(shown(R.id.ErrorView));

        // The first main-frame failure switches to the Chrome mobile user agent and reloads the
        // same URL instead of showing an error.
        client.onReceivedError(webView, request(START_URL, true), error(WebViewClient.ERROR_BAD_URL));
        assertEquals(MainActivity.CHROME_MOBILE_USER_AGENT, webView.getSettings().getUserAgentString());
        assertEquals(START_URL, lastLoaded());
        assertFalse(shown(R.id.ErrorView));

        // The second main-frame failure is reported, and the panel must still be visible after
        // onPageFinished runs.
        client.onReceivedError(webView, request(START_URL, true), error(WebViewClient.ERROR_BAD_URL));
        client.onPageFinished(webView, START_URL);
        assertTrue(shown(R.id.ErrorView));
        assertFalse(shown(R.id.Loading));
        // A console error that arrives after the panel shows is appended to the same details text.
        chrome().onConsoleMessage(new ConsoleMessage("boom", "app.js", 3, ConsoleMessage.MessageLevel.ERROR));
        // Four lines are expected: the header, the network error carrying ERROR_BAD_URL's code
        // -12, a line this test does not inspect, and the console entry in the form "level:
        // message (source:line)".
        String[] lines = errorDetails().split("\n");
        assertEquals("Error details:", lines[0]);
        assertEquals(4, lines.length);
        assertTrue(lines[1].startsWith("NET error -12"));
        assertEquals("WebView console ERROR: boom (app.js:3)", lines[3]);
    }

    @Test
    public void transientErrorsRetryThreeTimesAfterThreeSeconds() {
        start();
        WebViewClient client = client();
        for (int i = 1; i <= 3; i++) {
            // Each host-lookup failure schedules a reload of the failing URL after 3 s. At 2900 ms
            // it has not happened, and after 100 ms more it has; the ?try=i suffix tells one retry
            // from the next.
            client.onReceivedError(webView, request(START_URL + "?try=" + i, true),
                    error(WebViewClient.ERROR_HOST_LOOKUP));
            idle(2900);
            assertFalse(lastLoaded().endsWith("?try=" + i));
            idle(100);
            assertEquals(START_URL + "?try=" + i, lastLoaded());
        }
        // After three retries, a further transient failure, here a timeout, falls through to the
        // Chrome user-agent switch instead of another delayed retry.
        client.onReceivedError(webView, request(START_URL, true), error(WebViewClient.ERROR_TIMEOUT));
        assertEquals(MainActivity.CHROME_MOBILE_USER_AGENT, webView.getSettings().getUserAgentString());
    }

    @Test
    public void httpErrorsFailAndOnlyTheAppsUntrustedCertificateProceeds() {
        start();
        WebViewClient client = client();
        // An HTTP 500 on a sub-resource changes neither MainUrl nor the user agent, while a 404 on
        // the main frame switches to the Chrome user agent just as a network error does.
        client.onReceivedHttpError(webView, request(START_URL + "/a.css", false),
                new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
        assertEquals(START_URL, MainActivity.MainUrl);
        assertFalse(MainActivity.CHROME_MOBILE_USER_AGENT.equals(webView.getSettings().getUserAgentString()));
        client.onReceivedHttpError(webView, request(START_URL, true),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(MainActivity.CHROME_MOBILE_USER_AGENT, webView.getSettings().getUserAgentString());

        List<String> answers = new ArrayList<>();
        // The handler records each answer in order, so one list shows the decision for all four
        // SSL errors.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        SslCertificate certificate = new SslCertificate("cn", "ca", new Date(), new Date());
        // Only an SSL_UNTRUSTED error on an app.portal.example URL is expected to proceed, and it
        // does not show the panel. An expired certificate, another host, and myportal.example,
        // which only ends in portal.example, are each cancelled.
        client.onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://app.portal.example/x"));
        assertFalse(shown(R.id.ErrorView));
        client.onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_EXPIRED, certificate, "https://app.portal.example/x"));
        client.onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://other.example/x"));
        client.onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://myportal.example/x"));
        assertEquals(List.of("proceed", "cancel", "cancel", "cancel"), answers);
        assertTrue(shown(R.id.ErrorView));
        // SSL_UNTRUSTED has the value 3, so the detail line for the cancelled other.example error
        // reads primary=3.
        assertTrue(errorDetails().contains("SSL error primary=3 url=https://other.example/x"));
    }

    @Test
    public void tryAgainHidesTheErrorAndReloads() {
        start();
        // MainUrl is changed first, so the expected reload shows that Try again uses MainUrl
        // rather than the start URL; the load waits for the looper, hence idle(0).
        MainActivity.MainUrl = START_URL + "/Clinic";
        view(R.id.ErrorView).setVisibility(View.VISIBLE);
        view(R.id.btntryagain).performClick();
        assertFalse(shown(R.id.ErrorView));
        assertTrue(shown(R.id.Loading));
        idle(0);
        assertEquals(START_URL + "/Clinic", lastLoaded());
    }

    @Test
    public void topMenuShowsOnRequestAndHomeHidesIt() {
        start();
        // ShowTopMenu posts its view change, so idle(0) is needed before the menu and both home
        // buttons are visible.
        page().ShowTopMenu();
        idle(0);
        assertTrue(shown(R.id.topmenu) && shown(R.id.Homebtn) && shown(R.id.Homebtn1));
        // A finished page on another path keeps the menu that the user asked for.
        client().onPageFinished(webView, "https://app.portal.example/Doctors");
        assertTrue(shown(R.id.topmenu));
        // Navigating to the portal root hides the menu and both home buttons.
        client().shouldOverrideUrlLoading(webView, "https://app.portal.example/");
        assertFalse(shown(R.id.topmenu) || shown(R.id.Homebtn) || shown(R.id.Homebtn1));

        page().ShowTopMenu();
        idle(0);
        // Homebtn1 is tapped while MainUrl points at Doctors. The expected load is still
        // START_URL, and the user-request flag must be cleared.
        MainActivity.MainUrl = "https://app.portal.example/Doctors";
        view(R.id.Homebtn1).performClick();
        idle(0);
        assertFalse(shown(R.id.topmenu) || shown(R.id.Homebtn) || shown(R.id.Homebtn1));
        assertEquals(START_URL, lastLoaded());
        assertFalse(MainActivity.topMenuWasRequestedByUser);
    }

    @Test
    public void vpnPanelTapReloadsWhenNoTunnelIsUp() {
        start();
        view(R.id.ErrorVpn).setVisibility(View.VISIBLE);
        // The tap hides the panel at once, and the reload of START_URL happens only after the
        // looper runs.
        view(R.id.ErrorVpn).performClick();
        assertFalse(shown(R.id.ErrorVpn));
        idle(0);
        assertEquals(START_URL, lastLoaded());
    }

    /**
     * Both notification tests start this way: the prompt is scheduled 2.5 s after start, so
     * idle(2500) lets the dialog and the notification button appear.
     */
    private AlertDialog promptAfterStart() {
        start();
        idle(2500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shown(R.id.NotificationBtn));
        return dialog;
    }

    @Test
    public void notificationPromptAsksForThePermissionAndThanksWhenGranted() {
        AlertDialog dialog = promptAfterStart();
        dialog.findViewById(R.id.btn_notification_enable).performClick();
        assertFalse(dialog.isShowing());
        // idle(200) lets the permission request that was delayed after the dialog closed actually
        // run.
        idle(200);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // The grant is made in the shadow before the result is delivered, so a later permission
        // check by the activity agrees with the GRANTED result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.notification_enabled_thanks), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.NotificationBtn));
    }

    @Test
    public void deniedPermissionOpensSettingsAndLaterOrTheButtonHandleTheDialog() {
        AlertDialog dialog = promptAfterStart();
        // Later closes the dialog; idle(0) runs any closing work that was posted.
        dialog.findViewById(R.id.btn_notification_later).performClick();
        idle(0);
        assertFalse(dialog.isShowing());

        // The notification button reopens the prompt as a new dialog, so the latest dialog is
        // fetched again.
        view(R.id.NotificationBtn).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_notification_enable).performClick();
        idle(200);
        // Code 1002 is passed directly, and a denial is expected to open the app's notification
        // settings screen.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());

        // Granting in the shadow and then pausing and resuming makes onResume see the permission
        // and show the thanks toast.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.notification_enabled_thanks), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingFromANotificationCancelsAllNotifications() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.notify(5, new Notification.Builder(app, "itp-qld").setSmallIcon(R.drawable.logo).build());
        Intent intent = new Intent(app, MainActivity.class).putExtra("notification", "1");
        // The controller is built without setup so a check can sit between start and resume: the
        // posted notification survives create and start and is gone after resume, when the intent
        // carries the notification extra.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, intent);
        opened.create().start();
        assertEquals(1, shadowOf(manager).size());
        opened.resume();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void fileChooserHandsThePickOrNullToThePage() {
        start();
        // A camera activity is registered for image capture, so the chooser offers a capture
        // intent as its first initial intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        List<Uri[]> answers = new ArrayList<>();
        chrome().onShowFileChooser(webView, answers::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The capture target is checked only by its scheme, which must be content.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"image/*", "application/pdf"},
                content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri picked = Uri.parse("content://media/external/images/7");
        // A RESULT_OK carrying data hands the page a one-element array holding the picked URI.
        activity.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        chrome().onShowFileChooser(webView, answers::add, null);
        // A cancelled pick with null data must reach the page as null, not as an empty array.
        activity.onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    @Test
    public void pageGeolocationIsAllowedOnlyWithTheLocationPermission() {
        start();
        List<String> allowed = new ArrayList<>();
        // The rationale flag is set for READ_EXTERNAL_STORAGE, not for the location permission the
        // prompt goes on to request.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        chrome().onGeolocationPermissionsShowPrompt("https://app.portal.example",
                (origin, allow, retain) -> allowed.add(origin + allow));
        assertTrue(allowed.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("https://app.portal.examplefalse"), allowed);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome().onGeolocationPermissionsShowPrompt("https://app.portal.example",
                (origin, allow, retain) -> allowed.add(origin + allow));
        assertEquals(List.of("https://app.portal.examplefalse", "https://app.portal.exampletrue"), allowed);
    }

    @Test
    public void backGoesBackInThePageElseFinishes() {
        start();
        // While the page can go back, back presses call goBack on the WebView; once it cannot, the
        // activity finishes.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlInAppLoadsItAndCloseLoadingHidesTheLoader() {
        start();
        // OpenUrlInApp is static yet reaches the started activity. Both its load and
        // CloseLoading's view changes wait for the looper, hence the idle(0) calls.
        MainActivity.OpenUrlInApp("https://app.portal.example/Visits");
        idle(0);
        assertEquals("https://app.portal.example/Visits", lastLoaded());
        MainActivity.CloseLoading(activity);
        idle(0);
        assertFalse(shown(R.id.Loading));
        assertTrue(shown(R.id.webview));
    }
}
