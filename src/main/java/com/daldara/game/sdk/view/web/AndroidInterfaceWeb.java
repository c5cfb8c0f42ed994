package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Script bridge "slifeJsAgent" of the SDK's notice and pay pages.
 */
public class AndroidInterfaceWeb {
    /**
     * Set when the page's "update game" link was tapped; the page's next navigation then opens the
     * browser instead (see ChannelCloseNoticeDialog).
     */
    public static boolean isClickUpdateGame = false;

    final Activity mActivity;
    final WebView mWebView;
    final Dialog mDialog;

    public AndroidInterfaceWeb(Activity activity, WebView webView, Dialog dialog) {
        mActivity = activity;
        mWebView = webView;
        mDialog = dialog;
    }

    public AndroidInterfaceWeb(Activity activity, WebView webView) {
        this(activity, webView, null);
    }

    @JavascriptInterface
    public void clickUpdateGame() {
        isClickUpdateGame = true;
    }
}
