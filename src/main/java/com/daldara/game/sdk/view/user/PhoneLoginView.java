/*
 * Phone sign-up form. The user enters a phone number, requests an SMS code, then submits the
 * number, code and password to register. getPhoneSms and autoPhoneCode each validate input in a
 * fixed order and stop at the first failed check. Otherwise they show a progress message and post
 * to a user endpoint with parameters built by NewFetchSdkUrlParams. A successful code request
 * starts a 60-second timer that keeps the resend button locked. A successful registration passes
 * the decoded response and the typed password to OnLoginSuccessListener. The register link reports
 * choice 4 through the ChooseLoginView click listener.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginView extends FrameLayout implements View.OnClickListener {

    private Button mBtnLoginPhoneSubmit;
    private EditText mEdtLoginPhone;
    private EditText mEdtPhoneVerify;
    private TextView mTxtUserNameRegister;
    private EditText mEdtPhonePassword;
    Activity mActivity;
    /**
     * Decodes each JSON response body into the map the success handlers read status and msg from.
     */
    JsonObjectCoder mJsonObjectCoder;
    OnLoginSuccessListener mOnLoginSuccessListener;
    /**
     * 登录点击监听器
     */
    private ChooseLoginView.OnLoginClickListener mOnLoginClickListener;
    /**
     * Encodes the password before it is placed in the registration request.
     */
    private MD5Encode mMd5Encode;
    /**
     * 获取验证码按钮
     */
    Button mBtnLoginPhoneVerify;

    /**
     * 获取验证码倒计时
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        /**
         * 每隔1秒更改按钮的文本内容
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated, e.g. 45500 ms shows 45秒后重试. The timer only
            // starts from a server response, after initViews has assigned the button.
            mBtnLoginPhoneVerify.setText((millisUntilFinished / 1000) + "秒后重试");
            mBtnLoginPhoneVerify.setBackgroundResource(UtilResources.getDrawableId("ll_get_code_btn_bg_down"));
        }

        /**
         * 当倒计时结束时调用onFinish
         */
        @Override
        public void onFinish() {
            mBtnLoginPhoneVerify.setText("获取验证码");
            mBtnLoginPhoneVerify.setBackgroundResource(UtilResources.getDrawableId("ll_get_code_btn_bg_normal"));
            // Unlocks the button that the code-request success handler locked when the countdown
            // began.
            mBtnLoginPhoneVerify.setClickable(true);
        }
    };

    public PhoneLoginView(Activity activity, OnLoginSuccessListener onLoginSuccessListener, ChooseLoginView.OnLoginClickListener onLoginClickListener) {
        super(activity);
        this.mActivity = activity;
        this.mOnLoginClickListener = onLoginClickListener;
        mJsonObjectCoder = new JsonObjectCoder();
        this.mOnLoginSuccessListener = onLoginSuccessListener;
        mMd5Encode = new MD5Encode();
        initViews();
    }

    public void initViews() {
        // Inflates into this view itself, so the findViewById calls below find its children.
        inflate(mActivity, UtilResources.getLayoutId("ll_login_phone_view"),
                this);
        mEdtLoginPhone = (EditText) findViewById(UtilResources
                .getId("edt_loginPhone"));
        mEdtPhoneVerify = (EditText) findViewById(UtilResources
                .getId("edt_loginPhoneVerify"));
        mEdtPhonePassword = (EditText) findViewById(UtilResources
                .getId("edt_loginPhonePassword"));
        mTxtUserNameRegister = (TextView) findViewById(UtilResources
                .getId("txt_user_name_register"));
        mTxtUserNameRegister.setOnClickListener(this);
        mBtnLoginPhoneVerify = (Button) findViewById(UtilResources
                .getId("btn_phoneResendVerify"));
        mBtnLoginPhoneVerify.setOnClickListener(this);
        mBtnLoginPhoneSubmit = (Button) findViewById(UtilResources
                .getId("btn_loginPhone"));
        mBtnLoginPhoneSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == mBtnLoginPhoneVerify) {
            getPhoneSms();
        } else if (v == mBtnLoginPhoneSubmit) {
            autoPhoneCode();
        } else if (v == mTxtUserNameRegister) {
            // The value 4 is what this view reports for the register link; the receiving listener
            // decides what it means.
            mOnLoginClickListener.onLoginClickListener(4);
        }
    }

    /**
     * daldara-sdk 调用方法 -> 获取验证码 getPhoneSms（）
     */
    private void getPhoneSms() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 获取验证码 getPhoneSms（）");

        // The field is read once here, so the same text is both validated and sent.
        final String phone = mEdtLoginPhone.getText().toString();
        // Each check returns false to end the call before any progress message or request.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }

        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }

        // The request map holds only the phone number; fetchParams turns it into the posted
        // parameters.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);

        Utils.getInstance().showProgress(mActivity, "正在获取验证码");

        TwitterRestClient.post(
                SdkUrl.getNewUserUrl("/register/get_phone"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode,
                                          Map<String, String> headers, byte[] responseBody) {
                        // The body is turned into a String with the platform default charset.
                        String content = new String(responseBody);
                        Log.d(SdkManager.DaldaRaSdkTag, "获取验证码JSON结果 -> " + content);
                        // This is the decoded response, and it shadows the request map built
                        // above.
                        Map<String, Object> map = mJsonObjectCoder.decode(content,
                                null);
                        // Responses with any other HTTP status fall through with no toast and no
                        // timer.
                        if (statusCode == 200) {
                            // A status of 1 means the code was sent; any other value shows the
                            // server's msg text as a toast.
                            if (Integer.parseInt(map.get("status").toString()) == 1) {
                                // Starts the countdown and locks the button, so another code can
                                // only be requested after 60 s, when onFinish unlocks it.
                                timer.start();
                                mBtnLoginPhoneVerify.setClickable(false);
                            } else {
                                Utils.getInstance().toast(mActivity,
                                        map.get("msg").toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Map<String, String> headers, byte[] responseBody,
                                          Throwable error) {
                        // Delegates to the base handler's failure handling before logging the
                        // error message.
                        super.onFailure(statusCode, headers, responseBody, error);
                        Log.d(SdkManager.DaldaRaSdkTag, "获取验证码失败 -> " + error.getMessage());
                    }
                });
    }

    /**
     * daldara-sdk 调用方法 -> 手机注册 autoPhoneCode（）
     */
    private void autoPhoneCode() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 手机注册 autoPhoneCode（）");

        final String phone = mEdtLoginPhone.getText().toString();
        final String phoneCode = mEdtPhoneVerify.getText().toString();
        final String password = mEdtPhonePassword.getText().toString();

        // Checks run in the order network, phone, code, password; the first one that fails ends
        // the call with no request.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }

        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }

        if (!Utils.getInstance().formatPhoneCode(mActivity, phoneCode)) {
            return;
        }

        if (!Utils.getInstance().formatPhonePassword(mActivity, password)) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("phoneCode", phoneCode);
        // Only the authEncode result of the password under a fixed key is sent, never the plain
        // text.
        map.put("userTemp",
                mMd5Encode.authEncode(password, "SDK_KEY_PLACEHOLDER"));

        Utils.getInstance().showProgress(mActivity, "正在注册");

        TwitterRestClient.post(
                SdkUrl.getNewUserUrl("/register/auth_phone"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode,
                                          Map<String, String> headers, byte[] responseBody) {
                        String content = new String(responseBody);
                        Log.d(SdkManager.DaldaRaSdkTag, "手机注册JSON结果 -> " + content);
                        Map<String, Object> map = mJsonObjectCoder.decode(content,
                                null);
                        if (statusCode == 200) {
                            // Same rule as the code request: only HTTP 200 with status 1 counts as
                            // success, and other statuses show msg.
                            if (Integer.parseInt(map.get("status").toString()) == 1) {
                                // The listener gets the decoded response plus the plain password,
                                // which the request itself never carried.
                                mOnLoginSuccessListener.onLoginSuccess(map, password);
                            } else {
                                Utils.getInstance().toast(mActivity,
                                        map.get("msg").toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Map<String, String> headers, byte[] responseBody,
                                          Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // The error is only logged here after the base handler runs; no state in
                        // this view changes on failure.
                        Log.d(SdkManager.DaldaRaSdkTag, "手机注册失败 -> " + error.getMessage());
                    }

                });

    }


    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> map, String password);
    }
}
