/*
 * A single shared instance checks whether the app may draw over other apps. If it may not, it
 * shows an alert whose positive button opens the system overlay-permission screen for this
 * package. Below Android 6.0 there is no such permission to ask for, so nothing is shown.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Asks the player, when the app may not draw over other apps, to allow it in the settings.
 */
public class FloatWindowPermission {
    private static final FloatWindowPermission INSTANCE = new FloatWindowPermission();

    public static FloatWindowPermission getInstance() {
        return INSTANCE;
    }

    public void checkFloatWindowPermission(final Activity activity) {
        // canDrawOverlays exists only from API 23, so the version test must run first and
        // short-circuit on older systems.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("需要悬浮窗权限才能显示悬浮球菜单")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens this app's own entry in the overlay settings; the
                        // cancel button has no handler and just closes the alert.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                }).show();
    }
}
