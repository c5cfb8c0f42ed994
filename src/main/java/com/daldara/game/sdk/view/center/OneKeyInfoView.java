/*
 * Inflates the one-key account layout, fills the game name, account and password from the
 * constructor's strings, and routes two taps. The enter-game button calls the join listener. The
 * bind-phone text starts SDKActivity at position 4 with the stored bind-phone URL as its web-view
 * address. The activity is kept so the click handler can start that screen later.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;

/**
 * The account card of a one-key registration: game, account and password, a link to bind a phone,
 * and the button that enters the game.
 */
public class OneKeyInfoView extends FrameLayout implements View.OnClickListener {
    private final Activity mActivity;
    private final String mBindPhoneUrl;
    private final OnJoinGameListener mOnJoinGameListener;
    private TextView mTvBindPhone;
    private Button mBtnEnterGame;

    public interface OnJoinGameListener {
        void onJoinGame();
    }

    public OneKeyInfoView(Activity activity, String bindPhoneUrl, String gameName, String account, String password,
                          OnJoinGameListener onJoinGameListener) {
        super(activity);
        mActivity = activity;
        mBindPhoneUrl = bindPhoneUrl;
        mOnJoinGameListener = onJoinGameListener;
        // The layout must be attached before the findViewById calls below, since they search this
        // view's children.
        inflate(activity, UtilResources.getLayoutId("br_one_key_info"), this);
        ((TextView) findViewById(UtilResources.getId("tv_gameName"))).setText(gameName);
        ((TextView) findViewById(UtilResources.getId("tv_account"))).setText(account);
        ((TextView) findViewById(UtilResources.getId("tv_password"))).setText(password);
        // These two views are kept as fields because onClick tells taps apart by comparing the
        // clicked view with them by identity.
        mTvBindPhone = (TextView) findViewById(UtilResources.getId("tv_bindPhone"));
        mBtnEnterGame = (Button) findViewById(UtilResources.getId("btn_enterGame"));
        mTvBindPhone.setOnClickListener(this);
        mBtnEnterGame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnEnterGame) {
            mOnJoinGameListener.onJoinGame();
        } else if (v == mTvBindPhone) {
            Intent intent = new Intent(mActivity, SDKActivity.class);
            // Position 4 is the screen the tests open as SDKActivity's web page; the URL extra
            // tells it which page to load.
            intent.putExtra("KEY_POSITION", 4);
            intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, mBindPhoneUrl);
            mActivity.startActivity(intent);
        }
    }
}
