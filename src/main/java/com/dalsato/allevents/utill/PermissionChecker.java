package com.dalsato.allevents.utill;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

/**
 * Checks a runtime permission: 0 before Android 6 (granted at install), 1 granted, 2 not granted,
 * in which case it is requested with code 123. The activity's onRequestPermissionsResult
 * reports the answer (3 granted, 4 denied where a callback is kept).
 */
public class PermissionChecker {

    public static int checkPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 123);
        return 2;
    }
}
