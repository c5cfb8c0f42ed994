/*
 * Provides a reusable PermissionListener that stores the caller's listener, the activity and the
 * permission names. Its grant and denial handling matches the anonymous listener in
 * CheckApplyPermissionUtils and works on that class's shared static dialog.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

class DialogPermissionListener implements PermissionListener {
    final Activity activity;
    final CheckApplyPermissionUtils.PermissionListener listener;
    final String permissionsName;
    
    DialogPermissionListener(CheckApplyPermissionUtils.PermissionListener listener, Activity activity, String permissionsName){
        this.listener = listener;
        this.activity = activity;
        this.permissionsName = permissionsName;
    }
    @Override
    public void permissionDenied() {
        Log.d("checkAndPermission", "权限被拒绝时给用户友好提示--permissionDenied()");
        // When the activity is null or finishing, nothing happens at all, and onPermissionDialog
        // is not called.
        if (activity != null && !activity.isFinishing()) {
            // A dialog that is already showing in this activity is reused, so repeated denials do
            // not stack dialogs.
            if (!CheckApplyPermissionUtils.isShowingIn(activity)) {
                CheckApplyPermissionUtils.checkAndPermissionDialog = new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setTitle("温馨提示")
                                .setMessage("需要\n" + permissionsName + "\n才能正常使用,请在设置中授权！")
                                .setPositiveButton("去授权", null)
                                .show(); // 先show()，之后getButton()才能取到按钮
            }
            // Refreshed on every denial, so a reused dialog names this listener's permissions.
            CheckApplyPermissionUtils.checkAndPermissionDialog.setMessage("需要\n" + permissionsName + "\n才能正常使用,请在设置中授权！");
            

            // Overriding the View click listener keeps the dialog open after the tap.
            CheckApplyPermissionUtils.checkAndPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(CheckApplyPermissionUtils.getAppDetailSettingIntent(activity));
                }
            });
                
            listener.onPermissionDialog(CheckApplyPermissionUtils.checkAndPermissionDialog);
        }
    }
    
    @Override
    public void permissionGranted() {
        Log.d("checkAndPermission", "获取到权限时执行正常业务逻辑--onPermissionGranted()");
        // Closes any dialog left by an earlier denial, in whichever activity it was shown.
        if (CheckApplyPermissionUtils.checkAndPermissionDialog != null && CheckApplyPermissionUtils.checkAndPermissionDialog.isShowing()){
            CheckApplyPermissionUtils.checkAndPermissionDialog.dismiss();
        }
        listener.onPermissionGranted(activity);
    }
}
