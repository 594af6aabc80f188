/*
 * What the app's tests share: MainActivity started through its lifecycle, the object the page
 * reaches as "Android", the URLs the WebView was asked to load, and the main looper's clock.
 */
package com.ralvilix.EmamRezaIsf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.ralvilix.EmamRezaIsf.Interface.JavaScriptInterface;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.RecordingWebView.class)
public abstract class AppTestBase {
    /** Keeps every URL a WebView is asked to load, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    static final String START_URL = "https://app.portal.example/AppCenter/20";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;

    @Before
    public void resetPageState() {
        // MainActivity keeps the page's state in static fields, which outlive one test.
        MainActivity.MainUrl = START_URL;
        MainActivity.topMenuWasRequestedByUser = false;
        MainActivity.token = "";
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    List<String> loaded() {
        return ((RecordingWebView) shadowOf(webView)).loaded;
    }

    String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    JavaScriptInterface page() {
        return (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
