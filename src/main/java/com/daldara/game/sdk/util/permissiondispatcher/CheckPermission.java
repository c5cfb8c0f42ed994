/*
 * Checks whether the activity holds every permission in an item and answers through the listener,
 * with exactly one of granted or denied per call.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Tells whether the app holds every permission of an item.
 */
public class CheckPermission {
    private final Activity mActivity;

    private CheckPermission(Activity activity) {
        mActivity = activity;
    }

    public static CheckPermission instance(Activity activity) {
        return new CheckPermission(activity);
    }

    public void check(PermissionItem item, PermissionListener listener) {
        // Below Android 6.0 permissions are granted at install, so the loop is skipped and the
        // call ends in permissionGranted. An empty permission array also ends there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : item.getPermissions()) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // The first missing permission ends the check, so the listener hears denied
                    // once and never granted.
                    listener.permissionDenied();
                    return;
                }
            }
        }
        listener.permissionGranted();
    }
}
