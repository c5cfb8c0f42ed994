/*
 * Hosts a web page in a WebView tied to one activity and lets page script trigger native account,
 * payment, clipboard and navigation actions. The constructor stores the activity and URL and gets
 * the clipboard service, then applies settings and clients before the first loadUrl. Page script
 * calls the inner bridge object registered as appAndroidJS; these calls arrive on a background
 * thread, so most bridge methods post their work to the main looper. Results return to the page as
 * "javascript:" URLs that call page functions such as haveWeChat, paySuccess and payFail. The
 * hosting activity must forward onActivityResult to this view so the chrome client receives its
 * results.
 */
package com.daldara.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

/**
 * 自定义WebView
 */
public class CommonWebView extends WebView {

    /**
     * Owning activity: used as the context for cookies, toasts and payment, and finished on exit,
     * logout or the back key on the home page.
     */
    Activity mActivity;
    private String mUrl;
    /**
     * Kept as a field so onActivityResult can forward results to the same chrome client that was
     * installed.
     */
    private BoRanWebChromeClient mBoRanWebChromeClient;
    /**
     * Obtained once in the constructor and used later by copyText on the main thread.
     */
    private ClipboardManager mClipboardManager;

    public CommonWebView(Activity context, String url) {
        super(context);
        this.mActivity = context;
        mUrl = url;

        mClipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
    }

    /**
     * Configuration runs before loadUrl so JavaScript, the clients and the bridge are already in
     * place for the first page.
     */
    private void initView() {
        configWebView();
        loadUrl(mUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configWebView() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        webSettings.setSaveFormData(false);                      //  是否保存Form表单数据 默认是保存的  false 不保存
        webSettings.setUseWideViewPort(true);                    // 加载的页面自适应手机屏幕
        webSettings.setAllowFileAccess(true);                    // 设置允许访问文件数据
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);               // 关闭内置缩放功能
        // Together with clearCache below, this makes each load fetch from the network instead of
        // the local cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);                  // 打开定位
        requestFocus();                                           // 获取焦点
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mBoRanWebChromeClient = new BoRanWebChromeClient(mActivity);
        setWebChromeClient(mBoRanWebChromeClient);
        setWebViewClient(new BoRanWebViewClient(mActivity, true, true));
        setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));         // 设置下载监听
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press acts once. Returning true consumes the
                // key, so the activity's own back handling does not also run.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // A URL containing this marker counts as the home page, where back closes the
                    // activity. On any other page back steps through WebView history, and with no
                    // history it does nothing but still consumes the key.
                    if (getUrl().contains("_6lyx_init_home")) {
                        mActivity.finish();
                    } else {
                        goBack();
                    }
                    return true;
                }
                return false;
            }
        });
        requestFocus();
        // Starts each new view with no cached pages, history or saved form data.
        clearCache(true);
        clearHistory();
        clearFormData();

        // Page script reaches only the methods marked @JavascriptInterface, through the global
        // name appAndroidJS.
        addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    /*
     *  JS接口对象，以 appAndroidJS 名称注册到页面
     */
    class JSInterfaceObj {

        @JavascriptInterface
        public void webGoBack() {
            // WebView and Activity methods must run on the UI thread, but bridge calls arrive on a
            // background thread, hence the post.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (canGoBack()) {
                        CommonWebView.super.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        public void exitWebView() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void userExit() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (mActivity != null) {
                        // Cookies are cleared and the listener gets code 215 only when a logout
                        // listener is registered. The activity is finished in either case.
                        if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
                            UserCookies.getInstance(mActivity).clearUserInfo();

                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public void changeAccount() {
            // Same sequence as userExit: clear the user info, notify the logout listener, then
            // finish.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (mActivity != null) {
                        if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
                            UserCookies.getInstance(mActivity).clearUserInfo();

                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onPwdChange(final String account, final String pwd) {
            // Checked on the bridge thread, so empty input never posts any work.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // Only the logged-in account matching the page's account is updated. A change
                    // reported for a different or logged-out account is ignored.
                    if (mActivity != null && UserCookies.getInstance(mActivity).isLogin() && UserCookies.getInstance(mActivity).getAccount()
                            .equals(account)) {

                        // The password is hashed with the device id before storage, and that same
                        // value goes to both the cookies and the login history so they stay
                        // consistent.
                        String password = new MD5Encode()
                                .authEncode(pwd, Utils.getInstance().getDeviceId(mActivity));
                        // 保存新密码
                        UserCookies.getInstance(mActivity).pwdChange(password);

                        // If the history update fails, the error is printed and swallowed, and the
                        // cookie already holds the new password.
                        try {
                            new LoginHistoryService(mActivity).updatePwd(account, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * 实名认证结果通知
         */
        @JavascriptInterface
        public void identityAuthenticationCallBack(int code) {
            // Not posted: this method runs entirely on the bridge thread.
            Log.d("JSInterfaceObj", "code:" + code);
            if (SdkManager.defaultSDK().getOnAuthenticationListener() != null) {
                // Codes 250 and 251 pass through unchanged. Code 252 is reported with code 251 but
                // a separate message, and any other code sends nothing.
                switch (code) {
                    case 250:
                        SdkManager.defaultSDK().getOnAuthenticationListener().callBack(250, "身份认证成功");
                        break;
                    case 251:
                        SdkManager.defaultSDK().getOnAuthenticationListener().callBack(251, "玩家身份认证失败");
                        break;
                    case 252:
                        SdkManager.defaultSDK().getOnAuthenticationListener().callBack(251, "玩家跳过或取消身份认证");
                        break;
                }
            }
        }

        @JavascriptInterface
        public void haveWeChat() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // Builds "javascript: haveWeChat(1)" when the package is installed and
                    // "javascript: haveWeChat(2)" when it is not.
                    String wechatJs = "javascript: haveWeChat(" + (
                            checkApkExist(mActivity,
                                    "com.tencent.mm")
                                    ? 1
                                    : 2)
                            + ")";
                    loadUrl(wechatJs);
                }
            });
        }

        @JavascriptInterface
        public void androidAliPay(final String productName, final String money, final String orderNum) {
            // Any empty argument stops here, which also guarantees toJsStringLiteral later
            // receives a non-null order number.
            if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(money) || TextUtils.isEmpty(orderNum)) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Alipay alipay = new Alipay(mActivity);
                    // Result code 1 calls the page's paySuccess, and every other code calls
                    // payFail, each with the escaped order number.
                    alipay.doAlipay(productName, money, orderNum, PayWebView.PAY_COIN, new PayPlatformCallBackListener() {

                        @Override
                        public void callBack(int code, String msg) {
                            if (code == 1) {
                                loadUrl("javascript: paySuccess(" + toJsStringLiteral(orderNum) + ")");
                            } else {
                                loadUrl("javascript: payFail(" + toJsStringLiteral(orderNum) + ")");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void copyText(final String val) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // A null label is passed and the text is copied as plain text.
                    ClipData mClipData = ClipData.newPlainText(null, val);
                    mClipboardManager.setPrimaryClip(mClipData);
                    Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult. It does nothing if no chrome
     * client was created.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBoRanWebChromeClient != null) {
            mBoRanWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns false for a null or empty name, and also when the package manager reports the
     * package as not found.
     */
    private boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // Escapes are four lowercase hex digits per UTF-16 unit, so a surrogate pair
                // becomes two escapes that JavaScript joins back into one character.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }
}
