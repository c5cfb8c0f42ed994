/*
 * Shows an amount-entry form inside an SdkDialog and turns a valid amount into a launch of
 * SDKActivity, carrying the order details from the given Bundle. Confirm, cancel and the exit area
 * either reject the input with a toast or end by dismissing the dialog. The dismiss listener
 * finishes the host activity on every dismissal. It also reports code 221 with a cancel message to
 * the SDK pay listener, unless isLoginDialogAutoCancel was set just before a dismiss that follows
 * a launch.
 */
package com.daldara.game.sdk.view.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

public class PayGameUserEnterView extends RelativeLayout implements View.OnClickListener {

	Activity mActivity;
	private SdkDialog mSdkDialog;
	/**
	 * Tells the dismiss listener whether the dismissal follows a payment launch: true suppresses
	 * the cancel callback, while false (the default and the cancel path) reports it.
	 */
	boolean isLoginDialogAutoCancel = false;
	private LinearLayout layRechargeUserEngerExit;
	private EditText edtUserEnterValue;
	private Button btnCancel, btnConfirm;
	private float moneyFloat;
	private View convertMainView;
	private Bundle bundle;

	/**
	 * Only calls super, so no layout is inflated and no click or dismiss listeners are set;
	 * working behaviour comes from the other constructor.
	 */
	public PayGameUserEnterView(Context context) {
		super(context);
	}

	public PayGameUserEnterView(Activity activity, SdkDialog sdkDialog,
			Bundle bundle) {
		super(activity.getApplicationContext());
		this.mActivity = activity;
		this.mSdkDialog = sdkDialog;
		this.bundle = bundle;
		// init needs mActivity and mSdkDialog already assigned, since it inflates with the
		// activity and installs the dismiss listener on the dialog.
		init();
	}

	private void init() {

		convertMainView = View.inflate(mActivity, UtilResources
				.getLayoutId("ll_recharge_user_enter"), null);

		this.addView(convertMainView);

		layRechargeUserEngerExit = (LinearLayout) convertMainView
				.findViewById(UtilResources
						.getId("ll_recharge_user_enger_exit"));
		edtUserEnterValue = (EditText) convertMainView
				.findViewById(UtilResources.getId("ll_user_enter_value"));
		btnCancel = (Button) convertMainView.findViewById(UtilResources
				.getId("ll_cancel_button"));
		btnConfirm = (Button) convertMainView.findViewById(UtilResources
				.getId("ll_confirm_button"));

		layRechargeUserEngerExit.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		mSdkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 非跳转支付导致的关闭，视为取消支付
				if (!isLoginDialogAutoCancel)
					SdkManager
							.defaultSDK()
							.getOnPayListener()
							.callBack(
									221,
									mActivity.getResources()
											.getString(
													UtilResources
															.getStringId("ll_pay_cancel")));
				// Runs on every dismissal, so closing the dialog also closes the activity behind
				// it whether the payment was launched or cancelled.
				mActivity.finish();
			}
		});
	}

	@Override
	public void onClick(View view) {

		if (view == btnCancel || view == layRechargeUserEngerExit) {
			// Cleared explicitly so the dismiss listener reports a cancellation even if an earlier
			// confirm had set the flag.
			isLoginDialogAutoCancel = false;
			mSdkDialog.dismiss();
		} else if (view == btnConfirm) {
			String value = edtUserEnterValue.getText().toString();
			// An empty field or a lone dot is rejected before parsing; input such as "5." passes
			// and parses as 5.0.
			if (value == null || value.length() == 0 || ".".equals(value)) {
				Utils.getInstance().toast(mActivity, "充值金额不能为空");
				return;
			}

			// 最多保留两位小数
			if (value.indexOf(".") != -1 && value.length() - value.indexOf(".") > 2) {
				value = value.substring(0, value.indexOf(".") + 3);
			}

			moneyFloat = Float.valueOf(value);

			// Truncation can bring small inputs to zero: "0.001" becomes "0.00", parses to 0 and
			// is rejected here.
			if (moneyFloat <= 0) {
				Utils.getInstance().toast(mActivity, "充值金额最低不能小于0.01元");
				return;
			}

			// Accepted amounts lie strictly between 0 and 10000; exactly 10000 is refused.
			if (moneyFloat >= 10000) {
				Utils.getInstance().toast(mActivity, "最大充值金额不能超过一万元");
			} else {

				// The extra keys match those PayWebView's constructor reads from its bundle; the
				// five order strings are copied unchanged from this view's bundle, and
				// KEY_POSITION is 2, the same value as PayWebView.PAY_GAME.
				Intent intent = new Intent(mActivity, SDKActivity.class);
				intent
						.putExtra("KEY_POSITION",
								2);
				intent.putExtra("KEY_MONEY", moneyFloat);

				intent.putExtra("KEY_PRDUCTNAME", bundle
						.getString("KEY_PRDUCTNAME"));
				intent.putExtra("KEY_EXTINFO", bundle
						.getString("KEY_EXTINFO"));
				intent.putExtra("KEY_SERVERID", bundle
						.getString("KEY_SERVERID"));
				intent.putExtra("KEY_ROLEID", bundle
						.getString("KEY_ROLEID"));
				intent.putExtra("KEY_ROLENAME", bundle
						.getString("KEY_ROLENAME"));
				mActivity.startActivity(intent);
				// The flag is set before dismiss so the listener sees it, skips the cancel
				// callback, and still finishes the activity.
				if (mSdkDialog != null && mSdkDialog.isShowing()) {
					isLoginDialogAutoCancel = true;
					mSdkDialog.dismiss();
				}
			}
		}
	}
}
