/*
 * Hosts one WebView that loads a portal page and wraps it with native loading, error, top-menu and
 * notification-permission UI. Views and shared state sit in static fields assigned by init(), so
 * static entry points such as load(), ShowTopMenu(), OpenUrlInApp() and onFirebaseTokenRefreshed()
 * can be reached from the JavaScript bridge and messaging code; these depend on init() having set
 * mainActivity first. Each load() clears the error log and failure flag and installs a fresh
 * WebViewClient. That client retries failed main-frame loads for transient network errors and then
 * once more with a fixed user agent, before showing ErrorView with the recorded details. The
 * notification prompt runs after delays, the Firebase token is cached in preferences and passed to
 * the page through a JavaScript call, and file-chooser requests combine a camera capture with a
 * content picker whose result returns through onActivityResult.
 */
package com.ralvilix.EmamRezaIsf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvilix.EmamRezaIsf.Interface.JavaScriptInterface;
import com.ralvilix.EmamRezaIsf.Interface.userService;
import com.ralvilix.EmamRezaIsf.fcm.notification;
import com.ralvilix.EmamRezaIsf.sms.SmsListener;
import com.ralvilix.EmamRezaIsf.sms.SmsReceiver;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements SmsListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * User agent used when retrying a failed main-frame load.
     */
    static final String CHROME_MOBILE_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 13; Pixel 7 Pro) AppleWebKit/537.36 (KHTML, like Gecko) "
                    + "Chrome/131.0.6778.81 Mobile Safari/537.36";

    /**
     * Rolling text of load failures and console errors shown on the error panel. recordLoadError
     * appends and caps it at 3000 characters, load() empties it before each new load, and
     * showLoadErrorDetails reads a snapshot; every access locks on the builder itself.
     */
    private static final StringBuilder loadErrorLog = new StringBuilder();
    private static final int ALL_PERMISSIONS_RESULT = 101;
    /**
     * Request code matched in onRequestPermissionsResult to tell the notification permission
     * result apart from the location one.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 1002;
    /**
     * Channel whose importance decides, on Android 8.0 and later, whether notifications count as
     * enabled and which settings screen to open.
     */
    private static final String NOTIFICATION_CHANNEL_ID = notification.CHANNEL_ID;
    /**
     * Shown only while isNotificationsEnabled() is false; tapping it opens the permission dialog.
     * It is also the preferred view for posting the delayed prompt.
     */
    public static View NotificationBtn;
    private static final String PERMISSION_POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;
    @SuppressLint("StaticFieldLeak")
    public static TextView ErrorDetailsText;
    public static Button btntryagain;
    /**
     * Looked up again on every load() call; CloseLoading, onFirebaseTokenRefreshed and
     * onBackPressed use it and assume a load has run.
     */
    public static WebView webView;
    public static View Loading;
    public static View topmenu;
    public static View Homebtn;
    public static View Homebtn1;
    public static View ErrorVpn;
    /**
     * Set by init() to the running instance; the static helpers and the static chrome client reach
     * the activity, its views and its package manager through this field.
     */
    public static MainActivity mainActivity;
    private static String fullString = "";
    @SuppressLint("StaticFieldLeak")
    static Context MainContext;
    /**
     * Becomes true once handleMainFrameFailure gives up after its single user-agent retry. It
     * cancels pending transient retries and makes onPageFinished show the error panel; load()
     * resets it to false.
     */
    static boolean webPageLoadFailed = false;
    /**
     * Latest Firebase messaging token, or the value cached in preferences; empty until one of them
     * is available. AddToken sends whatever it holds at call time.
     */
    static String token = "";
    /**
     * Home address; both home buttons copy it back into MainUrl before reloading.
     */
    static String Url = "https://app.portal.example/AppCenter/20";
    /**
     * Address that load() opens and the user-agent retry reloads. OpenUrlInApp replaces it, and it
     * stays replaced until a home button restores Url.
     */
    static String MainUrl = "https://app.portal.example/AppCenter/20";

    /**
     * Logs the line, then appends it to the shared log with a newline separator and trims the
     * oldest characters so only the last 3000 remain. If the error panel is already on screen its
     * text is refreshed at once; otherwise the text is shown later by handleMainFrameFailure,
     * onPageFinished or the SSL handler.
     */
    static void recordLoadError(String line) {
        Log.e(TAG, line);
        synchronized (loadErrorLog) {
            if (loadErrorLog.length() > 0) {
                loadErrorLog.append("\n");
            }
            loadErrorLog.append(line);
            // Worked example: a 2990-character log plus a newline and a 20-character line reaches
            // 3011 characters, so the first 11 characters are deleted and the length is back to
            // 3000.
            if (loadErrorLog.length() > 3000) {
                loadErrorLog.delete(0, loadErrorLog.length() - 3000);
            }
        }
        if (ErrorDetailsText != null && ErrorView != null && ErrorView.getVisibility() == View.VISIBLE) {
            showLoadErrorDetails();
        }
    }

    /**
     * Copies the log while holding the lock and sets the TextView after releasing it, so the lock
     * is held only for the copy. It does nothing before init() has found the view.
     */
    static void showLoadErrorDetails() {
        if (ErrorDetailsText == null) {
            return;
        }
        String details;
        synchronized (loadErrorLog) {
            details = loadErrorLog.toString();
        }
        // An empty log still yields visible text, so the details area never appears blank under
        // the error panel.
        if (details.length() == 0) {
            details = "(no details recorded)";
        }
        ErrorDetailsText.setText("Error details:\n" + details);
        ErrorDetailsText.setVisibility(View.VISIBLE);
    }
    /**
     * Request code checked in onRequestPermissionsResult to complete a pending WebView geolocation
     * prompt.
     */
    private static final int REQUEST_FINE_LOCATION = 0;
    private static final int READ_EXTERNAL_STORAGE = 1;
    /**
     * The origin and callback of a geolocation prompt waiting on the runtime permission result.
     * They are static because the static GeoWebChromeClient stores them, and
     * onRequestPermissionsResult invokes the callback once and then clears it.
     */
    private static GeolocationPermissions.Callback mGeolocationCallback;
    private static String mGeolocationOrigin;
    private ValueCallback<Uri> mUploadMessage;
    private Uri mCapturedImageURI = null;
    /**
     * Limits the automatic prompt to one showing per activity instance; taps on NotificationBtn
     * are not limited by it.
     */
    private boolean notificationPromptShownThisLaunch = false;
    /**
     * True from just before dialog.show() until the dismiss listener runs, so the scheduled checks
     * and button taps never stack a second dialog.
     */
    private boolean notificationDialogShowing = false;
    /**
     * Set when a settings screen is launched so that onResume, after the user comes back, can
     * thank them and register with Firebase if notifications are now on.
     */
    private boolean notificationSettingsOpened = false;
    /**
     * Records that the system permission dialog has already been requested once; a later request
     * without a rationale then goes to the settings screen.
     */
    private boolean notificationPermissionRequested = false;

    static boolean Check = false;
    /**
     * Set when the page reports a click on a link or button through ShowTopMenu and cleared by the
     * home buttons. While it is set, the top menu is shown on every page except the home address.
     */
    static boolean topMenuWasRequestedByUser = false;

    public static View ErrorView;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void updateTopMenuVisibility(String url) {
        if (topmenu == null || Homebtn == null || Homebtn1 == null) {
            return;
        }
        if (topMenuWasRequestedByUser && !isHomeUrl(url)) {
            topmenu.setVisibility(View.VISIBLE);
            Homebtn.setVisibility(View.VISIBLE);
            Homebtn1.setVisibility(View.VISIBLE);
        } else {
            topmenu.setVisibility(View.GONE);
            Homebtn.setVisibility(View.GONE);
            Homebtn1.setVisibility(View.GONE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void hideTopMenu() {
        if (topmenu == null || Homebtn == null || Homebtn1 == null) {
            return;
        }
        topmenu.setVisibility(View.GONE);
        Homebtn.setVisibility(View.GONE);
        Homebtn1.setVisibility(View.GONE);
    }

    /** Called from JavaScript via the Android interface. */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void ShowTopMenu() {
        if (mainActivity == null || topmenu == null || Homebtn == null || Homebtn1 == null) {
            return;
        }
        topMenuWasRequestedByUser = true;
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                topmenu.setVisibility(View.VISIBLE);
                Homebtn.setVisibility(View.VISIBLE);
                Homebtn1.setVisibility(View.VISIBLE);
            }
        });
    }

    private static boolean isHomeUrl(String url) {
        if (url == null) {
            return true;
        }
        String normalized = url.trim().replace("https://", "").replace("http://", "");
        int queryIndex = normalized.indexOf("?");
        if (queryIndex >= 0) {
            normalized = normalized.substring(0, queryIndex);
        }
        int hashIndex = normalized.indexOf("#");
        if (hashIndex >= 0) {
            normalized = normalized.substring(0, hashIndex);
        }
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }

        // The bare-host check is case-sensitive, while the path form is compared ignoring case.
        return normalized.equals("app.portal.example")
                || normalized.equalsIgnoreCase("app.portal.example/appcenter/20");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init() looks up views, and FirebaseApp is initialised
        // before ensureFirebaseRegistration uses messaging. The channel is created before any
        // check reads its importance, and the first automatic prompt waits 2.5 seconds after
        // start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FirebaseApp.initializeApp(this);
        notification.ensureNotificationChannel(this);
        SmsReceiver.bindListener(this);
        init();
        scheduleNotificationPermissionPrompt(2500);
        ensureFirebaseRegistration();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void init() {
        mainActivity = this;
        Loading = findViewById(R.id.Loading);
        ErrorView = mainActivity.findViewById(R.id.ErrorView);
        ErrorDetailsText = mainActivity.findViewById(R.id.ErrorDetailsText);
        ErrorVpn = mainActivity.findViewById(R.id.ErrorVpn);
        Homebtn = mainActivity.findViewById(R.id.Homebtn);
        Homebtn1 = mainActivity.findViewById(R.id.Homebtn1);
        NotificationBtn = mainActivity.findViewById(R.id.NotificationBtn);
        NotificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnableNotificationsDialog();
            }
        });
        // Sets the button's starting visibility from the current permission, app-toggle and
        // channel state.
        updateNotificationButtonVisibility();
        topmenu = mainActivity.findViewById(R.id.topmenu);
        // The menu starts hidden and appears only after the page asks for it through ShowTopMenu.
        topmenu.setVisibility(View.GONE);
        Homebtn.setVisibility(View.GONE);
        Homebtn1.setVisibility(View.GONE);
        ErrorVpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vpn() runs the interface check again; if a tunnel-like interface is still up it
                // shows ErrorVpn again and the reload is skipped.
                if (MainActivity.vpn()) {
                    return;
                }
                ErrorVpn.setVisibility(View.GONE);
                load(mainActivity);
            }
        });
        btntryagain = mainActivity.findViewById(R.id.btntryagain);
        btntryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error panel is swapped for the spinner before reloading; load() then clears
                // the old error log.
                ErrorView.setVisibility(View.GONE);
                Loading.setVisibility(View.VISIBLE);
                load(mainActivity);
            }

        });
        Homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the home address and clears the user flag, so the onPageFinished that
                // follows keeps the menu hidden.
                MainUrl = Url;
                topMenuWasRequestedByUser = false;
                MainActivity.hideTopMenu();
                load(mainActivity);
            }
        });
        Homebtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUrl = Url;
                topMenuWasRequestedByUser = false;
                MainActivity.hideTopMenu();
                load(mainActivity);
            }
        });

        load(this);

    }

    private void updateNotificationButtonVisibility() {
        if (NotificationBtn == null) {
            return;
        }
        NotificationBtn.setVisibility(isNotificationsEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * Notifications count as enabled only if three checks pass: the runtime permission on Android
     * 13 and later, the app-level switch, and on Android 8.0 and later a channel that is not set
     * to IMPORTANCE_NONE. A channel that does not exist yet counts as enabled.
     */
    private boolean isNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, PERMISSION_POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
                return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
        }
        return true;
    }

    /**
     * True only on Android 8.0 and later when the channel exists and is set to IMPORTANCE_NONE;
     * openNotificationSettings uses it to pick the channel screen.
     */
    private boolean isNotificationChannelDisabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        NotificationChannel channel = manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
        return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    private boolean isActivityAlive() {
        if (isFinishing()) {
            return false;
        }
        // isDestroyed() exists only from API 17, so on older releases only isFinishing() is
        // consulted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed();
    }

    /**
     * Posts the check onto a view's message queue so it runs on the UI thread after the delay.
     * Callers use 2500 ms from onCreate, 800 ms after a page finishes and 300 ms after the load
     * timeout; if neither view exists, nothing is scheduled.
     */
    private void scheduleNotificationPermissionPrompt(long delayMillis) {
        View anchor = NotificationBtn != null ? NotificationBtn : findViewById(android.R.id.content);
        if (anchor == null) {
            return;
        }
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndPromptForNotifications();
            }
        }, delayMillis);
    }

    /**
     * Because of the once-per-launch flag, repeated scheduling from page loads shows at most one
     * automatic dialog; later calls only refresh the button.
     */
    private void checkAndPromptForNotifications() {
        if (notificationPromptShownThisLaunch || notificationDialogShowing || !isActivityAlive()) {
            updateNotificationButtonVisibility();
            return;
        }
        if (isNotificationsEnabled()) {
            updateNotificationButtonVisibility();
            return;
        }
        showEnableNotificationsDialog(true);
    }

    private void showEnableNotificationsDialog() {
        showEnableNotificationsDialog(false);
    }

    /**
     * Builds the custom dialog and shows it only while notifications are not yet enabled. Both
     * buttons and a cancel lead to the dismiss listener, which clears the showing flag and
     * refreshes the button; the enable button then goes on to the permission request or settings.
     */
    private void showEnableNotificationsDialog(boolean fromAutoPrompt) {
        if (notificationDialogShowing || !isActivityAlive()) {
            return;
        }
        if (isNotificationsEnabled()) {
            updateNotificationButtonVisibility();
            return;
        }
        try {
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_notification_permission, null);
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.NotificationDialog)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    notificationDialogShowing = false;
                    updateNotificationButtonVisibility();
                }
            });
            dialogView.findViewById(R.id.btn_notification_enable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestOrOpenNotificationPermission();
                }
            });
            dialogView.findViewById(R.id.btn_notification_later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Flags are set before show() so that a check firing meanwhile sees the dialog. If
            // showing throws, the catch restores them so that a later automatic prompt can try
            // again.
            notificationDialogShowing = true;
            if (fromAutoPrompt) {
                notificationPromptShownThisLaunch = true;
            }
            dialog.show();
            if (dialog.getWindow() != null) {
                // The dialog takes 92% of the screen width; for example, 1080 pixels times 0.92 is
                // 993.6, which the int cast truncates to 993.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.92);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            notificationDialogShowing = false;
            if (fromAutoPrompt) {
                notificationPromptShownThisLaunch = false;
            }
            Log.e(TAG, "Failed to show notification permission dialog", e);
            updateNotificationButtonVisibility();
        }
    }

    /**
     * On Android 13 and later without the permission, the first attempt asks the system; once
     * already asked in this activity and the system no longer offers a rationale, the settings
     * screen opens instead. Below Android 13, or when the permission is granted but notifications
     * are still blocked, it goes straight to settings.
     */
    private void requestOrOpenNotificationPermission() {
        notification.ensureNotificationChannel(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, PERMISSION_POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            if (notificationPermissionRequested
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION_POST_NOTIFICATIONS)) {
                openNotificationSettings();
            } else {
                notificationPermissionRequested = true;
                View anchor = findViewById(android.R.id.content);
                if (anchor != null) {
                    // The system request is posted 200 ms later and skipped if the activity is
                    // finishing or destroyed by then.
                    anchor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityAlive()) {
                                return;
                            }
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{PERMISSION_POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
                        }
                    }, 200);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{PERMISSION_POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
                }
            }
        } else {
            openNotificationSettings();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FINE_LOCATION && mGeolocationCallback != null) {
            mGeolocationCallback.invoke(mGeolocationOrigin,
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
            mGeolocationCallback = null;
        }
        if (requestCode != REQUEST_POST_NOTIFICATIONS) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            notification.ensureNotificationChannel(this);
            updateNotificationButtonVisibility();
            ensureFirebaseRegistration();
            Toast.makeText(this, R.string.notification_enabled_thanks, Toast.LENGTH_LONG).show();
        } else {
            openNotificationSettings();
            updateNotificationButtonVisibility();
        }
    }

    private void openNotificationSettings() {
        // Set before launching so onResume reacts when the user returns; it is reset only when no
        // settings screen at all could be started.
        notificationSettingsOpened = true;
        notification.ensureNotificationChannel(this);
        try {
            Intent intent;
            // Chooses the most specific screen: the channel page when that channel is disabled,
            // the app notification page on Android 8.0 and later, otherwise the app details page,
            // which is also the fallback when the first choice has no handler.
            if (isNotificationChannelDisabled()) {
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, NOTIFICATION_CHANNEL_ID);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent fallback = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                fallback.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(fallback);
            } catch (ActivityNotFoundException ignored) {
                notificationSettingsOpened = false;
                Log.w(TAG, "No settings screen found for notification settings", ignored);
            }
        }
    }

    /**
     * Walks the network interfaces, keeping the name of the last one that is up, and as soon as
     * that name contains tun, ppp or pptp it shows ErrorVpn and returns true. A SocketException
     * while listing interfaces gives false. It changes a view, so it relies on init() and is
     * called from the click handler on the UI thread.
     */
    public static boolean vpn() {
        String iface = "";
        try {
            for (java.util.Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.isUp())
                    iface = intf.getName();
                Log.d("DEBUG", "IFACE NAME: " + iface);
                if (iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp")) {
                    ErrorVpn.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        } catch (SocketException e1) {
            return false;
        }

        return false;
    }


    /**
     * Runs a script in the page that adds one capture-phase click listener to the document. The
     * window flag makes a second injection into the same page do nothing, while each newly loaded
     * page gets its own listener from onPageFinished. The listener walks up from the clicked
     * element to the first link, button, role=button element or element with an onclick handler
     * and then calls Android.ShowTopMenu if the bridge exists.
     */
    private static void injectTopMenuClickListener(WebView view) {
        view.loadUrl("javascript:(function(){"
                + "if(window.__ClinicAppTopMenuListener){return;}"
                + "window.__ClinicAppTopMenuListener=true;"
                + "document.addEventListener('click',function(e){"
                + "var el=e.target;"
                + "while(el&&el!==document){"
                + "var tag=(el.tagName||'').toLowerCase();"
                + "if(tag==='a'||tag==='button'||el.getAttribute('role')==='button'||el.onclick){"
                + "if(window.Android&&Android.ShowTopMenu){Android.ShowTopMenu();}"
                + "break;"
                + "}"
                + "el=el.parentElement;"
                + "}"
                + "},true);"
                + "})()");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static void load(final Context con) {

        webView = mainActivity.findViewById(R.id.webview);

        webView.post(new Runnable() {
            @Override
            public void run() {

                WebSettings webSettings = webView.getSettings();

                String defaultUA = webSettings.getUserAgentString();

// اگر تکراری نبود اضافه کن
                if (defaultUA == null || !defaultUA.contains("www.portal.example/Android")) {
                    // The marker is appended only when it is not already present, so repeated
                    // load() calls do not grow the string; after a user-agent retry has replaced
                    // the string, the next load appends the marker to the replacement.
                    webSettings.setUserAgentString(

                            (defaultUA == null ? "" : defaultUA) +

                                    " www.portal.example/Android"

                    );
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);

                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                // کوکی
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                // The geolocation database is kept under the app's private files directory.
                webView.getSettings().setGeolocationDatabasePath(con.getFilesDir().getPath());
                webSettings.setDomStorageEnabled(true);

                webView.getSettings().setDatabaseEnabled(true);         //Enables database storage APIs. Disabled by default.
                webView.getSettings().setGeolocationEnabled(true);
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);


                webView.setWebChromeClient(new GeoWebChromeClient());
                // The name Android must match the window.Android object the injected script checks
                // before calling ShowTopMenu.
                webView.addJavascriptInterface(new JavaScriptInterface(mainActivity), "Android");

                //Set Webclient
                webView.setWebViewClient(new WebViewClient() {

                    // Per-load state: one user-agent retry is allowed, mainFrameFailed keeps
                    // onPageFinished from revealing a page whose load failed and is being retried,
                    // and transientRetryCount caps network retries at three.
                    private boolean triedChromeUserAgent = false;
                    private boolean mainFrameFailed = false;
                    private int transientRetryCount = 0;

                    // First failure of this load: switches to the fixed user agent in
                    // CHROME_MOBILE_USER_AGENT, keeps the spinner up and reloads MainUrl. Any
                    // later failure marks the load as failed, shows the error panel with the
                    // recorded details, reveals the top menu container and hides the spinner.
                    private void handleMainFrameFailure(WebView view) {
                        mainFrameFailed = true;
                        if (!triedChromeUserAgent) {
                            triedChromeUserAgent = true;
                            Log.w(TAG, "Main frame failed; retrying with Chrome user-agent");
                            ErrorView.setVisibility(View.GONE);
                            Loading.setVisibility(View.VISIBLE);
                            view.getSettings().setUserAgentString(CHROME_MOBILE_USER_AGENT);
                            view.loadUrl(MainUrl);
                            return;
                        }
                        webPageLoadFailed = true;
                        ErrorView.setVisibility(View.VISIBLE);
                        showLoadErrorDetails();
                        topmenu.setVisibility(View.VISIBLE);
                        Loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, final Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // A new page start clears the flag, so the retried page's own
                        // onPageFinished can show it.
                        mainFrameFailed = false;
                        Log.d(TAG, "WebView loading: " + url);
                    }

                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Check = false;
                        if (topMenuWasRequestedByUser) {
                            updateTopMenuVisibility(url);
                        }
                        webView.setVisibility(WebView.VISIBLE);
                        Loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Log.e(TAG, "WebView error " + errorCode + ": " + description + " url=" + failingUrl);
                        if (failingUrl == null || failingUrl.equals(MainUrl) || failingUrl.equals(view.getUrl())) {
                            recordLoadError("NET error " + errorCode + ": " + description + " url=" + failingUrl);
                            handleMainFrameFailure(view);
                        }
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        Log.e(TAG, "WebView error " + error.getErrorCode() + ": " + error.getDescription()
                                + " url=" + request.getUrl() + " mainFrame=" + request.isForMainFrame());
                        if (request.isForMainFrame()) {
                            recordLoadError("NET error " + error.getErrorCode() + ": " + error.getDescription()
                                    + " url=" + request.getUrl());
                        } else {
                            return;
                        }
                        int code = error.getErrorCode();
                        boolean transient_ = code == ERROR_CONNECT
                                || code == ERROR_HOST_LOOKUP
                                || code == ERROR_TIMEOUT
                                || code == ERROR_IO;
                        if (transient_ && transientRetryCount < 3) {
                            transientRetryCount++;
                            mainFrameFailed = true;
                            Log.w(TAG, "Transient network error " + code + "; retry " + transientRetryCount + "/3 in 3s");
                            ErrorView.setVisibility(View.GONE);
                            Loading.setVisibility(View.VISIBLE);
                            final String failedUrl = request.getUrl().toString();
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry reloads the URL that failed rather than MainUrl,
                                    // and it is dropped if handleMainFrameFailure has meanwhile
                                    // declared the load failed.
                                    if (!webPageLoadFailed) {
                                        view.loadUrl(failedUrl);
                                    }
                                }
                            }, 3000);
                            return;
                        }
                        handleMainFrameFailure(view);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        // Only main-frame responses with status 400 or higher count; for example a
                        // 404 is recorded as "HTTP 404 url=…" and first triggers the user-agent
                        // retry.
                        if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
                            recordLoadError("HTTP " + errorResponse.getStatusCode() + " url=" + request.getUrl());
                            handleMainFrameFailure(view);
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        String host = "";
                        if (error.getUrl() != null) {
                            Uri sslUri = Uri.parse(error.getUrl());
                            if (sslUri.getHost() != null) {
                                host = sslUri.getHost().toLowerCase(Locale.ROOT);
                            }
                        }
                        // Only an untrusted-CA error on the app's own host is allowed to proceed.
                        boolean isEmamRezaIsfHost = host.equals("portal.example") || host.endsWith(".portal.example");
                        boolean isUntrustedChain = error.getPrimaryError() == SslError.SSL_UNTRUSTED;
                        if (isEmamRezaIsfHost && isUntrustedChain) {
                            Log.w(TAG, "Proceeding SSL for ClinicApp host (untrusted CA on device): " + error.getUrl());
                            handler.proceed();
                            return;
                        }
                        // For errors not let through above, the failure is recorded and shown on
                        // the error panel with the top menu, and the request is cancelled.
                        recordLoadError("SSL error primary=" + error.getPrimaryError() + " url=" + error.getUrl());
                        showLoadErrorDetails();
                        ErrorView.setVisibility(View.VISIBLE);
                        topmenu.setVisibility(View.VISIBLE);
                        Loading.setVisibility(View.GONE);
                        handler.cancel();
                    }

                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onPageFinished(final WebView view, final String url) {
                        // While a retry is pending, the failed attempt's finish is ignored. After
                        // the final failure the error panel is shown; on success the page is
                        // revealed, the menu is set from the user flag and URL, the click listener
                        // is injected, and a notification prompt check is scheduled.
                        if (mainFrameFailed && !webPageLoadFailed) {
                            return;
                        }
                        if (webPageLoadFailed) {
                            ErrorView.setVisibility(View.VISIBLE);
                            showLoadErrorDetails();
                            Loading.setVisibility(View.GONE);
                        } else {
                            ErrorView.setVisibility(View.GONE);
                            webView.setVisibility(WebView.VISIBLE);
                            Loading.setVisibility(View.GONE);
                            if (topMenuWasRequestedByUser) {
                                updateTopMenuVisibility(url);
                            } else {
                                MainActivity.hideTopMenu();
                            }
                            injectTopMenuClickListener(view);
                            if (mainActivity != null) {
                                mainActivity.scheduleNotificationPermissionPrompt(800);
                            }
                        }
                    }
                });

                // The failure flag and log are cleared before loadUrl, so the error panel only
                // shows problems from this load.
                webPageLoadFailed = false;
                synchronized (loadErrorLog) {
                    loadErrorLog.setLength(0);
                }
                webView.loadUrl(MainUrl);

                // If the spinner is still up after 25 seconds and no error is shown, the page is
                // revealed anyway, and a prompt check follows. Each load() call arms its own
                // timer.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Loading != null && Loading.getVisibility() == View.VISIBLE
                                && ErrorView.getVisibility() != View.VISIBLE) {
                            Log.w(TAG, "Loading fallback: hiding loading after timeout");
                            Loading.setVisibility(View.GONE);
                            if (webView != null) {
                                webView.setVisibility(WebView.VISIBLE);
                            }
                        }
                        if (mainActivity != null) {
                            mainActivity.scheduleNotificationPermissionPrompt(300);
                        }
                    }
                }, 25000);
            }
        });
    }

    /**
     * Posts to the WebView's queue, so the page can call it from the bridge thread; it assumes
     * load() has already assigned webView.
     */
    public static void CloseLoading(Context con) {
        webView.post(new Runnable() {
            public void run() {
                webView.setVisibility(WebView.VISIBLE);
                Loading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Subscribes to the "global" topic asynchronously; only a failure is acted on, and it is just
     * logged.
     */
    private static void registerFirebase() {
        FirebaseMessaging.getInstance().subscribeToTopic("global")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "subscribeToTopic(global) failed", task.getException());
                        }
                    }
                });
    }

    /**
     * Ensures FCM token + global topic are registered.
     */
    public static void ensureFirebaseRegistration() {
        try {
            if (mainActivity != null) {
                SharedPreferences prefs = mainActivity.getSharedPreferences("fcm_prefs", MODE_PRIVATE);
                String cached = prefs.getString("fcm_token", "");
                if (cached != null && cached.length() > 0 && (token == null || token.length() == 0)) {
                    token = cached;
                }
            }
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        onFirebaseTokenRefreshed(task.getResult());
                    } else {
                        Log.w(TAG, "Fetching FCM token failed", task.getException());
                    }
                }
            });
            registerFirebase();
        } catch (Exception e) {
            Log.w(TAG, "ensureFirebaseRegistration failed", e);
        }
    }

    /**
     * Stores the new FCM token and passes it to the web page.
     */
    public static void onFirebaseTokenRefreshed(String newToken) {
        if (newToken == null || newToken.length() == 0) {
            return;
        }
        token = newToken;
        try {
            Context ctx = null;
            if (mainActivity != null) {
                ctx = mainActivity.getApplicationContext();
            }
            if (ctx == null && MainContext != null) {
                ctx = MainContext.getApplicationContext();
            }
            if (ctx != null) {
                ctx.getSharedPreferences("fcm_prefs", MODE_PRIVATE).edit().putString("fcm_token", newToken).apply();
            }
        } catch (Exception ignored) {
        }
        registerFirebase();
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The static token is read when the posted task runs, so if two refreshes
                        // happen close together the page receives the later one.
                        webView.loadUrl("javascript:SetTocken('" + token + "')");
                    } catch (Exception e) {
                        Log.w(TAG, "SetTocken JS bridge failed", e);
                    }
                }
            });
        }
    }

    @Override
    public void messageReceived(String messageText) {

    }

    /**
     * Stores the caller's context as the fallback for saving the token and starts registration;
     * the token reaches the page later through SetTocken, not as a return value.
     */
    public static void GetTocken(Context con) {
        MainContext = con;
        ensureFirebaseRegistration();

    }

    /**
     * Client that takes every navigation and loads it into the same view, returning true to mark
     * it handled.
     */
    public static class GeoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Chrome client used by load(): it logs progress, sends console errors to the load log, builds
     * the file chooser, and answers geolocation prompts from runtime permissions.
     */
    public static class GeoWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Logs at 0, 20, 40, 60, 80 and 100 percent.
            if (newProgress == 100 || newProgress % 20 == 0) {
                Log.d(TAG, "WebView progress " + newProgress + "% url=" + view.getUrl());
            }
        }

        /**
         * Console errors join the load log, so they appear on the error panel; other levels only
         * go to logcat. Returning true marks the message as handled.
         */
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String line = "WebView console " + consoleMessage.messageLevel() + ": "
                    + consoleMessage.message() + " (" + consoleMessage.sourceId() + ":"
                    + consoleMessage.lineNumber() + ")";
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                recordLoadError(line);
            } else {
                Log.e(TAG, line);
            }
            return true;
        }

        //file Upload
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Double check that we don't have any existing callbacks
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mainActivity,
                            mainActivity.getPackageName() + ".fileprovider", photoFile));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    // When the image file could not be created, the camera option is left out and
                    // only the picker is offered.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = {"image/*", "application/pdf"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentSelectionIntent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
                if (mimeTypes.length > 0) {
                    contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
            } else {
                String mimeTypesStr = "";
                for (String mimeType : mimeTypes) {
                    mimeTypesStr += mimeType + "|";
                }
                contentSelectionIntent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
            }

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            mainActivity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }


        // grant permission to main activity
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // When location is already granted, or on releases before Android 6.0, the origin is
            // allowed at once and nothing is retained; otherwise the runtime request is made and
            // the callback is stored for onRequestPermissionsResult.
            String perm = Manifest.permission.ACCESS_FINE_LOCATION;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(mainActivity, perm) != PackageManager.PERMISSION_GRANTED)) {
                // Should we show an explanation?
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, perm)) {
                    ActivityCompat.requestPermissions(
                            mainActivity,
                            new String[]{perm},
                            REQUEST_FINE_LOCATION);

                    mGeolocationOrigin = origin;
                    mGeolocationCallback = callback;
                }
            } else {
                // permission has been granted.
                callback.invoke(origin, true, false);
            }

            String permfile = Manifest.permission.READ_EXTERNAL_STORAGE;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(mainActivity, permfile) != PackageManager.PERMISSION_GRANTED)) {
                // Should we show an explanation?
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, permfile)) {
                    ActivityCompat.requestPermissions(
                            mainActivity,
                            new String[]{permfile},
                            READ_EXTERNAL_STORAGE);

                    mGeolocationOrigin = origin;
                    mGeolocationCallback = callback;
                }
            } else {
                // permission has been granted.
                callback.invoke(origin, true, false);
            }
        }

    }


    /**
     * Replaces MainUrl and reloads, so retries and later load() calls keep using this address
     * until a home button restores Url.
     */
    public static void OpenUrlInApp(String Url) {
        MainUrl = Url;
        load(mainActivity);

    }

    /**
     * Sends the phone, the current static token and a device value of 1 as plain-text request
     * bodies through userService.AddToken. The call is enqueued asynchronously, and a failure
     * produces no visible effect.
     */
    public static void AddToken(String Phone) {

        userProvider provider = new userProvider();
        userService service = provider.getService();
        RequestBody phonereq = RequestBody.create(MediaType.parse("text/plain"), "" + Phone);
        RequestBody tokensreq = RequestBody.create(MediaType.parse("text/plain"), "" + token);
        RequestBody devicereq = RequestBody.create(MediaType.parse("text/plain"), "" + 1);

        Call<mainResualt> call = service.AddToken(phonereq, tokensreq, devicereq);
        call.enqueue(new Callback<mainResualt>() {
            @Override
            public void onResponse(Call<mainResualt> call, Response<mainResualt> response) {
                if (response.isSuccessful()) {
                    int messageType = response.body().MessageType;
                }
            }

            @Override
            public void onFailure(Call<mainResualt> call, Throwable t) {

            }
        });
    }


    /**
     * Hands the URL to whatever app handles ACTION_VIEW; if none does, startActivity throws
     * ActivityNotFoundException to the caller. The context is also kept as MainContext.
     */
    public static void OpenFile(String url, Context con) {
        MainContext = con;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        con.startActivity(browserIntent);
    }

    /**
     * Takes the URL and the file name as its two arguments, creates a pdffiles folder under the
     * external storage root and an empty file there, and then lets FileDownloader fill it using
     * MainContext.
     */
    private static class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "pdffiles");
            folder.mkdir();

            File pdfFile = new File(folder, fileName);

            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, pdfFile, fileName, MainContext);
            return null;
        }
    }

    public static void RequestPermision(Context con){

        // Asks for the microphone on Android 6.0 and later only when it is missing; con must be an
        // Activity for the cast. Its request code 11 hits the early return in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(con, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) con, new String[]{Manifest.permission.RECORD_AUDIO}, 11);
        }

    }

    private static void extracted(Context con) {

        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.checkSelfPermission(con, Manifest.permission.RECORD_AUDIO);
            return;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        notification.ensureNotificationChannel(this);
        // Coming back from a settings screen opened by openNotificationSettings, the user is
        // thanked and Firebase registration is repeated, but only if notifications are now fully
        // enabled; the button is refreshed on every resume.
        if (notificationSettingsOpened) {
            notificationSettingsOpened = false;
            if (isNotificationsEnabled()) {
                Toast.makeText(this, R.string.notification_enabled_thanks, Toast.LENGTH_LONG).show();
                ensureFirebaseRegistration();
            }
        }
        updateNotificationButtonVisibility();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String notification = getIntent().getExtras().getString("notification");

            if (notification != null ) {
                if (notification.equals("1")) {

                }
            }

            // Whenever the launching intent carries extras, every notification this app has shown
            // is cancelled.
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (nMgr != null) {
                nMgr.cancelAll();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the chooser's request code with a pending callback is handled here; everything
            // else goes to the superclass.
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
                if (requestCode == FILECHOOSER_RESULTCODE) {
                    if (null == mUploadMessage) {
                        return;
                    }
                    Uri result = null;
                    try {
                        if (resultCode != RESULT_OK) {
                            result = null;
                        } else {
                            result = data == null ? mCapturedImageURI : data.getData();
                        }
                    } catch (Exception e) {
                    }
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }


    ////////////////////////////////file upload part 2
    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // File.createTempFile adds a unique part between this timestamped prefix and the ".jpg"
        // suffix inside the app's external Pictures directory. If that directory is unavailable
        // and null is passed, the default temporary directory is used.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = mainActivity.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;

    }

    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Static so that the static chrome client can set them and the activity's onActivityResult can
     * read and clear them.
     */
    private static String mCameraPhotoPath;
    private static ValueCallback<Uri[]> mFilePathCallback;


    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first; the activity handles Back itself only
        // when there is no earlier page.
        if (webView.canGoBack()) {
           webView.goBack();
}
        else
{
        super.onBackPressed();
        }
    }



}
