/*
 * Opens a URL in a browser by sending a VIEW intent that names a fixed browser package first and a
 * second package as fallback.
 */
package com.ralvilix.EmamRezaIsf.Interface;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class OpenIntent {
    Context context;
    public OpenIntent(Context context)
    {
        this.context = context;
    }
    public void openChrome(String Url)
    {
        try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                // Any exception from the first start, including no matching activity, moves on to
                // the fallback package. An ActivityNotFoundException from the fallback is caught
                // below and only its stack trace is printed.
                try {
                    browserIntent.setPackage("com.android.chrome");

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivity(browserIntent);
                    } else {
                        context.startActivity(browserIntent);
                    }

                } catch(Exception ex) {
                    browserIntent.setPackage("com.android.browser");
                    context.startActivity(browserIntent);
                }
            }
        catch(ActivityNotFoundException e) {
            e.printStackTrace();

        }
    }
}
