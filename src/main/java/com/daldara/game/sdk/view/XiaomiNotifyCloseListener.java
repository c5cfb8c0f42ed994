/*
 * Click handler that dismisses a notify view's dialog and then calls close on its InitView,
 * reaching both through the view's package-private fields.
 */
package com.daldara.game.sdk.view;

import android.view.View;

class XiaomiNotifyCloseListener implements View.OnClickListener {

	final XiaomiNotifyView notifyView;
	
	XiaomiNotifyCloseListener(XiaomiNotifyView notifyView) {
		this.notifyView = notifyView;
	}
	
	@Override
	public void onClick(View v) {
		notifyView.dialog.dismiss();
		notifyView.initView.close();
	}
}
