/*
 * Inflates the bind-phone tip layout into this view and reports the player's choice through the
 * listener. A tap on the bind button sends CLICK_BIND, and a tap on the other listened-to button
 * sends CLICK_SKIP.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldara.game.common.util.UtilResources;

/**
 * Asks the player to bind a phone: skip answers 1, bind answers 2.
 */
public class BindPhoneTipsView extends FrameLayout implements View.OnClickListener {
    public static final int CLICK_SKIP = 1;
    public static final int CLICK_BIND = 2;
    private final OnBindPhoneDialogClickListener mListener;
    private final Button mBtnSkip, mBtnBind;

    public interface OnBindPhoneDialogClickListener {
        void bindDialogClick(int clickType);
    }

    /**
     * @param url the server's page about binding a phone; binding itself happens in BindPhoneView
     */
    public BindPhoneTipsView(Activity activity, String url, OnBindPhoneDialogClickListener listener) {
        super(activity);
        mListener = listener;
        // Inflating with this view as the root attaches the layout, so the findViewById calls
        // below can search it; they must come after this line.
        inflate(activity, UtilResources.getLayoutId("br_bind_phone_tip"), this);
        mBtnSkip = (Button) findViewById(UtilResources.getId("btn_cancel"));
        mBtnBind = (Button) findViewById(UtilResources.getId("btn_bind"));
        mBtnSkip.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons carry this listener, so any click that is not the bind button came
        // from the skip button.
        mListener.bindDialogClick(v == mBtnBind ? CLICK_BIND : CLICK_SKIP);
    }
}
