/*
 * Countdown that writes the remaining whole seconds into an AutoLoginView's join button through
 * the ll_login_switch_account format string. When time runs out, it shows 0 and fires the view's
 * auto-login listener.
 */
package com.daldara.game.sdk.view.center;

import android.os.CountDownTimer;

import com.daldara.game.common.util.UtilResources;

class AutoLoginCountDownTimer extends CountDownTimer {

	final AutoLoginView autoLoginView;
	
	AutoLoginCountDownTimer(AutoLoginView autoLoginView, long millisInFuture, long countDownInterval) {
		  super(millisInFuture, countDownInterval);
		  this.autoLoginView = autoLoginView;
	}

	@Override
	public void onFinish() {
		autoLoginView.mBtnJoinGame.setText(autoLoginView.mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 0));
		autoLoginView.mOnAutoLoginListener.onAutoLoginListener();
		
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so a tick at 2,999 ms shows 2.
		autoLoginView.mBtnJoinGame.setText(autoLoginView.mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"),
	             (int) Math.abs((millisUntilFinished / 1000))));
		
	}

}
