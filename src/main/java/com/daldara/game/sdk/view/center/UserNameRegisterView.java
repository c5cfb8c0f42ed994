/*
 * Registration screen for a user name and password. It inflates the register layout, sends
 * back-arrow and title clicks to OnLoginTypeListener, shows UserClauseDialog for the clause link,
 * and runs userNameRegister for the register button. userNameRegister checks the network and the
 * three fields in order, then posts the user name and encoded password. On a status 1 reply it
 * passes the decoded map and the typed password to OnLoginSuccessListener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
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

public class UserNameRegisterView extends FrameLayout implements android.view.View.OnClickListener {

    private EditText mEdtRegisterUserName, mEdtRegisterUserPassword, mEdtRegisterUserRePassword;
    private ImageView ivBack;
    private TextView tvTitle, tvClause;
    private Button btnRegister;
    private OnLoginTypeListener mLoginTypeListener;
    /**
     * Package-private, and read by RegisterResponseHandler along with mActivity and
     * mOnLoginSuccessListener.
     */
    JsonObjectCoder mJsonObjectCoder;
    Activity mActivity;
    OnLoginSuccessListener mOnLoginSuccessListener;
    private MD5Encode mMd5Encode;

    /**
     * 注册成功回调
     *
     */
    public interface OnLoginSuccessListener {

        /**
         * Called with the decoded registration reply and the password as typed.
         */
        void onLoginSuccess(Map<String, Object> resultMap, String password);

    }

    public UserNameRegisterView(Activity activity, OnLoginTypeListener loginTypeListener, OnLoginSuccessListener onSuccessListener) {
        super(activity);
        mActivity = activity;
        mLoginTypeListener = loginTypeListener;
        mJsonObjectCoder = new JsonObjectCoder();
        mOnLoginSuccessListener = onSuccessListener;
        mMd5Encode = new MD5Encode();
        initViews();
    }

    public void initViews() {
        // Inflates with this FrameLayout as root, so the lookups below find views in the register
        // layout by resource name.
        inflate(mActivity, UtilResources.getLayoutId("br_user_name_register"), this);
        ivBack = (ImageView) findViewById(UtilResources.getId("iv_back"));
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(UtilResources.getId("tv_title"));
        // The title text is set in code, and a click on the title acts like the back arrow.
        tvTitle.setText("账号注册");
        tvTitle.setOnClickListener(this);
        tvClause = (TextView) findViewById(UtilResources.getId("tv_clause"));
        tvClause.setOnClickListener(this);
        mEdtRegisterUserName = (EditText) findViewById(UtilResources.getId("br_edit_account"));
        mEdtRegisterUserPassword = (EditText) findViewById(UtilResources.getId("edit_password"));
        mEdtRegisterUserRePassword = (EditText) findViewById(UtilResources.getId("edit_password_re"));
        btnRegister = (Button) findViewById(UtilResources.getId("btn_register"));
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; a click on any view other than those handled here does
        // nothing.
        if (v == btnRegister) {
            userNameRegister();
        } else {
            if (v == ivBack || v == tvTitle) {
                // Back and title both ask the listener to switch to LOGIN_TYPE_USER_NAME.
                mLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
            } else if (v == tvClause) {
                UserClauseDialog dialog = new UserClauseDialog(mActivity);
                dialog.show();
            }
        }
    }

    /**
     * 账号注册
     */
    private void userNameRegister() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 帐号注册 userNameRegister（）");
        final String userName = mEdtRegisterUserName.getText().toString();
        final String password = mEdtRegisterUserPassword.getText().toString();
        String rePassword = mEdtRegisterUserRePassword.getText().toString();
        // Network is checked first, then user name, password and the repeated password, each
        // returning false to stop; the repeat check receives both values.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatUserName(mActivity, userName)) {
            return;
        }
        if (!Utils.getInstance().formatPhonePassword(mActivity, password)) {
            return;
        }
        if (!Utils.getInstance().formatRePassword(mActivity, password, rePassword)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userName", userName);
        // As on the login screen, only the encoded password is sent, under userTemp; password
        // stays plain for the success callback.
        map.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
        Utils.getInstance().showProgress(mActivity, "正在注册");

        // Posts to the /register/user_name user URL after showProgress; the anonymous handler
        // follows the same steps as RegisterResponseHandler.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/user_name"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(map), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] bytes) {
                        String result = new String(bytes);
                        Log.d(SdkManager.DaldaRaSdkTag, "帐号注册JSON结果 -> " + result);
                        Map<String, Object> resultMap = mJsonObjectCoder.decode(result, null);
                        // Only HTTP 200 is acted on. For example, status 1 calls the listener and
                        // status 0 toasts msg, while any other HTTP code ends silently.
                        if (statusCode == 200) {
                            if (Integer.parseInt(resultMap.get("status").toString()) == 1) {
                                mOnLoginSuccessListener.onLoginSuccess(resultMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, resultMap.get("msg").toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] bytes, Throwable throwable) {
                        // Superclass failure handling runs before the throwable message is logged.
                        super.onFailure(statusCode, headers, bytes, throwable);
                        Log.d(SdkManager.DaldaRaSdkTag, "帐号注册失败 -> " + throwable.getMessage());
                    }
                });
    }

}
