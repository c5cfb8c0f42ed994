/*
 * Answers a page's file-input request by opening the system chooser for any openable content. It
 * keeps the page's callback until the hosting activity passes the result back through
 * onActivityResult, which then hands the page one picked Uri or null.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page pick a file: the chooser's result, handed back through onActivityResult, goes to the
 * page.
 */
public class BoRanWebChromeClient extends WebChromeClient {
    /**
     * The request code lets onActivityResult pick out this chooser's result from others the
     * activity receives.
     */
    public static final int REQUEST_FILE_CHOOSER = 10086;
    private final Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;

    public BoRanWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A chooser that is still pending gets null first, so an earlier page callback is not left
        // waiting when a new request replaces it.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER);
        // Returning true tells the WebView that this client took the request and will call the
        // callback itself.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // A cancel, a non-OK result or missing data all yield null, which the page reads as no
        // file chosen.
        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mFilePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        // Clearing the callback makes any later result with the same request code return early.
        mFilePathCallback = null;
    }
}
