package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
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
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*实名认证绑定页面*/
public class BindIdentifyView extends FrameLayout implements View.OnClickListener {
    EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;
    /**
     * Package-private along with the listener and coder because AuthResponseHandler reads them.
     */
    Activity mActivity;
    private String mUserToken;
    OnBindIdentifyListener mBindIdentifyListener;
    JsonObjectCoder mJsonObjectCoder;

    /*取消*/
    public final static int BIND_CANCEL = 1;
    /*确认*/
    public final static int BIND_CONFIRM = 2;
    /**
     * The toast waiting to fire. It is kept so that a newer message can cancel it.
     */
    private TimerTask timerTask;
    /**
     * Created on first use and then reused for every later toast.
     */
    private Timer toastTimer;

    public interface OnBindIdentifyListener {
        void bindIdentifyClick(int bind);
    }

    /**
     * All three arguments are stored before initViews runs. The token is sent with the bind
     * request.
     */
    public BindIdentifyView(Activity activity, String userToken, OnBindIdentifyListener bindIdentifyListener) {
        super(activity);
        this.mActivity = activity;
        this.mBindIdentifyListener = bindIdentifyListener;
        this.mUserToken = userToken;
        mJsonObjectCoder = new JsonObjectCoder();

        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_identify"), this);

        editRealName = (EditText) findViewById(UtilResources.getId("edit_realName"));
        editCertificationNumber = (EditText) findViewById(UtilResources.getId("edit_certificationNumber"));
        brCancel = (ImageView) findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = (Button) findViewById(UtilResources.getId("btn_confirm"));

        // The close icon is hidden, so a user can only leave the form through the listener's own
        // handling.
        brCancel.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(this);

        editRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String realName = charSequence.toString();
                // 只允许中文
                if (!TextUtils.isEmpty(realName)) {
                    boolean change = false;
                    for (int index = 0; index < realName.length(); index++) {
                        char c = realName.charAt(index);
                        if (!String.valueOf(c).matches("[\\u4e00-\\u9fa5]+")) {
                            realName = realName.replace(String.valueOf(c), "");
                            change = true;
                        }
                    }
                    if (change) {
                        showToast(mActivity, "只能输入中文姓名");
                    }
                    // Calling setText fires this listener again. On that second pass the text
                    // already matches the filtered value, so this check is what stops the updates
                    // from looping.
                    if (!editRealName.getText().toString().equals(realName)) {
                        editRealName.setText(realName);
                        editRealName.setFocusable(true);
                        editRealName.setFocusableInTouchMode(true);
                        editRealName.requestFocus();
                        // Puts the cursor at the end of the filtered text.
                        editRealName.setSelection(editRealName.getText().toString().length());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            // A skip is reported to the owner first, then to the SDK listener as code 251, the
            // same code used for a failed check.
            mBindIdentifyListener.bindIdentifyClick(BIND_CANCEL);
            Log.d(SdkManager.DaldaRaSdkTag, "onClick:" + SdkManager.defaultSDK().getOnAuthenticationListener());
            if (SdkManager.defaultSDK().getOnAuthenticationListener() != null) {
                SdkManager.defaultSDK().getOnAuthenticationListener().callBack(251, "玩家跳过身份认证");
            }
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    /**
     * Each call cancels the pending toast and schedules a new one one second later, so a quick run
     * of calls shows only the last message. A cancelled TimerTask cannot be scheduled again, which
     * is why a new task is built each time.
     */
    final void showToast(final Context context, final String msg) {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new ToastTask(this,context, msg);
        if (toastTimer == null) {
            toastTimer = new Timer();
        }
        toastTimer.schedule(timerTask, 1000);
    }

    private void doBindIdentify() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 实名认证 doBindIdentify()");
        String realname = editRealName.getText().toString().trim();
        String identity = editCertificationNumber.getText().toString().trim();
        if (TextUtils.isEmpty(realname)) {
            showToast(mActivity, "请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(identity)) {
            showToast(mActivity, "请输入身份证号");
            return;
        }
        // Accepts either an 18-character number or a 15-digit number. The 18-character form is six
        // digits with the first from 1 to 9, a year starting 18, 19 or 20, month 01 to 12, a day,
        // three digits and a final digit or X/x, for example six digits, 1990, 03, 07, three
        // digits, X. The 15-digit form has a two-digit year and no check character.
        boolean isIdCard = identity.matches("(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)");
        if(!isIdCard){
            showToast(mActivity, "请输入正确的身份证号");
            return;
        }

        Map<String, String> params = new HashMap();
        params.put("userToken", mUserToken);
        params.put("realName", realname);
        params.put("identify", identity);

        // The progress indicator is shown before the request, and the response handler is built
        // with this view so it can reach the listener and coder.
        Utils.getInstance().showProgress(mActivity, "认证中");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(params), new AuthResponseHandler(this, mActivity));
    }
}
