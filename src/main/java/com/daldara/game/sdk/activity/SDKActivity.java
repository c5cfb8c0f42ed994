/*
 * Shows one of three SDK screens, picked by the integer KEY_POSITION in the launching intent's
 * extras. These are a login dialog, a payment screen, or a web page for a URL. The payment case
 * picks either an entry dialog or a payment web view, based on the amount passed in. Only the
 * web-page case keeps a reference to its view, so activity results reach that view and are ignored
 * in the other cases. A position not matched by the switch leaves the activity with no content.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.daldara.game.sdk.view.pay.PayGameUserEnterView;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.sdk.widget.SdkDialog;

/**
 * Sdk extra activity.
 * <p>
 * 多功能SDKActivity
 * 根据传入position判断要显示的内容
 * 1：账号中心
 * 2:支付中心
 * 4:网页
 */

public class SDKActivity extends Activity {

    public static final String INTENT_KEY_WEB_VIEW_URL = "intent_key_web_view_url";
    private CommonWebView mCommonWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, since data is dereferenced right away with no null check.
        Bundle data = getIntent().getExtras();
        int position = data.getInt("KEY_POSITION");
        switch (position) {
            case 1:
                boolean isNotAutoLogin = data.getBoolean("KEY_IS_NOT_AUTO_LOGIN");
                new LoginHomeDialog(this, isNotAutoLogin).show();
                break;
            case 2:
                float money = data.getFloat("KEY_MONEY");
                // A missing KEY_MONEY reads as 0, so it also leads to the entry dialog rather than
                // the web view.
                if (money <= 0) {
                    SdkDialog dialog = new SdkDialog(this, UtilResources.getStyleId("ll_dialog_login"));
                    dialog.setContentView(new PayGameUserEnterView(this, dialog, data));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The width is changed only after show(), through the dialog window's
                    // attributes, using UtilDPI.getInt(this, 460).
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.width = UtilDPI.getInt(this, 460);
                    dialog.getWindow().setAttributes(p);
                } else {
                    setContentView(new PayWebView(this, data));
                }
                break;
            case 4:
                mCommonWebView = new CommonWebView(this, data.getString(INTENT_KEY_WEB_VIEW_URL));
                setContentView(mCommonWebView);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mCommonWebView is assigned only in case 4, so the null check keeps the other screens
        // from receiving forwarded results.
        if (mCommonWebView != null){
            mCommonWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
