/*
 * Login screen view. It inflates the login layout, fills title and tip text from
 * InitDataContainer, and routes clicks to a server login, to OnLoginTypeListener for the register
 * screens, to a history picker dialog, or to SDKActivity for password recovery. On construction a
 * worker thread loads saved login histories for the current game and posts message 1 to
 * HistoriesHandler, which prefills the first saved account. SelectHandler receives the account
 * chosen in SelectHistoriesUserDialog. A login posts the user name and encoded password, and the
 * reply reaches OnLoginSuccessListener with the typed password.
 */
package com.daldara.game.sdk.view.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginView extends FrameLayout implements android.view.View.OnClickListener {

    private TextView mtvForgetPassword;
    private Handler mHandler, mSelectHandler;
    /**
     * Written by HistoriesRunnable on a worker thread and read by HistoriesHandler and the history
     * dialog; null until the load finishes, and stays null if the lookup throws first.
     */
    private List<LoginHistory> mLoginHistories;
    private ImageView mAccountListArrow;
    private Button mEnterGame;
    private TextView mUserNameRegister, mKFTips, mOneKeyRegister, mPhoneNumberRegister, mBrGamePlatform;
    private EditText mEdtLoginUserName, mEdtLoginUserPassword;
    private OnLoginTypeListener mOnLoginTypeListener;
    /**
     * Package-private, and read by LoginResponseHandler along with mActivity and
     * mOnLoginSuccessListener.
     */
    JsonObjectCoder mJsonObjectCoder;
    Activity mActivity;
    OnLoginSuccessListener mOnLoginSuccessListener;
    private MD5Encode mMd5Encode;

    /**
     * 登录成功
     *
     */
    public interface OnLoginSuccessListener {

        /**
         * Receives the decoded server reply and the password as typed, not the encoded form sent
         * in the request.
         */
        void onLoginSuccess(Map<String, Object> resultMap, String password);

    }

    /**
     * Fields are assigned before initViews, which inflates the layout and starts the history load
     * that the handlers depend on.
     */
    public UserLoginView(Activity activity, OnLoginTypeListener onLoginTypeListener, OnLoginSuccessListener onSuccessListener) {
        super(activity);
        mActivity = activity;
        mOnLoginTypeListener = onLoginTypeListener;
        mOnLoginSuccessListener = onSuccessListener;
        mMd5Encode = new MD5Encode();
        mJsonObjectCoder = new JsonObjectCoder();
        initViews();
    }

    private void initViews() {
        // Inflates with this FrameLayout as root, so the findViewById calls below search the
        // inflated children; ids are looked up by resource name through UtilResources.
        inflate(mActivity, UtilResources.getLayoutId("br_user_login"), this);

        mBrGamePlatform = (TextView) findViewById(UtilResources.getId("br_GamePlatform"));
        mBrGamePlatform.setText(InitDataContainer.getInstance().getSdkTitle());
        mtvForgetPassword = (TextView) findViewById(UtilResources.getId("tv_forgetPassword"));
        mtvForgetPassword.setOnClickListener(this);
        mOneKeyRegister = (TextView) findViewById(UtilResources.getId("br_oneKeyRegister"));
        mPhoneNumberRegister = (TextView) findViewById(UtilResources.getId("br_phoneNumberRegister"));
        mUserNameRegister = (TextView) findViewById(UtilResources.getId("br_user_name_register"));
        mKFTips = (TextView) findViewById(UtilResources.getId("br_kf_tips"));
        Drawable dw1 = getResources().getDrawable(UtilResources.getDrawableId("br_ic_fast_register_orange"));
        // Compound drawables need bounds before setCompoundDrawables, so each icon gets a fixed
        // 60x60 pixel box and is placed in the top slot above its label.
        dw1.setBounds(0, 0, 60, 60);
        mOneKeyRegister.setCompoundDrawables(null, dw1, null, null);
        Drawable dw2 = getResources().getDrawable(UtilResources.getDrawableId("br_ic_phone_orange"));
        dw2.setBounds(0, 0, 60, 60);
        mPhoneNumberRegister.setCompoundDrawables(null, dw2, null, null);
        Drawable dw3 = getResources().getDrawable(UtilResources.getDrawableId("br_ic_user_name"));
        dw3.setBounds(0, 0, 60, 60);
        mUserNameRegister.setCompoundDrawables(null, dw3, null, null);
        String loginFbTips = InitDataContainer.getInstance().getLoginFbTips();
        // With no configured tip text, the layout's own text stays in place.
        if (!TextUtils.isEmpty(loginFbTips)) {
            mKFTips.setText(loginFbTips);
        }

        mEdtLoginUserName = (EditText) findViewById(UtilResources.getId("br_edit_account"));
        mEdtLoginUserPassword = (EditText) findViewById(UtilResources.getId("edit_password"));
        mEnterGame = (Button) findViewById(UtilResources.getId("br_btn_enterGame"));
        mAccountListArrow = (ImageView) findViewById(UtilResources.getId("br_accountListArrow"));

        mEnterGame.setOnClickListener(this);
        mOneKeyRegister.setOnClickListener(this);
        mPhoneNumberRegister.setOnClickListener(this);
        mUserNameRegister.setOnClickListener(this);
        mAccountListArrow.setOnClickListener(this);

        // Both handlers are built on the thread running the constructor and deliver to its Looper;
        // the thread starts only after mHandler exists, because it posts to it.
        mHandler = new HistoriesHandler();
        mSelectHandler = new SelectHandler();
        new Thread(new HistoriesRunnable()).start();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews; a click on any other
        // view does nothing.
        if (v == mEnterGame) {
            doLoginUser();
        } else if (v == mOneKeyRegister) {
            mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_ONE_KEY);
        } else if (v == mPhoneNumberRegister) {
            mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_PHONE);
        } else if (v == mUserNameRegister) {
            mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_REGISTER);
        } else if (v == mAccountListArrow) {
            // The dialog gets mSelectHandler to report the picked account, and gets
            // mLoginHistories, which may still be null if the background load has not finished.
            SelectHistoriesUserDialog dialog = new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories);
            dialog.show();
        } else if (v == mtvForgetPassword) {
            Intent intent = new Intent(mActivity, SDKActivity.class);
            // Position 4 and the forgot-password URL from InitDataContainer travel to SDKActivity
            // as intent extras.
            intent.putExtra("KEY_POSITION", 4);
            intent.putExtra("intent_key_web_view_url", InitDataContainer.getInstance().getForgotPwdUrl());
            mActivity.startActivity(intent);
        }
    }

    /**
     * 登录用户
     */
    private void doLoginUser() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 登录 doLoginUser（）");
        final String userName = mEdtLoginUserName.getText().toString();
        final String password = mEdtLoginUserPassword.getText().toString();
        // Each check returns false to stop the login, so a bad user name ends the flow before the
        // password is checked.
        if (!Utils.getInstance().formatUser(mActivity, userName)) {
            return;
        }
        if (!Utils.getInstance().formatPass(mActivity, password)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userName", userName);
        // Only the encoded password is sent, under userTemp; the plain value stays in the final
        // local for the success callback.
        map.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
        Utils.getInstance().showProgress(mActivity, "正在登录");

        // The map goes through NewFetchSdkUrlParams.fetchParams and is posted to the /login user
        // URL after showProgress; the anonymous handler follows the same steps as
        // LoginResponseHandler.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(map), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] bytes) {
                        String result = new String(bytes);
                        // JSONObject parsing only affects the log output; a non-JSON body falls
                        // back to logging the raw text.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Log.d(SdkManager.DaldaRaSdkTag, "登录JSON结果 -> " + jsonObject.toString());
                        } catch (Exception e) {
                            Log.d(SdkManager.DaldaRaSdkTag, "登录JSON结果 -> " + result);
                        }
                        Map<String, Object> resultMap = mJsonObjectCoder.decode(result, null);
                        // The checks run in order: HTTP 200, a decoded map, then a status key
                        // before parsing. For example, status 1 calls mOnLoginSuccessListener,
                        // while status 2 toasts msg, or the generic retry text when msg is absent.
                        if (statusCode == 200 && resultMap != null && resultMap.get("status") != null) {
                            if (Integer.parseInt(resultMap.get("status").toString()) == 1) {
                                mOnLoginSuccessListener.onLoginSuccess(resultMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, resultMap.get("msg") == null ? "登录失败，请重试" : resultMap.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "登录失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] bytes, Throwable throwable) {
                        // Superclass failure handling runs first, then the throwable message is
                        // logged.
                        super.onFailure(statusCode, headers, bytes, throwable);
                        Log.d(SdkManager.DaldaRaSdkTag, "登录失败 -> " + throwable.getMessage());
                    }
                });
    }

    /**
     * 运行新的 线程 ,请求异步 获取列表
     */
    private class HistoriesRunnable implements Runnable {

        @Override
        public void run() {
            // Runs off the UI thread; any exception from the lookup or the log line is caught, so
            // the message below is still sent and the UI still refreshes.
            try {
                String gameName = LoginDataContainer.getInstance().getGameName();
                mLoginHistories = new LoginHistoryService(mActivity).findbyGameNameAll(gameName);
                Log.d("HistoriesRunnable", mLoginHistories.toArray().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = mHandler.obtainMessage();
            // A what of 1 is the only code HistoriesHandler acts on.
            msg.what = 1;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * 获取数据后 通知页面刷新
     */
    @SuppressLint("HandlerLeak")
    private class HistoriesHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            // 记录更新 是否执行
            if (msg.what == 1) {
                // Re-attaches the login and arrow click listeners already set in initViews.
                mEnterGame.setOnClickListener(UserLoginView.this);
                mAccountListArrow.setOnClickListener(UserLoginView.this);
                // An empty or null history list leaves the fields as they are; otherwise entry 0
                // fills the form, with its stored password decoded using the device id as key.
                if (mLoginHistories != null && mLoginHistories.size() > 0) {
                    mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
                    mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), Utils.getInstance().getDeviceId(mActivity)));
                }
            }
        }

    }

    /**
     * 用户由于选择已注册的账号 和密码时,回调函数 给页面赋值
     */
    private class SelectHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            Bundle b = msg.getData();
            mEdtLoginUserName.setText(b.getString("account"));
            mEdtLoginUserPassword.setText(b.getString("password"));
        }

    }

}
