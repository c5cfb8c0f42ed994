/*
 * Decides for each link whether the WebView loads it or another app opens it, and can show a
 * progress indicator through Utils between page start and page finish. Both flags are fixed at
 * construction.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldara.game.sdk.util.Utils;

/**
 * Web client of the SDK's pages.
 */
public class BoRanWebViewClient extends WebViewClient {
    private final Activity mActivity;
    private final boolean isShowLoading;
    private final boolean isOpenOtherScheme;

    /**
     * @param isShowLoading     show the progress while a page loads
     * @param isOpenOtherScheme hand links that are not http(s) to the app that opens them
     */
    public BoRanWebViewClient(Activity activity, boolean isShowLoading, boolean isOpenOtherScheme) {
        mActivity = activity;
        this.isShowLoading = isShowLoading;
        this.isOpenOtherScheme = isOpenOtherScheme;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With the flag off, every URL loads in the WebView. With it on, only http and https links
        // do; a tel: link, for example, goes out as ACTION_VIEW.
        if (!isOpenOtherScheme || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Utils.getInstance().toast(mActivity, "未安装可以打开此链接的应用");
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (isShowLoading) {
            // Each page start shows the progress, and onPageFinished dismisses it; both are gated
            // by the same flag, so they stay paired.
            Utils.getInstance().showProgress(mActivity, "加载中...");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (isShowLoading) {
            Utils.getInstance().dissmissProgress();
        }
    }
}
