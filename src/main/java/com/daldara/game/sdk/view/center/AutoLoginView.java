/*
 * Shows a pending automatic login for the stored account, with a three-second countdown on the
 * join button, and then reports to an auto-login listener. Tapping the button logs in at once, and
 * tapping the switch-account text hands over to the switch listener. Both taps cancel the
 * countdown first, so the timer's onFinish cannot fire a listener afterwards. Detaching from the
 * window cancels it as well.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.UserCookies;

import java.util.Locale;

public class AutoLoginView extends FrameLayout implements View.OnClickListener {

    /**
     * Package-private; AutoLoginCountDownTimer reads this, the button and the auto-login listener.
     */
    Activity mActivity;
    Button mBtnJoinGame;
    private TextView mTvSwitchLoginAccount;
    private CountDownTimer mCountDownTimer;
    OnAutoLoginListener mOnAutoLoginListener;
    private OnSwitchAccountListener mOnSwitchAccountListener;


    public AutoLoginView(Activity activity, OnAutoLoginListener listener,OnSwitchAccountListener mOnSwitchAccountListener) {
        super(activity);
        mActivity = activity;
        this.mOnAutoLoginListener = listener;
        this.mOnSwitchAccountListener = mOnSwitchAccountListener;
        initViews();
    }


    private void initViews() {
        // Inflates with this view as the root, so the findViewById calls below search the inflated
        // children.
        inflate(mActivity, UtilResources.getLayoutId("br_auto_login_view"), this);

        UserCookies userCookies = UserCookies.getInstance(mActivity);

        String account = userCookies.getAccount();

        TextView tvLoginAccount = (TextView) findViewById(UtilResources.getId("tv_loginAccount"));
        mTvSwitchLoginAccount = (TextView) findViewById(UtilResources.getId("tv_switchAccount"));
        mTvSwitchLoginAccount.setOnClickListener(this);


        // String.format writes a null account as the text "null".
        tvLoginAccount.setText(String.format(Locale.getDefault(),"账号 %s 登录中...",account));

        mBtnJoinGame = (Button) findViewById(UtilResources.getId("btn_switchLoginAccountSubmit"));
        mBtnJoinGame.setOnClickListener(this);
        // Starts at 3, matching the 3000 ms timer, so the label is right before the first tick
        // arrives.
        mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 3));
        // 3000 ms in 1000 ms steps; each tick shows millisUntilFinished / 1000 truncated, so a
        // tick at 1,999 ms shows 1.
        mCountDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"),
                        (int) Math.abs((millisUntilFinished / 1000))));
            }

            @Override
            public void onFinish() {
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 0));
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        //立即登录
        if (v == mBtnJoinGame) {
            // Cancel before reporting; otherwise onFinish would call the auto-login listener a
            // second time.
            mCountDownTimer.cancel();
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (v == mTvSwitchLoginAccount) {
            mCountDownTimer.cancel();
            mOnSwitchAccountListener.onSwitchAccountListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A removed or closed login view no longer logs in by itself.
        mCountDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Called when the countdown ends or when the join button is tapped.
     */
    public interface OnAutoLoginListener {
        void onAutoLoginListener();
    }

    public interface OnSwitchAccountListener {
        void onSwitchAccountListener();
    }
}
