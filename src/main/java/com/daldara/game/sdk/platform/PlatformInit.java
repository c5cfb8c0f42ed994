/*
 * Drives platform SDK start-up by showing a non-cancelable splash dialog built around an InitView.
 * initPlatform stores the completion listener and then builds the dialog on the UI thread. When
 * InitView reports its state, the platform SDK is initialised with mPlatformCallBackListener. A
 * success flag from that callback is forwarded to the SDK manager's init listener.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.view.InitView;
import com.daldara.game.sdk.widget.SdkDialog;

public class PlatformInit {

	/**
	 * Only flag 1 is forwarded, as code 101 with a success message; every other flag is logged and
	 * otherwise ignored.
	 */
	PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
		@Override
		public void callBack(int flag, String message, boolean isShowFloatView) {
			Log.i("callBack", "callBack");
			if (flag == 1) {
				SdkManager.defaultSDK().getOnInitListener().callBack(
						101, "游戏SDK初始化成功");
			}
		}
	};
	DaldaRaSdkSetting mDaldaraSdkSetting;
	Activity mActivity;
	private boolean delayInit;
	IPlatformSdk mPlatformSdk;
	/**
	 * Handed to InitView; when InitView calls it, the platform SDK is initialised with this
	 * activity, the settings and the callback above. Nothing happens if no platform SDK was given.
	 */
	InitView.BoRanInitStateListener onBoRanInitStateListener
			= new InitView.BoRanInitStateListener() {
		@Override
		public void onBoRanInitState() {
			if (mPlatformSdk != null) {
				mPlatformSdk.initPlatformSdk(mActivity, mDaldaraSdkSetting, mPlatformCallBackListener);
			}
		}
	};
	boolean skipSplash;
	OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;

	public PlatformInit(Activity mActivity, DaldaRaSdkSetting mDaldaraSdkSetting,
						IPlatformSdk mPlatformSdk) {
		this.mActivity = mActivity;
		this.mDaldaraSdkSetting = mDaldaraSdkSetting;
		this.mPlatformSdk = mPlatformSdk;
		// With a null platform SDK both flags keep their default false, so the splash is shown.
		if (mPlatformSdk != null) {
			delayInit = mPlatformSdk.isDelayInit();
			skipSplash = mPlatformSdk.isSkipSplash();
		}
	}

	public void initPlatform(OnLiuLianInitCompleteListener onLiuLianInitCompleteListener) {
		// The listener must be stored before initBoRanSdk, because the queued runnable passes this
		// field into the InitView.
		this.mOnLiuLianInitCompleteListener = onLiuLianInitCompleteListener;
		initBoRanSdk();
	}

	/**
	 * 初始化SDK, 显示SplashDialog
	 */

	private void initBoRanSdk() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkDialog splashDialog = new SdkDialog(mActivity,
						UtilResources.getStyleId("ll_full_screen_dialog"));
				View view = new InitView(
						mActivity, splashDialog, mDaldaraSdkSetting,
						mOnLiuLianInitCompleteListener, mPlatformSdk, onBoRanInitStateListener)
						.getMainView();
				splashDialog.setContentView(view);
				splashDialog.setCanceledOnTouchOutside(false);
				splashDialog.setCancelable(false);
				// The dialog and its InitView are built even when the splash is skipped. Showing
				// is also avoided for a finishing activity, where a dialog cannot be attached.
				if (!skipSplash && !mActivity.isFinishing() && !splashDialog.isShowing()) {
					splashDialog.show();
				}
			}

		});
	}

	/**
	 * Implemented by the caller of initPlatform and handed on to InitView.
	 */
	public interface OnLiuLianInitCompleteListener {
		void onLiuLianInitComplete();
		void onCheckToggleShengshi(boolean isNext);
	}
}
