/*
 * Shows a bulletin web page in a dialog sized from the screen, with a checkbox that hides it for
 * the rest of the current day. The constructor compares today's yyyy-MM-dd string with the one
 * saved in SharedPreferences. On a match it calls the close listener at once and sets isNotShow so
 * show() does nothing. Otherwise it inflates the layout, sizes the window and header/footer by
 * orientation, and loads the URL. Any link followed from the bulletin opens a full-screen details
 * dialog with its own WebView.
 */
package com.daldara.game.sdk.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告类
 */
public class BulletinDialog extends Dialog {
    /**
     * Preference key holding the day, formatted by mSdf, on which the user asked to hide the
     * bulletin.
     */
    private static final String SP_KEY_NOT_SHOW_TIME = "not_show_time";
    /**
     * Shared by the constructor's check and the checkbox, so the saved string and the compared
     * string have the same yyyy-MM-dd form.
     */
    SimpleDateFormat mSdf;
    Context mContext;
    SharedPreferences mSharedPreferences;
    Dialog mNoticeDetailsDialog;
    /**
     * Captured in the constructor and reused to size the details dialog to the full screen.
     */
    int mScreenWidth, mScreenHeight;
    private String mBulletinUrl;

    private WebView mWvContent;
    private RelativeLayout mRlTopContainer;
    private FrameLayout mFlFooterContainer;

    private boolean isNotShow;

    /**
     * 设置公告弹出窗体被关闭后的触发
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Assigned only on the path where the dialog will be shown. On the skip path the listener is
     * called directly and never stored.
     */
    OnCloseListener mOnCloseListener;

    public BulletinDialog(Context context, String url) {
        this(context, url, null);
    }

    public BulletinDialog(Context context, String url, OnCloseListener onCloseListener) {
        super(context, UtilResources.getStyleId("ll_dialog_login"));
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("ll_bulletin_date", Context.MODE_PRIVATE);
        mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // A date saved on an earlier day no longer equals today's string, so the bulletin shows
        // again the next day.
        String format = mSdf.format(new Date());
        if (format.equals(mSharedPreferences.getString(SP_KEY_NOT_SHOW_TIME, null))) {
            if (onCloseListener != null)
                onCloseListener.onClose();
            isNotShow = true;
            // Returning here leaves the dialog without content or views, so show() relies on
            // isNotShow to keep it hidden.
            return;
        }
        mOnCloseListener = onCloseListener;
        mBulletinUrl = url;
        View inflate = View.inflate(context, UtilResources.getLayoutId("ll_dialog_bulletin"), null);
        setContentView(inflate);
        // Must run before sizing, because it assigns mRlTopContainer and mFlFooterContainer, which
        // the branches below resize.
        initView(inflate);


        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        Window dialogWindow = getWindow();

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            //公告横屏状态下的参数
            params.width = (int) (mScreenWidth * 0.64f);
            // Landscape example: a 1920 px wide screen gives a width of 1228 (1920*0.64,
            // truncated) and a height of 785. That makes the top bar 109 (785*0.14) and the footer
            // 86 (785*0.11).
            params.height = (int) (params.width * 0.64f);

            ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            topParams.height = (int) (params.height * 0.14f);
            mRlTopContainer.setLayoutParams(topParams);

            ViewGroup.MarginLayoutParams footerParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            footerParams.height = (int) (params.height * 0.11f);
            mFlFooterContainer.setLayoutParams(footerParams);


        } else {
            //公告竖屏状态下的参数
            params.width = (int) (mScreenWidth * 0.715f);
            // Portrait example: a 1080 px wide screen gives a width of 772 and a height of 1080
            // (772*1.4, truncated). That makes the top bar 103 (1080*0.096) and the footer 82
            // (1080*0.076).
            params.height = (int) (params.width * 1.4f);

            ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            topParams.height = (int) (params.height * 0.096f);
            mRlTopContainer.setLayoutParams(topParams);

            ViewGroup.MarginLayoutParams footerParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            footerParams.height = (int) (params.height * 0.076f);
            mFlFooterContainer.setLayoutParams(footerParams);

            // Adds mode=1 only in portrait, joining with & when a query already exists. For
            // example, page?id=3 becomes page?id=3&mode=1, and page becomes page?mode=1.
            if (mBulletinUrl.contains("?"))
                mBulletinUrl += "&mode=1";
            else
                mBulletinUrl += "?mode=1";
        }

        dialogWindow.setAttributes(params);

        setCanceledOnTouchOutside(false);
        // Fires on every dismissal, including the close hot spot, so the caller hears of the close
        // exactly through this listener.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }

            }
        });

        if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG())
            Log.i(SdkManager.DaldaRaSdkTag, "mBulletinUrl > " + mBulletinUrl);
        // Loading starts in the constructor, before show() is called.
        mWvContent.loadUrl(mBulletinUrl);

    }


    @Override
    public void show() {
        if (isNotShow)
            return;
        super.show();
    }

    private void initView(View view) {
        mWvContent = (WebView) view.findViewById(UtilResources.getId("wv_bulletinContent"));
        mRlTopContainer = (RelativeLayout) view.findViewById(UtilResources.getId("rl_topContainer"));
        mFlFooterContainer = (FrameLayout) view.findViewById(UtilResources.getId("fl_footerContainer"));

        mWvContent.getSettings().setJavaScriptEnabled(true);

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG())
                    Log.i(SdkManager.DaldaRaSdkTag, "shouldOverrideUrlLoading > url > " + url);
                View inflate = View.inflate(mContext, UtilResources.getLayoutId("ll_dialog_bulletin_details"), null);
                final TextView ll_tv_dialog_bulletin_title = (TextView) inflate.findViewById(UtilResources.getId("ll_tv_dialog_bulletin_title"));
                inflate.findViewById(UtilResources.getId("iv_close")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mNoticeDetailsDialog.dismiss();
                    }
                });

                final WebView mWebView = (WebView) inflate.findViewById(UtilResources.getId("wv_content"));
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Inside the details dialog, links load in that same WebView rather than
                        // opening another dialog.
                        view.loadUrl(url);
                        return true;
                    }

                });
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // The header text follows each page title reported while browsing in the
                        // details view.
                        ll_tv_dialog_bulletin_title.setText(title);
                    }
                });
                mWebView.loadUrl(url);

                mNoticeDetailsDialog = new Dialog(mContext, UtilResources.getStyleId("ll_dialog_login"));
                mNoticeDetailsDialog.setContentView(inflate);

                WindowManager.LayoutParams params = mNoticeDetailsDialog.getWindow().getAttributes();
                // Sized to the screen pixels captured when the bulletin was constructed.
                params.width = mScreenWidth;
                params.height = mScreenHeight;

                mNoticeDetailsDialog.getWindow().setAttributes(params);

                mNoticeDetailsDialog.show();
                return true;
            }
        });

        CheckBox cb_prompt = (CheckBox) view.findViewById(UtilResources.getId("cb_prompt"));
        cb_prompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking saves today's date, and unchecking removes the key. commit() writes at
                // once, so the choice holds even if the process ends right after.
                if (isChecked) {
                    mSharedPreferences.edit().putString(SP_KEY_NOT_SHOW_TIME, mSdf.format(new Date())).commit();
                } else {
                    mSharedPreferences.edit().remove(SP_KEY_NOT_SHOW_TIME).commit();
                }
            }
        });

        // Dismissing here also triggers the dismiss listener set in the constructor.
        view.findViewById(UtilResources.getId("view_closeHotSpot")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
