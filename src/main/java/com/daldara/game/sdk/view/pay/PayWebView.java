/*
 * Hosts the payment web page in a WebView. The constructor copies order fields from a Bundle,
 * configures the view, builds a URL from the SDK's common parameters plus those fields, and loads
 * it. The page talks back through two JavaScript bridges. The inner bridge reports cancel (code
 * 221) or success (code 223 with the order number) to the SDK pay listener and finishes the
 * activity. It also starts an Alipay payment, checks for an installed app, navigates back, copies
 * text or opens an identity dialog. Bridge calls arrive off the UI thread, so most of them post
 * their work to a main-thread Handler.
 */
package com.daldara.game.sdk.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.daldara.game.sdk.view.web.AndroidInterfaceWeb;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

import java.util.Map;

/**
 * 充值指向的web页面
 */
public class PayWebView extends WebView {

	public final static int PAY_COIN = 1; // 充值币
	public final static int PAY_GAME = 2; // 充值商品

	Activity mActivity;
	private String mProductName;
    private String mExtInfo;
    private String mServerId;
    private String mRoleId;
    private String mRoleName;
	private float mMoney;
	/**
	 * Created with the constructing thread's looper, normally the UI thread, so runnables posted
	 * by the bridge and by close() run where views and the activity may be touched.
	 */
	private Handler mHandler = new Handler();
    /**
     * When true, the back key is left to default handling and the page loads in overview mode.
     */
    boolean isMigrate = false;
    private ClipboardManager mClipboardManager;
	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param bundle
	 */
	public PayWebView(Activity activity, Bundle bundle) {
		super(activity);
		this.mActivity = activity;
		mMoney = bundle.getFloat("KEY_MONEY");
		mProductName = bundle.getString("KEY_PRDUCTNAME");
		mExtInfo = bundle.getString("KEY_EXTINFO");
        mServerId = bundle.getString("KEY_SERVERID");
        mRoleId = bundle.getString("KEY_ROLEID");
        mRoleName = bundle.getString("KEY_ROLENAME");

        // Read before initView because configWebView consults isMigrate; assigning it later would
        // always configure the non-migrate path.
        this.isMigrate = bundle.getBoolean("KEY_IS_Migrate");

        mClipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

		initView();
		// genUrl yields an empty string when no user token is stored, and that empty URL is still
		// passed to loadUrl below.
		String url = genUrl();
		Log.e("TAGTAGTAG", "PayWebView: " + url);
		try {
			if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
				Log.i(SdkManager.DaldaRaSdkTag, "url：" + url);
			}
		} catch (Exception e) {
            Log.i(SdkManager.DaldaRaSdkTag, "支付页面检查DEBUG：" + e.getMessage());
		}
		loadUrl(url);
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		configWebView();
	}

	/**
	 * 配置WebView
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void configWebView() {

		// 设置滚动条是否显示
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = this.getSettings();
		webSettings.setSaveFormData(false);

		// 图片宽度适应
		webSettings.setUseWideViewPort(true);
		// 允许访问文件
		webSettings.setAllowFileAccess(true);
		// 启用JS
		webSettings.setJavaScriptEnabled(true);
		// 不启用缩放控制
		webSettings.setBuiltInZoomControls(false);

        if (isMigrate) {// 加载方式
            webSettings.setLoadWithOverviewMode(true);
        }

		// No cache plus the clears below mean every load fetches the page fresh, and no earlier
		// history or form data carries into this session.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		// 获取焦点
		requestFocus();
		// 清空原有缓存
		clearCache(true);
		clearHistory();
		clearFormData();

		setWebChromeClient(new BoRanWebChromeClient(mActivity));
		setWebViewClient(new BoRanWebViewClient(mActivity ,false, false));
		setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN && !isMigrate) {
					try {
						String url = getUrl();
						// On the page whose URL carries this marker, closing is delegated to the
						// page's closePayNative function instead of navigating back.
						if (url.contains("_6lyx_init_home")) {
							loadUrl("javascript: closePayNative()");//关闭充值页面
						} else {
							goBack();
						}
					} catch (Exception e) {
						Log.i(SdkManager.DaldaRaSdkTag, "判断官方地址失败：" + e.getMessage());
					}
					return true;
				}
				return false;
			}
		});
		// 注册供网页调用的JS接口
		addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
		// Two bridges are exposed: appAndroidJS maps to JSInterfaceObj below, and slifeJsAgent
		// maps to the shared web interface bound to this view.
		addJavascriptInterface(new AndroidInterfaceWeb(mActivity, PayWebView.this), "slifeJsAgent");

	}

	/**
	 * 生成url地址
	 * 
	 * @return
	 */
	private String genUrl() {
	    // Without a token the user is told they are not logged in, and no parameters are built.
	    if (TextUtils.isEmpty(LoginDataContainer.getInstance().getUserToken())) {
	        Utils.getInstance().toast(mActivity, "没有登录");
	        return "";
        }
		NewFetchSdkUrlParams fetchSdkUrlParams = new NewFetchSdkUrlParams(mActivity);
		// Starts from the SDK's common request parameters, then adds or overwrites the six order
		// fields; orderMoney is the float's string form, so 12.34f gives "12.34".
		Map params = fetchSdkUrlParams.fetchParams(null);
        params.put("serverId", mServerId);
		params.put("orderMoney", String.valueOf(mMoney));
		params.put("roleId", mRoleId);
		params.put("roleName", mRoleName);
        params.put("product", mProductName);
        params.put("extInfo", mExtInfo);

		// The parameter string from SdkUrl.genParamsStr is appended after a question mark to the
		// pay base URL kept in LoginDataContainer.
		String url = LoginDataContainer.getInstance().getPayWebViewUrl()
				+ "?" + SdkUrl.genParamsStr(params, "YOUR_SIGN_KEY");

		return url;
	}

	/**
	 * 关闭页面
	 */
	public void close() {
		// Finishing goes through mHandler so callers on other threads, such as the web bridges, do
		// not touch the activity directly.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mActivity.finish();
			}
		});
	}

	/**
	 *回调成功
	 */
	private void callBackSuccess(String orderNum) {
		// Reports code 223 with the order number, then closes the host activity; both bridge
		// success and Alipay success route here.
		SdkManager.defaultSDK().getOnPayListener()
				.callBack(223,
						orderNum);
		mActivity.finish();
	}

	class JSInterfaceObj {
		/**
		 * 玩家取消支付
		 */
		@JavascriptInterface
		public void payCancel() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
                    SdkManager.defaultSDK().getOnPayListener()
                            .callBack(221, "玩家取消支付");
					mActivity.finish();
				}
			});
		}

		/**
		 * 支付成功
		 * 
		 * @param orderNum
		 */
		@JavascriptInterface
		public void paySuccess(final String orderNum) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBackSuccess(orderNum);
				}
			});
		}

		/**
		 * 判断微信是否安装
		 */
		@JavascriptInterface
		public void haveWeChat() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The page function receives 1 when the package is installed and 2 otherwise.
					boolean weChatFlag = checkApkExist(mActivity,
							"com.tencent.mm");
					String js = "javascript: haveWeChat("
							+ (weChatFlag ? 1 : 2) + ")";
                    loadUrl(js);
				}
			});
		}

		/**
		 * 调起支付宝支付
		 * 
		 * @param params
		 */
		@JavascriptInterface
		public void androidAliPay(String params, String orderNum, String orderToken) {
            // Runs directly on the bridge thread; only a result code of 1 triggers the success
            // path, and any other code leaves the page open without a callback.
            new Alipay(mActivity).doAlipay(params, orderNum, orderToken, PAY_GAME, new PayPlatformCallBackListener() {

                @Override
                public void callBack(int code, String result) {
                    if (code == 1) {
                        callBackSuccess(result);
                    }
                }
            });
		}

		/***
		 * web页面的回退
		 */
		@JavascriptInterface
		public void webGoBack() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (canGoBack()) {
						// Calls WebView's own goBack directly, and only when there is history to
						// go back to.
						PayWebView.super.goBack();
					}
				}
			});
		}

		/**
		 * 复制文本
		 * @param content
		 */
		@JavascriptInterface
		public void copyText(final String content) {
			// Uses a fresh main-looper Handler; the clip has no label and the toast confirms the
			// copy.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
					Toast.makeText(mActivity,"内容复制成功",Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * 绑定身份证
		 */
		@JavascriptInterface
		public void bindIdentify() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					BindIdentifyDialog dialog = new BindIdentifyDialog(mActivity);
					dialog.show();
				}
			});
		}
	}

	/**
	 * 检查对应的包名是否已经安装
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	private boolean checkApkExist(Context context, String packageName) {
		// Null or empty names count as not installed; otherwise a lookup that throws
		// NameNotFoundException means the package is absent.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
