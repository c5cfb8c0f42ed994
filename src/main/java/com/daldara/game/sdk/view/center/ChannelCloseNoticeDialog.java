/*
 * A dialog that shows a web page in a WebView sized to a fraction of the screen, loading either a
 * supplied URL with escaped ampersands restored or a fixed default page. initView sets up the
 * window and sizes it from the current orientation. It then enables JavaScript and DOM storage,
 * exposes an AndroidInterfaceWeb bridge under the name slifeJsAgent, and loads the page. The back
 * key is consumed to step back through web history instead of closing the dialog, and taps outside
 * are ignored. Links stay inside the WebView unless the static
 * AndroidInterfaceWeb.isClickUpdateGame flag is set; in that case the entry URL's shengshiUrl
 * query value opens in an external browser and the flag is cleared.
 */
package com.daldara.game.sdk.view.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.web.AndroidInterfaceWeb;

public class ChannelCloseNoticeDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ChannelCloseNotice";
    private WebView mWebview;
    private LinearLayout mLinearLayout;
    private WebSettings webSettings;
    /**
     * Empty by default, so the one-argument constructor falls through to the default page in
     * initView.
     */
    private String urlImp = "";

    /**
     * Replaced in initView by the page actually loaded, and later read by shouldOverrideUrlLoading
     * to find the external-browser target.
     */
    String entryLoadUrl = "https://wap.game.example/sdk.php?ac=migrate_kefu";
    Activity mActivity;
    /**
     * Set from the orientation by setDialogStartPositon before being applied to the window size.
     */
    private float widthRatio = 1f;
    private float heightRatio = 1f;

    public ChannelCloseNoticeDialog(Activity activity, String urlImp) {
        super(activity, UtilResources.getStyleId("ChannelExitGameDialog"));
        mActivity = activity;
        this.urlImp = urlImp;
        initView();
    }

    public ChannelCloseNoticeDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("ChannelExitGameDialog"));
        mActivity = activity;
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        setContentView(UtilResources.getLayoutId("br_channel_login_state"));
        mLinearLayout = (LinearLayout) findViewById(UtilResources.getId("contain_web"));
        setCanceledOnTouchOutside(false);
        // Returning true for every back ACTION_DOWN keeps the dialog open even when there is no
        // history to go back to; the matching key-up falls through to default handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键按下事件
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();// 返回前一个页面
                    }
                    return true;
                }
                return false;
            }
        });
        setDialogStartPositon();
        // 加载H5页面
        mWebview = (WebView) findViewById(UtilResources.getId("br_wv_load_channel_login_state"));
        webSettings = mWebview.getSettings();
        // 支持Js
        webSettings.setJavaScriptEnabled(true);
        // 允许弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 设置缓存模式为不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 注册JS接口 slifeJsAgent
        AndroidInterfaceWeb androidInterfaceWeb = new AndroidInterfaceWeb(mActivity, mWebview, this);
        // Pages reach the bridge through the JavaScript name slifeJsAgent, and the bridge also
        // receives this dialog.
        mWebview.addJavascriptInterface(androidInterfaceWeb, "slifeJsAgent");
        // 设置setWebChromeClient对象
        mWebview.setWebChromeClient(mWebChromeClient);
        // 设置setWebViewClient对象
        mWebview.setWebViewClient(mWebViewClient);
        mWebview.canGoBack();
        Log.i(TAG, "urlImp " + urlImp);
        // A non-empty urlImp takes priority, with its HTML-escaped separators turned back into
        // plain ones, so "a=1&amp;b=2" becomes "a=1&b=2".
        if (urlImp.isEmpty()) {
            entryLoadUrl = "https://wap.game.example/sdk.php?ac=migrate_kefu";
        } else {
            String decodeUrl = urlImp.replace("&amp;", "&");
            Log.i(TAG, "decodeUrl: " + decodeUrl);
            entryLoadUrl = decodeUrl;
        }
        Log.i(TAG, "entryLoadUrl: " + entryLoadUrl);
        // 加载网页
        mWebview.loadUrl(entryLoadUrl);
    }

    private void setDialogStartPositon() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copies the current attributes so that only width, height and gravity change.
        params.copyFrom(window.getAttributes());
        // Portrait uses full width and a height factor of 0.7, landscape uses half width and 0.33,
        // and both dimensions are multiplied against widthPixels. A 1080-wide portrait screen
        // gives 1080 by 756, and a 1920-wide landscape screen gives 960 by 633.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthRatio = 1.0f;
            heightRatio = 0.7f;
        } else {
            widthRatio = 0.5f;
            heightRatio = 0.33f;
        }
        float width = getContext().getResources().getDisplayMetrics().widthPixels * widthRatio;
        float height = getContext().getResources().getDisplayMetrics().widthPixels * heightRatio;
        // The float-to-int casts truncate, so 1920 × 0.33 = 633.6 becomes 633.
        params.width = (int) width;
        params.height = (int) height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }

        @SuppressLint("LongLogTag")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: " + entryLoadUrl);
            WebView.HitTestResult hit = view.getHitTestResult();
            int hitType = hit.getType();
            // UNKNOWN_TYPE (no hit test result) and SRC_ANCHOR_TYPE (a plain text link) go on to
            // the checks below. Any other hit type, such as an image link, is blocked by returning
            // true.
            if (hitType != WebView.HitTestResult.UNKNOWN_TYPE && hitType != WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                //没有进行重定向操作
                Log.e(TAG, "没有进行重定向操作" + hitType);
                return true;
            }
            Log.e(TAG, "进行了重定向操作" + hitType);
            // When the bridge flag is set, the target comes from the entry URL's shengshiUrl
            // parameter, not from the clicked url. Resetting the flag means only one navigation is
            // diverted.
            if (AndroidInterfaceWeb.isClickUpdateGame) {
                Toast.makeText(mActivity, "即将打开浏览器", Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse(entryLoadUrl);
                String updataGameUrl = uri.getQueryParameter("shengshiUrl");
                Log.i(TAG, "updataGameUrl: " + updataGameUrl);
                Uri startWebActivityUri = Uri.parse(updataGameUrl);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(startWebActivityUri);
                mActivity.startActivity(intent);
                AndroidInterfaceWeb.isClickUpdateGame = false;
                return true;
            } else {
                // Returning false lets the WebView load the url itself.
                return false;
            }
        }
    };

    @SuppressLint("LongLogTag")
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i(TAG, "onProgressChanged: ");
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.i(TAG, "onReceivedTitle: ");
            super.onReceivedTitle(view, title);
        }

    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown: ");
        // Steps back only when there is history; otherwise Dialog's default key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: ");
        // Default Dialog behavior, which cancels the dialog when it is cancelable.
        super.onBackPressed();
    }

}
