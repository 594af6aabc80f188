/*
 * Checks whether the RECEIVE_SMS runtime permission is granted and, if not, asks the user for it,
 * reusing the check before prompting.
 */
package com.ralvilix.EmamRezaIsf.sms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionForSms {
    public boolean IsPermissionEnabled( Context con ){
        boolean Output = false;
        if (ContextCompat.checkSelfPermission(con, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED ) {
            Output = true;
        }
        return Output;
    }
    public void ShowPermissionDialog( Context con ){
        if( IsPermissionEnabled( con ) == false ) {
            // The context must be an Activity or this cast throws; the user's answer comes back to
            // that activity's onRequestPermissionsResult with request code 20.
            ActivityCompat.requestPermissions((Activity) con,
                    new String[]{Manifest.permission.RECEIVE_SMS}, 20);
        }
    }
}
