/*
 * Checks a set of runtime permissions and reacts to the result. checkAndPermission wraps the
 * permissions in a PermissionItem and hands it to CheckPermission with an anonymous listener. On
 * grant, the listener closes the shared dialog and calls the caller's onPermissionGranted. On
 * denial, it shows or reuses a dialog whose button opens this app's system settings page, then
 * passes that dialog to onPermissionDialog. The static dialog and the two helper methods are
 * package-visible, so DialogPermissionListener can run the same flow on the same dialog.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

/**
 * 统一管理需要申请的动态权限
 *
 */

public class CheckApplyPermissionUtils {

	/**
	 * Shared by every call and by DialogPermissionListener. A denial builds it anew unless it is
	 * still showing in the same activity, and then names the permissions of that denial.
	 */
	static AlertDialog checkAndPermissionDialog;

	/**
	 * 检查权限，已授权时回调onPermissionGranted，被拒绝时弹窗提示用户去设置中授权
	 *
	 * @param activity 申请权限并处理权限请求回调结果的Activity
	 * @param permissions 需要申请的权限列表
	 * @param permissionsName 需要申请的权限名称
	 * @param listener 回调结果处理监听
	 */
	public static void checkAndPermission(final Activity activity, String[] permissions, final String permissionsName, final PermissionListener listener ){
	    
		final PermissionItem item = new PermissionItem(permissions);
		CheckPermission.instance(activity).check(item, new com.daldara.game.sdk.util.permissiondispatcher.PermissionListener() {
			@Override
			public void permissionGranted() {
			    Log.d("checkAndPermission", "获取到权限时执行正常业务逻辑--onPermissionGranted()");
			    // The dialog may still be up from an earlier denial, so a later grant closes it; a
			    // null or hidden dialog is left alone.
			    if (checkAndPermissionDialog != null && checkAndPermissionDialog.isShowing()){
			        checkAndPermissionDialog.dismiss();
			    }
			    listener.onPermissionGranted(activity);
			}

			@Override
			public void permissionDenied() {
			    Log.d("checkAndPermission", "权限被拒绝时给用户友好提示--permissionDenied()");
			    // 如果提示用户的Activity为空或者正在关闭，便直接返回
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // A dialog that is showing in this same activity is reused. One left in another
                // activity, or one already closed, is replaced by a new one.
                if (!isShowingIn(activity)) {
                    checkAndPermissionDialog = new AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setTitle("温馨提示")
                                    .setMessage("需要\n" + permissionsName + "\n才能正常使用,请在设置中授权！")
                                    .setPositiveButton("去授权", null)
                                    .show(); // 先show()，之后getButton()才能取到按钮
                }
                // This runs for the reused dialog too, so its text always names the permissions of
                // the latest denial.
                checkAndPermissionDialog.setMessage("需要\n" + permissionsName + "\n才能正常使用,请在设置中授权！");
                

				// The button was created with a null listener, and setting the View's own click
				// listener here bypasses the dialog's automatic dismiss. A tap therefore opens
				// settings but leaves the non-cancelable dialog up until a later grant dismisses
				// it.
				checkAndPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.startActivity(getAppDetailSettingIntent(activity));
					}
				});
					
				listener.onPermissionDialog(checkAndPermissionDialog);
			}
		});
	}
	
	/**
	 * Compares the wrapped base context with the activity, which requires that the dialog's
	 * context is a ContextWrapper.
	 */
	static boolean isShowingIn(Activity activity) {
		return checkAndPermissionDialog != null && checkAndPermissionDialog.isShowing()
				&& ((ContextWrapper) checkAndPermissionDialog.getContext()).getBaseContext() == activity;
	}

	/**
	 * GINGERBREAD is API 9 and FROYO is API 8, so the two branches together cover every SDK level.
	 * NEW_TASK lets the intent be started from any Context.
	 */
	static Intent getAppDetailSettingIntent(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) { // 2.2及以下
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		return intent;
	}

	
	/**
	 * Callbacks for callers of checkAndPermission. onPermissionDialog receives the dialog only
	 * after it is shown and its button is wired.
	 */
	public interface PermissionListener {
		void onPermissionGranted(Activity activity);
		void onPermissionDialog(AlertDialog dialog);
	}
}
