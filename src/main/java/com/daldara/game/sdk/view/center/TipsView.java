/*
 * Inflates a tip panel and offers setters for its title, body text and action button label, each
 * applied straight to the matching view. The layout's cancel button and the view with id v1 are
 * hidden, which leaves the bind button as the only action.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

public class TipsView extends FrameLayout {
    private Activity mActivity;
    private TextView titleTextView;
    private TextView textTextView;
    private Button btnCancel;
    private Button btnBind;
    private String title;
    private String text;
    private String butText;
    private OnClickListener onClickListener;

    public TipsView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initViews();
    }

    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(title);

    }

    public void setText(String text) {
        this.text = text;
        textTextView.setText(text);
    }

    public void setButText(String butText) {
        this.butText = butText;
        btnBind.setText(butText);
    }

    /**
     * Attaches the listener to the action button instead of to this view, and does not call super,
     * so only that button reports clicks to it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
        btnBind.setOnClickListener(listener);
    }

    private void initViews() {
        View.inflate(mActivity, UtilResources.getLayoutId("br_bind_phone_tip"), this);
        titleTextView = (TextView) findViewById(UtilResources.getId("tv_updateTipLv1"));
        textTextView = (TextView) findViewById(UtilResources.getId("tv_updateTipLv2"));
        // Fixes the body text width using UtilDPI's conversion of 400.
        textTextView.setWidth(UtilDPI.getInt(mActivity, 400));
        btnCancel = (Button) findViewById(UtilResources.getId("btn_cancel"));
        btnCancel.setVisibility(View.GONE);
        findViewById(UtilResources.getId("v1")).setVisibility(View.GONE);
        btnBind = (Button) findViewById(UtilResources.getId("btn_bind"));
    }

}
