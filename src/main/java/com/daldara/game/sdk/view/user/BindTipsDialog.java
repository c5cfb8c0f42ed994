/*
 * Builds a centred dialog prompting the user to bind their account, with its tip text, button text
 * and target URL supplied by the caller. The bind button opens SDKActivity with that URL and
 * leaves the dialog showing. The close icon dismisses the dialog. A dismiss listener reports each
 * dismissal to the caller through OnCloseListener, so callers can rely on it however the dialog
 * closes. When the caller enables it, a "do not show again" checkbox stores its state for the
 * given tip type in UserCookies each time it is toggled.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.UserCookies;

public class BindTipsDialog extends Dialog implements View.OnClickListener {

    Activity mActivity;

    private ImageView mIvClose;
    /**
     * Controls whether the "do not show again" checkbox is visible; false hides it with GONE.
     */
    private boolean mIsCancelTips = false;

    private String mBindTipsContext;
    private String mBindText;
    OnCloseListener mOnCloseListener;
    private String mBindUrl;
    private Button mBtnBind;
    /**
     * Tip type key under which the checkbox choice is saved in UserCookies.
     */
    int mType;

    /**
     * @param activity        Activity对象
     * @param type            提示类型
     * @param bindTipsContext 绑定视图的内容显示
     * @param bindText        绑定按钮的显示
     * @param url             绑定页面的URL地址
     * @param isCancel        是否显示"下次不再提示"
     * @param onCloseListener 关闭监听器
     */
    public BindTipsDialog(final Activity activity, int type, String bindTipsContext, String bindText, String url, boolean isCancel, OnCloseListener onCloseListener) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        mActivity = activity;
        mType = type;
        mBindTipsContext = bindTipsContext;
        mBindText = bindText;
        mBindUrl = url;
        mIsCancelTips = isCancel;
        mOnCloseListener = onCloseListener;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(mActivity,
                UtilResources.getLayoutId("ll_bind_tips_view"), null);
        setContentView(view);

        // The display width in pixels is the base for the dialog width chosen by orientation
        // below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.getAttributes();

        FrameLayout.LayoutParams params;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //根据屏幕方向设置绑定对话框的宽度
            params = new FrameLayout.LayoutParams((int) (width * 0.62f), ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {

            // Portrait uses 94% of the width, e.g. 1080 px gives (int) 1015.2 = 1015; landscape
            // with 62% of 1920 px gives 1190.
            params = new FrameLayout.LayoutParams((int) (width * 0.94f), ViewGroup.LayoutParams.WRAP_CONTENT);

        }

        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        // The window spans the full width, so the content view's centred layout params, not the
        // window, set the visible width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setCanceledOnTouchOutside(false);

        TextView tvBindTips = findViewById(UtilResources.getId("tv_bindTips"));
        // Null or empty text leaves the text defined in the layout in place; the same rule applies
        // to the button label below.
        if (!TextUtils.isEmpty(mBindTipsContext)) {
            tvBindTips.setText(mBindTipsContext);
        }

        mBtnBind = findViewById(UtilResources.getId("btn_bindSub"));
        if (!TextUtils.isEmpty(mBindText)) {
            mBtnBind.setText(mBindText);
        }
        mBtnBind.setOnClickListener(this);

        mIvClose = findViewById(UtilResources.getId("iv_close"));
        mIvClose.setOnClickListener(this);

        CheckBox checkBox = findViewById(UtilResources.getId("cb_prompt"));
        //是否显示"下次不再提示"
        if (mIsCancelTips) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saved on every toggle, so unchecking before closing reverses an earlier
                    // check.
                    UserCookies.getInstance(mActivity).setNotShowTipsDialog(mType, isChecked);
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismiss covers both the close icon and a back-key cancel, so the caller is told
                // about each way the dialog closes.
                mOnCloseListener.onCloseListener();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBind) {
            Intent intent = new Intent(mActivity, SDKActivity.class);

            // Position value 4 and the URL extra are the two values SDKActivity receives from this
            // dialog.
            intent.putExtra("KEY_POSITION", 4);

            //存入要打开WebView的URL地址
            intent.putExtra("intent_key_web_view_url", mBindUrl);

            // The dialog is not dismissed here, so it is still showing when the user comes back
            // from the page.
            mActivity.startActivity(intent);
        } else if (v == mIvClose) {
            // Dismissing triggers the dismiss listener set in initViews, which calls the close
            // callback.
            dismiss();

        }
    }

    public interface OnCloseListener {
        public void onCloseListener();
    }
}
