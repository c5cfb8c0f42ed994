/*
 * Phone-number registration panel: the user enters an 11-character number, requests an SMS code,
 * then submits number, code and password. The constructor inflates the layout and wires the
 * controls to the shared onClick dispatcher. Requesting a code posts to the get_phone endpoint
 * and, on status 1, starts a 60-second countdown that locks the send button. Registering posts to
 * auth_phone and, on status 1, hands the decoded response and the raw password to the success
 * listener. Both requests check network and input first and return early when a check fails.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
    Button btnSendVerifyCode;
    EditText editPhone;
    private OnLoginTypeListener mLoginTypeListener;
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText editVerifyCode;
    private EditText mEdtPhonePassword;
    private ImageView ivShowOrHidePassword;
    private Button btnRegister;
    private TextView tvClause;
    /**
     * Enables the send-code button only when the phone field holds exactly 11 characters; 10 or 12
     * disables it. Length is counted on the raw text, so spaces or other characters count too.
     */
    private TextWatcher editClick = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String btnText = editPhone.getText().toString();
            if (btnText.length() == 11) {
                btnSendVerifyCode.setEnabled(true);
            } else {
                btnSendVerifyCode.setEnabled(false);
            }

        }
    };
    OnLoginSuccessListener mLoginSuccessListener;

    /**
     * Counts down 60 seconds in 1-second ticks after a code is sent. Each tick shows the whole
     * seconds left, so 45,300 ms remaining shows 45, and it disables the button again in case the
     * text watcher enabled it meanwhile.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            btnSendVerifyCode.setText(l / 1000 + "秒后重试");
            btnSendVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the original label and sets the button both enabled and clickable, undoing
            // the setClickable(false) applied when the code was sent.
            btnSendVerifyCode.setText(UtilResources.getStringId("br_send_phone_verify"));
            btnSendVerifyCode.setEnabled(true);
            btnSendVerifyCode.setClickable(true);
        }
    };
    JsonObjectCoder mJsonObjectCoder;
    Activity mActivity;
    private MD5Encode mMd5Encode;

    /**
     * Both listeners must be non-null, because onClick and a successful registration call them
     * directly.
     */
    public PhoneLoginView(Activity activity, OnLoginTypeListener loginTypeListener, OnLoginSuccessListener onSuccessListener) {
        super(activity);
        this.mActivity = activity;
        this.mLoginTypeListener = loginTypeListener;
        this.mLoginSuccessListener=onSuccessListener;
        mJsonObjectCoder = new JsonObjectCoder();
        mMd5Encode = new MD5Encode();
        initViews();
    }

    public void initViews() {
        // Inflates into this FrameLayout itself, so the IDs below are found among this view's own
        // children.
        View.inflate(mActivity, UtilResources.getLayoutId("br_phone_login"), this);
        ivBack = (ImageView) findViewById(UtilResources.getId("iv_back"));
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(UtilResources.getId("tv_title"));
        tvTitle.setText("手机注册");
        tvTitle.setOnClickListener(this);
        editPhone = (EditText) findViewById(UtilResources.getId("edit_account"));
        editPhone.addTextChangedListener(editClick);
        editVerifyCode = (EditText) findViewById(UtilResources.getId("edit_verifyCode"));
        btnSendVerifyCode = (Button) findViewById(UtilResources.getId("btn_sendVerifyCode"));
        // Stays disabled until the text watcher sees an 11-character number.
        btnSendVerifyCode.setEnabled(false);
        btnSendVerifyCode.setOnClickListener(this);
        mEdtPhonePassword = (EditText) findViewById(UtilResources.getId("edit_password"));
        ivShowOrHidePassword = (ImageView) findViewById(UtilResources.getId("iv_showOrHidePassword"));
        ivShowOrHidePassword.setOnClickListener(this);
        btnRegister = (Button) findViewById(UtilResources.getId("btn_register"));
        btnRegister.setOnClickListener(this);
        tvClause = (TextView) findViewById(UtilResources.getId("tv_clause"));
        tvClause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the title both switch the host back to username login.
        if (v == ivBack || v == tvTitle) {
            mLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
        } else if (v == btnSendVerifyCode) {
            getPhoneSms();
        } else if (v == ivShowOrHidePassword) {
            // The icon's selected state tracks visibility: selected means the password is shown as
            // plain text, unselected means it is masked.
            if (ivShowOrHidePassword.isSelected()) {
                ivShowOrHidePassword.setSelected(false);
                mEdtPhonePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                ivShowOrHidePassword.setSelected(true);
                mEdtPhonePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else if (v == btnRegister) {
            autoPhoneCode();
        } else if (v==tvClause){
            new UserClauseDialog(mActivity).show();
        }
    }

    private void getPhoneSms() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 获取验证码 getPhoneSms（）");
        String phone = editPhone.getText().toString();
        // Checks the network first, then the phone format; either failure stops before any
        // progress indicator or request.
        if (!Utils.getInstance().checkNet(mActivity))
            return;
        if (!Utils.getInstance().formatPhone(mActivity, phone))
            return;
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        Utils.getInstance().showProgress(mActivity, "正在获取验证码");


        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/get_phone"), new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {

                        String smsResult = new String(content);
                        Log.d(SdkManager.DaldaRaSdkTag, "获取验证码JSON结果 -> "+smsResult);
                        Map<String, Object> map = mJsonObjectCoder.decode(smsResult, null);
                        // The body is acted on only for HTTP 200 with a decodable JSON object; any
                        // other status or an unparseable body does nothing here.
                        if (statusCode == 200 && map != null) {
                            int status = Integer.parseInt(map.get("status").toString());
                            if (status == 1) {
                                // Status 1 means the code was sent: start the countdown and make
                                // the button unclickable, so repeated taps cannot resend until
                                // onFinish.
                                timer.start();
                                btnSendVerifyCode.setClickable(false);
                            } else {
                                // Any other status shows the server's msg text as a toast.
                                Utils.getInstance().toast(mActivity, map.get("msg").toString());
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] content,
                                          Throwable error) {
                        // Runs the base handler's failure handling before logging.
                        super.onFailure(statusCode, headers, content, error);
                        Log.d(SdkManager.DaldaRaSdkTag, "获取验证码失败 -> " + error.getMessage());
                    }
                });
    }

    private void autoPhoneCode() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 手机注册 autoPhoneCode（）");
        String phone = editPhone.getText().toString();
        String code = editVerifyCode.getText().toString();
        // Final so that the success callback can pass the raw password on to the listener.
        final String  password = mEdtPhonePassword.getText().toString();
        // Validation order is network, phone, code, password; the first check that fails ends the
        // call.
        if (!Utils.getInstance().checkNet(mActivity))
            return;
        if (!Utils.getInstance().formatPhone(mActivity, phone))
            return;
        if (!Utils.getInstance().formatPhoneCode(mActivity, code))
            return;
        if (!Utils.getInstance().formatPhonePassword(mActivity, password))
            return;
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCode", code);
        // The password goes into the request only after authEncode with a fixed key; the raw value
        // is never put into the request map.
        map.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));

        Utils.getInstance().showProgress(mActivity, "正在注册");


        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auth_phone"), new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {

                        String smsResult = new String(content);
                        Log.d(SdkManager.DaldaRaSdkTag, "手机注册JSON结果 -> "+smsResult);
                        Map<String, Object> map = mJsonObjectCoder.decode(smsResult, null);
                        // Same rule as the code request: only HTTP 200 with a decoded map is
                        // handled.
                        if (statusCode == 200 && map != null) {
                            int status = Integer.parseInt(map.get("status").toString());
                            if (status == 1) {
                                // Passes the whole decoded response plus the password as entered,
                                // not the encoded one.
                                mLoginSuccessListener.onLoginSuccess(map,password);
                            } else {
                                Utils.getInstance().toast(mActivity, map.get("msg").toString());
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] content,
                                          Throwable error) {
                        super.onFailure(statusCode, headers, content, error);
                        Log.d(SdkManager.DaldaRaSdkTag, "手机注册失败 -> "+error.getMessage());
                    }
                });

    }

    /**
     * Receives the decoded registration response and the password as typed.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> map,String password);
    }
}
