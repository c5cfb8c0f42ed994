/*
 * A phone-binding panel: the user types a phone number, requests an SMS code, then submits the
 * number and code together with the user token given at construction. initViews inflates the
 * layout and wires the click and text listeners, and the send-code button stays disabled until the
 * phone field holds exactly 11 characters. getPhoneSms and doBindPhone each check the network and
 * the input format, show a progress indicator, and post form parameters through the shared REST
 * client. A successful code request starts a 60-second countdown that controls the send button's
 * label and enabled state. The listener receives BIND_CANCEL from the close icon, and BIND_CONFIRM
 * only after the server reports status 1 for the bind.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机界面
 *
 */
public class BindPhoneView extends FrameLayout implements View.OnClickListener {

    Activity mActivity;
    /**
     * Codes passed to OnBindPhoneListener.bindPhoneClick: the close icon sends 1 and a
     * server-confirmed bind sends 2.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_CONFIRM = 2;

    EditText editPhone;
    private EditText editVerifyCode;
    private ImageView brCancel;
    private Button btnConfirm;
    private String mUserToken;

    Button btnSendVerifyCode;

    /**
     * Callback to the host; despite its parameter name, the int carries BIND_CANCEL or
     * BIND_CONFIRM.
     */
    public interface OnBindPhoneListener{
        void bindPhoneClick(int position);
    }

    OnBindPhoneListener mBindPhoneListener;
    /**
     * Parses server response bodies into maps in both request callbacks.
     */
    JsonObjectCoder mJsonObjectCoder;

    public BindPhoneView(Activity activity, String userToken, OnBindPhoneListener brOnclick) {
        super(activity);
        this.mActivity = activity;
        this.mBindPhoneListener = brOnclick;
        this.mUserToken = userToken;
        mJsonObjectCoder = new JsonObjectCoder();
        initViews();
    }

    private void initViews() {
        // Inflates into this FrameLayout and resolves views by resource name through
        // UtilResources, so the layout and ids must exist under these names at runtime.
        inflate(mActivity, UtilResources.getLayoutId("br_bind_phone"), this);

        editPhone = (EditText) findViewById(UtilResources.getId("edit_account"));
        editVerifyCode = (EditText) findViewById(UtilResources.getId("edit_verifyCode"));
        btnSendVerifyCode = (Button) findViewById(UtilResources.getId("btn_sendVerifyCode"));
        // Starts disabled because the phone field is empty; before any code has been requested,
        // only the text watcher turns it on.
        btnSendVerifyCode.setEnabled(false);
        editPhone.addTextChangedListener(editClick);

        brCancel = (ImageView) findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = (Button) findViewById(UtilResources.getId("btn_confirm"));

        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnSendVerifyCode.setOnClickListener(this);
    }

    /**
     * 输入手机后自动的处理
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
            // Enables sending only at exactly 11 characters, so 10 or 12 leave it disabled. This
            // runs on every edit, including during the countdown, where onTick disables the button
            // again at the next tick.
            if(editPhone.getText().toString().length() == 11) {
                btnSendVerifyCode.setEnabled(true);
            }else {
                btnSendVerifyCode.setEnabled(false);
            }
        }
    };

    /**
     * 发送验证码成功之后的倒计时
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 45300 ms shows "45秒后重试".
            btnSendVerifyCode.setText(millisUntilFinished / 1000 + "秒后重试");
            // Disabling on every tick overrides the text watcher, which would otherwise re-enable
            // the button mid-countdown for an 11-character number.
            btnSendVerifyCode.setEnabled(false);
        }
        @Override
        public void onFinish() {
            //倒计时结束，还原按钮
            btnSendVerifyCode.setText(UtilResources.getStringId("br_send_phone_verify"));
            // Re-enabled whatever the current phone text is; the watcher sets the state again on
            // the next edit.
            btnSendVerifyCode.setEnabled(true);
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by identity on the three views registered in initViews.
        if (v == brCancel) {
            this.mBindPhoneListener.bindPhoneClick(BIND_CANCEL);
        } else if (v == btnConfirm) {
            doBindPhone();
        } else if (v == btnSendVerifyCode) {
            getPhoneSms();
        }
    }

    /**
     * 绑定手机获取验证码
     */
    private void getPhoneSms() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 绑定手机获取验证码 getPhoneSms()");
        String phone = editPhone.getText().toString();
        // A failed check returns before the progress indicator is shown, so nothing is left to
        // dismiss.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone" , phone);
        params.put("userToken" , mUserToken);

        Utils.getInstance().showProgress(mActivity, "正在获取验证码");

        String url = SdkUrl.getNewUserUrl("/user/bind_phone/get_code");
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                String jsonRes = new String(responseBody);
                Log.d(SdkManager.DaldaRaSdkTag, "绑定手机获取验证码JSON结果 -> "+ jsonRes);

                Map mapRes = mJsonObjectCoder.decode(jsonRes, null);
                // Only a 200 response whose status is 1 starts the countdown; any other status
                // shows the server's msg text as a toast.
                if(statusCode == 200) {
                    if( Integer.parseInt(mapRes.get("status").toString()) == 1) {
                        timer.start();//发送验证码成功开启计时
                        btnSendVerifyCode.setEnabled(false);//按钮点击不可用
                    } else {
                        Utils.getInstance().toast(mActivity, mapRes.get("msg").toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Log.d(SdkManager.DaldaRaSdkTag, "绑定手机获取验证码失败 -> "+ error.getMessage());
            }
        });
    }

    /**
     * 绑定手机
     */
    private void doBindPhone() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 绑定手机 doBindPhone()");
        String phone = editPhone.getText().toString();
        String phoneCode = editVerifyCode.getText().toString();
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }

        // The phone is validated before the code, so the code is checked only once the phone
        // passes.
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }

        if (!Utils.getInstance().formatPhoneCode(mActivity, phoneCode)) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userToken", mUserToken);
        params.put("phone" , phone);
        params.put("phoneCode", phoneCode);

        Utils.getInstance().showProgress(mActivity, "绑定中");
        String url = SdkUrl.getNewUserUrl("/user/bind_phone/auth");
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                String jsonRes = new String(responseBody);
                Log.d(SdkManager.DaldaRaSdkTag, "绑定手机JSON结果 -> "+ jsonRes);

                Map mapRes = mJsonObjectCoder.decode(jsonRes, null);
                // Unlike the code request, a non-200 success shows a generic retry toast here.
                // Status 1 hands control back to the host through BIND_CONFIRM, which is how the
                // host learns the bind completed.
                if(statusCode == 200) {
                    if (Integer.parseInt(mapRes.get("status").toString()) == 1) {
                        mBindPhoneListener.bindPhoneClick(BIND_CONFIRM);
                    } else {
                        Utils.getInstance().toast(mActivity, mapRes.get("msg").toString());
                    }
                }else {
                    Utils.getInstance().toast(mActivity, "绑定失败，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Log.d(SdkManager.DaldaRaSdkTag, "绑定手机失败 -> "+ error.getMessage());
            }
        });
    }
}
