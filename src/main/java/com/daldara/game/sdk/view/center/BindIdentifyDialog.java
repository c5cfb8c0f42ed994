/*
 * Dialog that collects a real name and an ID number and posts them to the /user/bind_identify
 * endpoint. A confirm tap runs the Utils checks on both fields, requires a non-empty user token
 * from LoginDataContainer, shows a progress message and then posts the parameters built by
 * NewFetchSdkUrlParams. The dialog closes only when a 200 reply carries status 1; any other status
 * toasts the server's msg. The close icon cancels without sending anything, and touches outside
 * the dialog are ignored.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindIdentifyDialog extends Dialog implements View.OnClickListener{
    /**
     * Package-private; BindIdentifyResponseHandler reads the activity and the decoder.
     */
    Activity mActivity;
    JsonObjectCoder mJsonObjectCoder;
    private EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;
    public BindIdentifyDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("br_dialog_tips_black"));
        this.mActivity = activity;
        mJsonObjectCoder = new JsonObjectCoder();
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        setContentView(View.inflate(mActivity, UtilResources.getLayoutId("br_bind_identify"), null));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixes the window width to the value UtilDPI.getInt gives for 400; the height is left as
        // it was.
        params.width = UtilDPI.getInt(mActivity, 400);
        getWindow().setAttributes(params);
        // Outside taps do nothing, so the dialog closes only through the icon, the back key or a
        // successful bind.
        setCanceledOnTouchOutside(false);

        editRealName = (EditText) findViewById(UtilResources.getId("edit_realName"));
        editCertificationNumber = (EditText) findViewById(UtilResources.getId("edit_certificationNumber"));
        brCancel = (ImageView) findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = (Button) findViewById(UtilResources.getId("btn_confirm"));


        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == brCancel){
            cancel();
        }else if(v == btnConfirm){
            //校验信息
            doBindIdentify();
        }
    }

    /*实名认证*/
    private void doBindIdentify() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 实名认证 doBindIdentify()");
        final String realName = editRealName.getText().toString();
        String certificationNumber = editCertificationNumber.getText().toString();
        // Each check returns false for input it rejects, and no request is sent in that case.
        if (!Utils.getInstance().formatRealName(mActivity, realName)) {
            return;
        }
        if (!Utils.getInstance().formatIdentify(mActivity, certificationNumber)) {
            return;
        }

        String userToken = LoginDataContainer.getInstance().getUserToken();
        // TextUtils.isEmpty treats null and "" alike, and either one stops here before any request
        // is made.
        if (TextUtils.isEmpty(userToken))
        {
            Utils.getInstance().toast(mActivity,"账号异常，请退出游戏后重试");
            return;
        }

        final Map<String, String> pms = new HashMap<String, String>();
        pms.put("userToken", userToken);
        pms.put("realName", realName);
        pms.put("identify", certificationNumber);

        // The progress message appears before the post starts.
        Utils.getInstance().showProgress(mActivity,"认证中");

        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(pms),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {

                        // Decodes the bytes with the platform default charset.
                        String json = new String(response);
                        Log.d(SdkManager.DaldaRaSdkTag, "实名认证JSON结果 -> " + json);
                        Map<String, Object> maps = mJsonObjectCoder.decode(json, null);
                        // The status field must hold an integer. A value of 1 means the bind went
                        // through; any other value toasts the server's msg and leaves the dialog
                        // open for another try.
                        if (statusCode == 200) {

                            if (Integer.parseInt(maps.get("status").toString()) == 1) {
                                Utils.getInstance().toast(BindIdentifyDialog.this.mActivity, "实名认证完成");
                                // cancel rather than dismiss, so a cancel listener set on the
                                // dialog also runs.
                                BindIdentifyDialog.this.cancel();
                            } else {
                                Utils.getInstance().toast(BindIdentifyDialog.this.mActivity, maps.get("msg").toString());
                            }

                        } else {
                            // A non-200 code reaching onSuccess gets a generic retry prompt and
                            // leaves the dialog open.
                            Utils.getInstance().toast(BindIdentifyDialog.this.mActivity,"认证失败，请重试");

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponse,
                                          Throwable e) {
                        // Runs the base handler first and then logs the exception message; this
                        // method shows no toast of its own.
                        super.onFailure(statusCode, headers, errorResponse, e);
                        Log.d(SdkManager.DaldaRaSdkTag, "实名认证失败 -> " + e.getMessage());

                    }
                });
    }

}
