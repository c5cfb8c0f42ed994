/*
 * Sends each download a page starts to an ACTION_VIEW intent for its URL, so another app fetches
 * it; the other arguments are not used.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.daldara.game.sdk.util.Utils;

/**
 * Hands a page's download to the browser.
 */
public class BoRanWebViewDownLoadListener implements DownloadListener {
    private final Activity mActivity;

    public BoRanWebViewDownLoadListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Utils.getInstance().toast(mActivity, "未找到可以下载的应用");
        }
    }
}
