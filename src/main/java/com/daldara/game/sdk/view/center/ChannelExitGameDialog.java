/*
 * Shows a confirm-or-cancel exit dialog, sizes it to the screen when it is created, and passes
 * both button taps to an optional listener. onCreate sets the layout first, then resizes the
 * window, then looks up the buttons and wires them, so the views exist before listeners are
 * attached. Cancel notifies the listener and then dismisses; confirm only notifies.
 */
package com.daldara.game.sdk.view.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daldara.game.common.util.UtilResources;

public class ChannelExitGameDialog extends AlertDialog{

	private float widthRatio = 1f;
	private Button btCloseGame, btCancleCloseGame;

	OnClickListener listener;
	
	
	
	public ChannelExitGameDialog(Context context) {
		super(context, UtilResources.getStyleId("ChannelExitGameDialog"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UtilResources.getLayoutId("hjy_channel_exti_dialog"));
		setCanceledOnTouchOutside(true);
		setDialogStartPositon();
		initView();
		initEvent();
	}
	
	/**
	 * 重置Dialog显示的位置
	 */
	private void setDialogStartPositon() {
		// Copies the current window attributes so that only width, height and gravity change. In
		// portrait the dialog spans the full screen width; otherwise it spans half, so a
		// 1920-pixel-wide landscape screen gives 960.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = getWindow();
		params.copyFrom(window.getAttributes());// 复制属性
		int ori = getContext().getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			this.setWidthRatio(1.0f);
		} else {
			this.setWidthRatio(0.5f);
		}
		params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio); // 按屏幕宽度比例显示
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
	
	private void setWidthRatio(float f) {
		this.widthRatio = f;
	}
	
	private void initView() {
		btCloseGame = (Button) findViewById(UtilResources.getId("hjy_bt_close"));
		btCancleCloseGame = (Button) findViewById(UtilResources.getId("hjy_bt_cancle_close"));
		}
	
	private void initEvent(){
		// Unlike cancel, confirm does not dismiss the dialog here.
		btCloseGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (listener != null) {
					listener.onConfirmClick();
				}
				
			}
		});
		btCancleCloseGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelClick();
				}
				dismiss();
			}
		});
	}
	
	/**
	 * Returns this so the call can be chained with show(). It may be called before or after
	 * onCreate, because the click handlers read the field only when a button is tapped.
	 */
	public ChannelExitGameDialog setOnClickListener(OnClickListener listener) {
		this.listener = listener;
		return this;
	}
	
	public interface OnClickListener{
		void onConfirmClick();
		void onCancelClick();
	}

}
