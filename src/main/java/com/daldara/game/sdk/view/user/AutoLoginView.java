/*
 * Shows the saved account as logging in and counts down three seconds on the join button, then
 * calls the auto-login listener unless the user acts first. The timer is started from initViews
 * during construction, so the countdown runs from creation, not from attachment to a window.
 * Tapping join cancels the timer and logs in at once. Tapping switch-account cancels it and calls
 * the switch listener instead. Cancelling before each callback keeps the countdown from later
 * firing a login the user has already overridden.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.UserCookies;

import java.util.Locale;

/**
 * 用户自动登录视图
 *
 */
public class AutoLoginView extends FrameLayout implements View.OnClickListener {

    /**
     * 自动登录定时器
     */
    private CountDownTimer mCountDownTimer;
    /**
     * 自动登录监听器
     */
    OnAutoLoginListener mOnAutoLoginListener;
    /**
     * 切换账号监听器
     */
    private OnSwitchAccountListener mOnSwitchAccountListener;
    /**
     * 切换账号按钮
     */
    private TextView mTvSwitchLoginAccount;
    /**
     * 进入游戏按钮，显示自动登录倒计时
     */
    Button mBtnJoinGame;
    Activity mActivity;

    /**
     * 构造方法：用户自动登录视图
     *
     * @param activity              Activity对象
     * @param onAutoLoginListener   自动登录监听器
     * @param onSwitchAccountListener 切换账号监听器
     */
    public AutoLoginView(Activity activity,
                         OnAutoLoginListener onAutoLoginListener,
                         OnSwitchAccountListener onSwitchAccountListener) {
        super(activity);
        this.mActivity = activity;
        this.mOnAutoLoginListener = onAutoLoginListener;
        this.mOnSwitchAccountListener = onSwitchAccountListener;
        initViews();
    }

    /**
     * 初始化View界面组件
     */
    private void initViews() {
        // Inflates straight into this FrameLayout, so the ids looked up below are this view's own
        // children.
        inflate(mActivity, UtilResources.getLayoutId("ll_login_auto_view"), this);

        // The account comes from the stored user cookie; a null account is formatted by %s as the
        // word null.
        String account = UserCookies.getInstance(mActivity).getAccount();
        TextView tvLoginAccount = findViewById(UtilResources.getId("tv_loginAccount"));
        mTvSwitchLoginAccount = findViewById(UtilResources.getId("tv_switchAccount"));
        mTvSwitchLoginAccount.setOnClickListener(this);
        tvLoginAccount.setText(String.format(Locale.getDefault(), "玩家账号 %s 登录中...",
                account));
        mBtnJoinGame = findViewById(UtilResources.getId("btn_switchLoginAccountSubmit"));
        mBtnJoinGame.setOnClickListener(this);
        // The join label string takes an integer seconds argument, and 3 matches the timer length
        // so the full count shows before the first tick.
        mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 3));

        // Three seconds in total with a tick each second; onTick receives the remaining
        // milliseconds.
        mCountDownTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 2400 ms remaining shows 2 and anything under
                // 1000 ms shows 0.
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"),
                        (int) Math.abs(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 0));

                // Reached only when neither button was tapped, because both click branches cancel
                // the timer first.
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };

        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnJoinGame) {
            // Cancel first so the pending countdown cannot start a second auto-login after this
            // one.
            mCountDownTimer.cancel();
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (v == mTvSwitchLoginAccount) {
            // Stops the countdown so the current account is not logged in after the user asked to
            // switch.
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
     * 自动登录监听器
     */
    public interface OnAutoLoginListener {
        public void onAutoLoginListener();
    }

    /**
     * 切换账号监听器
     */
    public interface OnSwitchAccountListener {
        public void onSwitchAccountListener();

    }
}
