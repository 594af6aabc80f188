/*
 * The app's start: runs MainActivity through its lifecycle under Robolectric, lets the 2.5 s
 * notification prompt delay pass, and prints what the screen shows. Run it with
 * `mvn -q test -Dtest=Launch`; the default test run skips it by its name.
 */
package com.ralvilix.EmamRezaIsf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class Launch extends AppTestBase {
    @Test
    public void showScreen() {
        start();
        idle(2500);
        for (String url : loaded()) {
            System.out.println("WebView loads:        " + url);
        }
        System.out.println("User agent:           " + webView.getSettings().getUserAgentString());
        System.out.println("JavaScript interface: Android -> " + page().getClass().getName());
        for (int id : new int[]{R.id.Loading, R.id.ErrorView, R.id.ErrorVpn, R.id.topmenu,
                R.id.Homebtn, R.id.Homebtn1, R.id.NotificationBtn}) {
            System.out.printf("%-22s%s%n", activity.getResources().getResourceEntryName(id) + ":",
                    activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden");
        }
        System.out.println("Notification dialog:  "
                + (ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() ? "shown" : "not shown"));
    }
}
