/*
 * Central singleton through which a game initialises the SDK, logs in, pays, reports age and role
 * data, runs real-name checks, shows floating buttons and forwards Activity lifecycle events.
 * initSDK stores the activity, settings and listener, and the permission listener then runs
 * initSDKData. initSDKData picks a platform implementation, resolves the platform name and
 * channel, and starts platform init. Later calls such as login, pay, reportAdult and
 * reportGameRole stop until InitDataContainer reports success, and they answer through the
 * caller's listener with a numeric code. The instance holds the latest Activity, the listeners and
 * the platform object as shared state; onDestroy clears them and drops the singleton, so the next
 * defaultSDK call builds a fresh one.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.ApkCommentChannelHelper;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.platform.PlatformLogin;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.task.DataCallBack;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.task.liulian.UpdateGameRoleTask;
import com.daldara.game.sdk.task.liulian.UserAgeRequest;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.util.permissiondispatcher.CheckApplyPermissionUtils;
import com.daldara.game.sdk.view.center.BindIdentifyView;
import com.daldara.game.sdk.view.center.ChannelCloseNoticeDialog;
import com.daldara.game.sdk.widget.floating.FloatWindowPermission;
import com.daldara.game.sdk.widget.floating.FloatingViewWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
    public static final String SDK_VERSION_NAME = "v1.0.0";
    public static final int SDK_VERSION_CODE = 4;
    /**
     * Built lazily by defaultSDK and set back to null by onDestroy.
     */
    private static SdkManager sdkManager = null;
    public static String DaldaRaSdkTag = "DaldaRaSdk";
    public static String SdkManagerTag = "SdkManager";
    Activity mActivity;
    DaldaRaSdkSetting mBoRanSdkSetting;//初始化设置
    SDKCallBackListener mOnInitListener;//SDK初始化结果回调
    SDKCallBackListener mOnLoginListener;//SDK登录结果回调
    private SDKCallBackListener mOnPayListener;//SDK支付结果回调
    private SDKCallBackListener mOnLogoutListener;//SDK登出回调
    private SDKCallBackListener mOnAuthenticationListener;//实名认证结果回调

    /**
     * Minimum gap in milliseconds between two pay calls that are allowed to proceed (3 * 1000 =
     * 3000).
     */
    private static final long PAY_CLICK_INTERVAL_TIME = 3 * 1000;
    private long mLastPayClickTime;

    private AlertDialog suspensionWindowPermissionAlertDialog;//悬浮窗权限申请框


    private FloatingViewWindow mFloatingViewWindow;

    private boolean isUserShowFloatingView = false;//用来标识用户是否调用过显示悬浮按钮，true：显示，false：隐藏

    /**
     * Static, so it is not cleared when onDestroy resets the instance fields and the singleton.
     */
    public static PayData payData;

    /**
     * Starts true and is changed only by checkChannelState; while false, every lifecycle method
     * stops forwarding to the platform SDK.
     */
    boolean channelLoginState = true;//切盛世共享状态，true：打开登录功能，false：关闭登录功能

    /**
     * Default name, kept unless the platform SDK reports a non-empty name during initSDKData;
     * initChannel also falls back to it.
     */
    private String mPlatformName = "yxchannelmain";//平台名称
    private static String mChannel;//渠道号

    /**
     * Filled in by initSDKData from AutoSdkPlugin when still null; null means no third-party
     * platform, and most methods then take the SDK's own path.
     */
    IPlatformSdk mPlatformSdk;

    private SdkManager() {

    }

    /**
     * After onDestroy this returns a new instance whose fields hold their defaults, so settings
     * and listeners must be supplied again through initSDK.
     */
    public static SdkManager defaultSDK() {
        if (sdkManager == null) {
            synchronized (SdkManager.class) {
                if (sdkManager == null) {
                    sdkManager = new SdkManager();
                }
            }
        }
        return sdkManager;
    }


    /**
     * All three values are stored before the permission check because permissionListener reads the
     * settings and listener from these fields, not from parameters. A null listener is not
     * rejected here: initSDKData throws, and the permission listener catches and prints that
     * exception, so it never reaches this caller. If init data is already loaded, a repeated call
     * only replaces the stored values.
     */
    public void initSDK(final Activity activity, DaldaRaSdkSetting boRanSdkSetting, final SDKCallBackListener listener) throws SDKCallbackListenerNullException {

        mActivity = activity;

        mBoRanSdkSetting = boRanSdkSetting;

        mOnInitListener = listener;

        Log.d(SdkManagerTag, "调用方法 -> initSDK()");
        Log.d(SdkManagerTag, "DaldaRaSdkSetting -> " + boRanSdkSetting);

        //检查权限

        checkSelfPermission(activity, permissionListener);

    }

    /**
     * Checks run in order: a null listener throws, then a null activity or null settings report
     * 103 and return without setting isInitSDKData, so a later onRestart retries the whole setup.
     */
    final void initSDKData(final Activity activity, DaldaRaSdkSetting boRanSdkSetting, final SDKCallBackListener listener) throws SDKCallbackListenerNullException {

        if (listener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }

        if (activity == null) {
            listener.callBack(103, "Context 上下文不存在");
            return;
        }

        if (boRanSdkSetting == null) {
            listener.callBack(103, "DaldaRaSdkSetting不能为空");
            return;
        }

        mActivity = activity;

        // Set before any request URL is built, so every later call uses the chosen server mode.
        SdkUrl.DEBUG = boRanSdkSetting.isDEBUG();

        Utils.getInstance().checkNet(mActivity);

        UtilResources.initResourcesContext(mActivity);

        if (mPlatformSdk == null) {//自动渠道
            mPlatformSdk = AutoSdkPlugin.getInstance().getAutoPlatformSdk();
        }

        // A platform that returns an empty name leaves the default name in place.
        if (mPlatformSdk != null && !TextUtils.isEmpty(mPlatformSdk.getPlatformName(activity))) {
            Log.i("TAG", "判断设置平台名称: ");
            mPlatformName = mPlatformSdk.getPlatformName(activity);
        }

        // Must follow the platform-name step, because initChannel falls back to mPlatformName when
        // the APK carries no channel.
        initChannel();

        // Covers a logout listener registered before init; setOnLogoutListener covers registration
        // after init.
        if (mPlatformSdk != null && mOnLogoutListener != null) {
            mPlatformSdk.setOnLogoutListener(mOnLogoutListener);
        }
        PlatformPay.getInstance().setPlatformSdk(mPlatformSdk);

        //初始化平台
        new PlatformInit(activity, boRanSdkSetting, mPlatformSdk).initPlatform(new PlatformInit.OnLiuLianInitCompleteListener() {
            @Override
            public void onLiuLianInitComplete() {
                if (mPlatformSdk != null) {
                    mPlatformSdk.onLiuLianInitComplete(mActivity, mBoRanSdkSetting);
                }
            }

            @Override
            public void onCheckToggleShengshi(boolean isToggleShengshi) {
                // isToggleShengShi is only ever set to true, and only here; once it is true, login
                // neither starts a login nor calls its listener.
                if (isToggleShengshi) {
                    SdkManager.this.isToggleShengShi = true;
                }
            }
        });

        Log.d(SdkManagerTag, "platformName = " + mPlatformName + " _ channel = " + mChannel);


        // Set as soon as platform init has been started, not when it finishes, so server-side
        // success is tracked separately by InitDataContainer, which login and pay check.
        isInitSDKData = true;

    }

    boolean isInitSDKData;


    /**
     * A null listener throws. The init and network checks report 211 and return. A successful call
     * does not return a result here; the result reaches the listener through PlatformLogin.
     */
    public void login(final Activity activity, SDKCallBackListener listener) throws SDKCallbackListenerNullException {

        Log.d(SdkManagerTag, "调用方法 -> login()");

        mActivity = activity;

        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }

        mOnLoginListener = listener;

        // The SDK counts as uninitialised if it has no settings yet, if the app id, app key or
        // channel is empty, or if server init has not succeeded. These report 211.
        if (mBoRanSdkSetting == null || Utils.getInstance().isEntity(mBoRanSdkSetting.getAppid()) || Utils.getInstance().isEntity(mBoRanSdkSetting.getAppkey()) || Utils.getInstance().isEntity(getChannel()) || !InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(211, "未初始化SDK！");
            return;
        }

        // Both the setup check above and this network check report code 211, so the message string
        // is what tells them apart.
        if (!Utils.getInstance().checkNet(activity)) {
            listener.callBack(211, "网络不可用");
            return;
        }
        final String bulletin_url = InitDataContainer.getInstance().getBulletinUrl();

        // When the toggle flag is set, the method ends here without any callback.
        if (!isToggleShengShi) {
            // With a bulletin URL, the bulletin dialog is shown first and login starts only when
            // it is closed; without one, login starts at once.
            if (TextUtils.isEmpty(bulletin_url)) {
                new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin();
            } else {
                new BulletinDialog(mActivity, bulletin_url, new BulletinDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin();
                    }
                }).show();
            }
        }


    }

    /**
     * The listener is stored before its null check, so passing null clears any earlier listener
     * and then throws. Missing setup and a missing network both report 103 and leave the listener
     * unforwarded; it reaches the platform SDK only when one exists.
     */
    public void setOnAuthenticationListener(Activity activity, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        Log.d(SdkManagerTag, "设置认证结果回调监听 -> setOnAuthenticationListener()");

        mOnAuthenticationListener = listener;
        Log.d(DaldaRaSdkTag, "setOnAuthenticationListener: " + mOnAuthenticationListener);
        mActivity = activity;
        if (mOnAuthenticationListener == null) {
            Log.d(DaldaRaSdkTag, "setOnAuthenticationListener: " + "身份认证回调侦听器（listener）为空！");
            throw new SDKCallbackListenerNullException("身份认证回调侦听器（listener）为空！");
        }
        if (mBoRanSdkSetting == null || Utils.getInstance().isEntity(mBoRanSdkSetting.getAppid()) || Utils.getInstance().isEntity(mBoRanSdkSetting.getAppkey()) || Utils.getInstance().isEntity(getChannel()) || !InitDataContainer.getInstance().isInitSuc()) {
            mOnAuthenticationListener.callBack(103, "未初始化SDK！");
            Log.d(DaldaRaSdkTag, "setOnAuthenticationListener: " + "未初始化SDK！");
            return;
        }


        if (!Utils.getInstance().checkNet(mActivity)) {
            Log.d(DaldaRaSdkTag, "setOnAuthenticationListener: " + "网络不可用！");
            mOnAuthenticationListener.callBack(103, "网络不可用");
            return;
        }
        Log.d(DaldaRaSdkTag, "setOnAuthenticationListener_mPlatformName: " + mPlatformSdk);

        if (null != mPlatformSdk) {
            Log.d(DaldaRaSdkTag, "setOnAuthenticationListener_mOnAuthenticationListener: " + mOnAuthenticationListener);
            mPlatformSdk.setOnAuthenticationListener(mOnAuthenticationListener);
        }

    }

    /**
     * @param activity
     * @param payData  调用支付所需要的参数
     */
    public void pay(Activity activity, PayData payData, SDKCallBackListener listener) throws SDKCallbackListenerNullException {

        Log.d(SdkManagerTag, "调用方法 -> pay()");
        Log.d(SdkManagerTag, "PayData -> " + payData);

        // Example: a call at t=0 proceeds, a call at t=2500 ms returns here with no callback and
        // no exception, and a call at t=3000 ms proceeds again.
        if (System.currentTimeMillis() - mLastPayClickTime < PAY_CLICK_INTERVAL_TIME) {
            return;
        }
        // The timestamp is updated before the remaining checks, so a call that fails validation
        // still blocks any other call for the next 3 seconds.
        mLastPayClickTime = System.currentTimeMillis();

        // Because the interval check comes first, a throttled call with a null listener returns
        // silently instead of throwing.
        if (listener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }

        if (payData == null) {
            listener.callBack(222, "支付参数为空");
            return;
        }

        if (!InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(222, "SDK未初始化成功");
            return;
        }

        if (activity == null) {
            listener.callBack(222, "Context 上下文不存在");
            return;
        }

        mActivity = activity;

        if (!Utils.getInstance().checkNet(activity)) {
            listener.callBack(222, "网络不可用");
            return;
        }

        if (!UserCookies.getInstance(activity).isLogin()) {
            listener.callBack(222, "玩家未登录");
            return;
        }

        // The listener and the static payData are stored only after every check has passed.
        // platformPay receives only the activity; the payment parameters stay in the static field.
        mOnPayListener = listener;
        SdkManager.payData = payData;

        PlatformPay platformPay = PlatformPay.getInstance();
        platformPay.platformPay(activity);

    }

    /**
     * Uses the stored mActivity for request parameters and the progress handler, so an earlier
     * call such as initSDK must have set it.
     */
    public void identityAuthentication(String realName, String identify, SDKCallBackListener listener) {
        Log.d(SdkManagerTag, "调用方法 -> identityAuthentication()");

        Map<String, String> params = new HashMap<>();
        params.put("realName", realName);
        params.put("identify", identify);

        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify"), new NewFetchSdkUrlParams(mActivity).fetchParams(params), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params, byte[] responseBody) {
                String jsonStr = new String(responseBody);
                Log.d(SdkManagerTag, "实名认证JSON结果 -> " + jsonStr);
                Map<String, Object> decodeResult = new JsonObjectCoder().decode(jsonStr, null);
                // A body that cannot be decoded reports 251 without looking at the HTTP status.
                if (decodeResult == null) {
                    if (listener != null) {
                        listener.callBack(251, "认证失败，请重试");
                    }
                    return;
                }
                // Only HTTP 200 together with a status field of 1 reports 250. Any other status,
                // or any other HTTP code, reports 251 with the server's msg appended.
                switch (statusCode) {
                    case 200:
                        int status = Integer.parseInt(decodeResult.get("status").toString());
                        if (status == 1) {
                            if (listener != null) {
                                listener.callBack(250, "认证成功");
                            }
                        } else {
                            if (listener != null) {
                                listener.callBack(251, "认证失败" + decodeResult.get("msg").toString());
                            }
                        }
                        break;
                    default:
                        if (listener != null) {
                            listener.callBack(251, "认证失败，请重试" + decodeResult.get("msg").toString());
                        }
                        break;
                }
            }

            // On failure only the superclass handling and a log line run; the listener receives no
            // callback.
            @Override
            public void onFailure(int statusCode, Map<String, String> headersMap, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headersMap, responseBody, error);
                Log.d(SdkManagerTag, "实名认证失败 -> " + error.getMessage());
            }
        });
    }

    /**
     * 是否成年验证
     */
    public void checkAge(DataCallBack<Integer> callBack) throws SDKCallbackListenerNullException {
        // Relies on the stored mActivity, which initSDK or another call must have set.
        if (callBack == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        UserAgeRequest.getInstance(mActivity).checkAge(callBack);
    }

    /**
     * 根据生日上报年龄段
     *
     * @param activity
     * @param birthday
     * @param listener
     */
    public void reportAdult(Activity activity, String birthday, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        // Stays 0, meaning nothing submitted, when the birthday is empty.
        int adultValue = 0;

        if (!TextUtils.isEmpty(birthday)) {
            Map<String, String> birMap = Utils.getBirAgeSex(birthday);
            int age = Integer.parseInt(birMap.get("age"));
            // Example mapping: age 7 gives 1, age 15 gives 2, age 16 gives 3, and ages 18 and
            // above give 4.
            if (age < 8) {
                adultValue = 1;
            } else if (age >= 8 && age < 16) {
                adultValue = 2;
            } else if (age >= 16 && age < 18) {
                adultValue = 3;
            } else {
                adultValue = 4;
            }
        }
        reportAdult(activity, adultValue, listener);
    }

    /**
     * 上报年龄段
     *
     * @param activity
     * @param isAdult  0：未提交  1：小于8岁 2：8至16岁  3：16至18岁 4：成年人
     * @param listener
     */
    public void reportAdult(Activity activity, int isAdult, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        // The value is sent as its decimal string with no range check; only a null listener
        // (throws) and an unfinished init (103) stop it.
        Log.d(SdkManagerTag, "调用方法 -> reportAdult()");
        Log.d(SdkManagerTag, "年龄 -> " + isAdult);


        if (listener == null) {
            throw new SDKCallbackListenerNullException("是否成年回调侦听器（listener）为空！");
        }

        if (!InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(103, "SDK未初始化成功");
            return;
        }

        UserAgeRequest.getInstance(activity).updateIsAdult(String.valueOf(isAdult), listener);
    }

    public void showRealNamePopup(Activity activity) {//显示认证界面
        Log.d(SdkManagerTag, "调用方法 -> showRealNamePopup()");

        // The userToken entry of the base request parameters is passed to the identity view.
        final Map<String, String> baseMap = new NewFetchSdkUrlParams(activity).fetchParams(null);
        BindIdentifyView bindIdentifyView = new BindIdentifyView(activity, baseMap.get("userToken"), new BindIdentifyView.OnBindIdentifyListener() {
            @Override
            public void bindIdentifyClick(int status) {
                if (!activity.isFinishing()) {
                    // The field is read when the button is clicked, so the dialog that is
                    // dismissed is whichever one is stored at that moment.
                    if (realNamePopupDialog.isShowing()) {
                        realNamePopupDialog.dismiss();
                    }
                }
            }
        });

        // A new dialog is built whenever none is showing. If one is already showing, it is kept
        // and the view built above goes unused.
        if (realNamePopupDialog == null || !realNamePopupDialog.isShowing()) {
            realNamePopupDialog = new AlertDialog.Builder(activity).setView(bindIdentifyView).create();
            // Transparent background so that only the identity view's own drawing is visible.
            realNamePopupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (!activity.isFinishing() && !realNamePopupDialog.isShowing()) {
            realNamePopupDialog.show();
        }

    }

    AlertDialog realNamePopupDialog;

    /**
     * A null listener and a null role both throw the same exception type. An unfinished init
     * reports 103 and skips both the server report and the platform report.
     */
    public void reportGameRole(Activity activity, GameRoleInfo gameRoleInfo, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        Log.d(SdkManagerTag, "调用方法 -> reportGameRole()" + "--GameRoleInfo -> " + gameRoleInfo);

        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        if (gameRoleInfo == null) {
            throw new SDKCallbackListenerNullException("角色信息对象为空（gameRoleInfo）为空！");
        }

        if (!InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(103, "SDK未初始化成功");
            return;
        }

        UpdateGameRoleTask.getInstance(activity).updateGameRole(listener, gameRoleInfo);

        // The platform commit runs right after the server task call and does not depend on that
        // task's result.
        if (mPlatformSdk != null) {
            mPlatformSdk.commitGameRole(gameRoleInfo);
        }
    }

    /**
     * May be called before or after init; initSDKData also forwards a listener stored earlier.
     */
    public void setOnLogoutListener(SDKCallBackListener listener) {
        Log.d(SdkManagerTag, "调用方法 ->设置登出结果回调监听 setOnLogoutListener()");

        this.mOnLogoutListener = listener;

        if (mPlatformSdk != null) {
            mPlatformSdk.setOnLogoutListener(this.mOnLogoutListener);
        }

    }

    /**
     * Delegates the whole decision to the platform SDK when one exists. Without one, a non-null
     * listener receives 243 with a null message, and the method returns false in both remaining
     * branches.
     */
    public boolean exitGame(Activity activity, int keyCode, KeyEvent keyevent, SDKCallBackListener listener) {
        Log.d(SdkManagerTag, "调用方法 -> exitGame()");

        if (mPlatformSdk != null) {
            return mPlatformSdk.exitGame(activity, keyCode, keyevent, listener);
        }

        if (listener != null) {
            listener.callBack(243, null);
        } else {
            return false;
        }

        return false;
    }

    boolean isToggleShengShi = false;//是否切盛世共享，如果共享则停止登录功能

    /**
     * Posts the platform name and app id; a response with isMigrate true turns off lifecycle
     * forwarding and shows a notice dialog.
     */
    private void checkChannelState(final Activity activity, DaldaRaSdkSetting boRanSdkSetting) {
        Log.d(SdkManagerTag, "调用方法 -> checkChannelState()");

        Map<String, String> params = new HashMap<>();

        // Reads the app id from the settings argument, so that argument must not be null.
        params.put("platform", "1");
        params.put("platformCode", mPlatformName);
        params.put("gameAppid", boRanSdkSetting.getAppid());

        Utils.ergodicMap(params, "查查查");

        String url = SdkUrl.getNewUserUrl("/user/ismigrate");

        TwitterRestClient.post(url, params, new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params, byte[] responseBody) {
                String jsonStr = new String(responseBody);

                Log.i(SdkManagerTag, "切盛世查询：" + jsonStr);

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The returned value is not used, but getInt throws JSONException when code is
                    // missing, which skips the state update below.
                    jsonObject.getInt("code");
                    boolean isMigrate = jsonObject.getBoolean("isMigrate");
                    channelLoginState = !isMigrate;

                    if (!channelLoginState) {
                        Log.i(SdkManagerTag, "开始弹窗");
                        ChannelCloseNoticeDialog channelCloseNoticeDialog = new ChannelCloseNoticeDialog(mActivity);
                        // Every key event is consumed; a back-key press is passed to the dialog's
                        // own onKeyDown, so back never reaches the default dialog handling.
                        channelCloseNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {//拦截返回键，交给弹窗处理
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    Log.i("点击了返回键", "onKey: ");
                                    channelCloseNoticeDialog.onKeyDown(keyCode, event);
                                    return true;
                                }
                                return true;
                            }
                        });
                        channelCloseNoticeDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> params, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, params, responseBody, error);
            }
        });
    }


    /**
     * Without a platform SDK, on Android M or later and lacking overlay permission, only the
     * permission dialog is shown. Otherwise init must have succeeded, and then the daily
     * permission check, the SDK's own floating view and the third-party floating view are tried in
     * turn.
     */
    public void showFloatingButton(Activity activity) {//显示悬浮按钮
        Log.d(SdkManagerTag, "调用方法 -> showFloatingButton()");
        this.mActivity = activity;

        // Set before any check, so onResume keeps trying to show the SDK's own floating view even
        // when this call returns early.
        this.isUserShowFloatingView = true;

        if (mPlatformSdk == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {//博然没权限的时候
            applySuspensionWindowPermission(activity);
        } else {//博然有权限的时候，或者第三方显示逻辑
            if (!InitDataContainer.getInstance().isInitSuc()) {
                Log.i(DaldaRaSdkTag, "游戏SDK未初始化成功，不执行 showFloatingButton");
                return;
            }

            //悬浮窗权限检查,每天一次
            if (defaultSDK().getBoRanSdkSetting().getLockLoginChannelStatus() == 1 || defaultSDK().getPlatformName().equals("yxchannelmain")) {
                // The stored per-day flag limits the overlay-permission check to once per day; any
                // exception from that check is ignored so the buttons are still handled.
                if (!UtilSharedPreferences.getInstance(mActivity).getDayFloatPermissionShow()) {
                    UtilSharedPreferences.getInstance(mActivity).saveDayFloatPermissionShow();
                    try {
                        FloatWindowPermission.getInstance().checkFloatWindowPermission(mActivity);
                    } catch (Exception e) {

                    }
                }
            }

            //显示博然悬浮框
            handlerShowBoRanFloatingView(true);
            isUserShowFloatingView = true;
            // The item list is refreshed only when the window already exists and login has
            // supplied floating items.
            if (mFloatingViewWindow != null && LoginDataContainer.getInstance().getFloatingItemList() != null)
                mFloatingViewWindow.refItemsData();
            //调用三方SDK显示悬浮框
            if (mPlatformSdk != null && mBoRanSdkSetting != null && mBoRanSdkSetting.getLockFloatingCannelStatus() == 2)
                mPlatformSdk.showFloatView(activity);
        }
    }

    /**
     * Requires successful init. Clearing the flag stops onResume from showing the SDK's own window
     * again.
     */
    public void hideFloatingButton() {//隐藏悬浮按钮
        Log.d(SdkManagerTag, "调用方法 -> hideFloatingButton()");

        if (!InitDataContainer.getInstance().isInitSuc()) {
            Log.d(SdkManagerTag, "游戏SDK未初始化成功，不执行 hideFloatingButton");
            return;
        }


        handlerShowBoRanFloatingView(false);
        isUserShowFloatingView = false;
        //调用三方SDK隐藏悬浮框
        if (mPlatformSdk != null && mBoRanSdkSetting != null && mBoRanSdkSetting.getLockFloatingCannelStatus() == 2)
            mPlatformSdk.closeFloatView(mActivity);
    }

    /**
     * 控制博然悬浮按钮的显示逻辑
     *
     * @param isShow 是否显示
     */
    private void handlerShowBoRanFloatingView(boolean isShow) {
        // Floating status 1 selects the SDK's own window here, and callers use status 2 for the
        // platform SDK's window, so at most one of the two is ever shown.
        if (mBoRanSdkSetting == null || mBoRanSdkSetting.getLockFloatingCannelStatus() != 1) {
            return;
        }

        if (isShow) {
            Log.i(DaldaRaSdkTag, "开始悬浮框调用");
            // Showing requires a logged-in user and a loaded item list; otherwise the call only
            // logs.
            if (!UserCookies.getInstance(this.mActivity).isLogin() || LoginDataContainer.getInstance().getFloatingItemList() == null) {
                Log.i(DaldaRaSdkTag, "悬浮框调用异常:请先登录");
                return;
            }

            // Created once and bound to the mActivity current at that moment; later Activity
            // changes do not rebind it.
            if (null == mFloatingViewWindow) mFloatingViewWindow = new FloatingViewWindow(mActivity);
            mFloatingViewWindow.showFloatingView();
        } else {
            if (null == mFloatingViewWindow) {
                Log.i(DaldaRaSdkTag, "悬浮框隐藏失败（当前没有显示）");
                return;
            }
            mFloatingViewWindow.hideFloatingView();
        }
    }


    /**
     * This method and the other lifecycle forwards below pass the event on only when a platform
     * SDK with a lifecycle object exists and channelLoginState is still true.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(SdkManagerTag, "调用方法 -> onNewIntent()");

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState)
            mPlatformSdk.getLifecycle().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(SdkManagerTag, "调用方法 -> onActivityResult()");

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState)
            mPlatformSdk.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * Reads the stored settings and init listener rather than its arguments, and runs initSDKData
     * only while init data has not yet been loaded.
     */
    CheckApplyPermissionUtils.PermissionListener permissionListener = new CheckApplyPermissionUtils.PermissionListener() {
        @Override
        public void onPermissionGranted(Activity activity) {
            Log.d(SdkManagerTag, "CheckApplyPermissionUtils--onPermissionGranted");

            try {
                //如果没有初始化则调用初始化
                if (!isInitSDKData) {
                    initSDKData(activity, mBoRanSdkSetting, mOnInitListener);
                }
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }

        // The permission-dialog callback is left empty.
        @Override
        public void onPermissionDialog(AlertDialog alertDialog) {

        }
    };

    public void onCreate(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onCreate()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState) {
            mPlatformSdk.getLifecycle().onCreate(activity, activity.getIntent());
        }

    }

    public void onRestart(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onRestart()");

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState) {
            mPlatformSdk.getLifecycle().onRestart(activity);
        } else {
            // Dismisses the overlay-permission dialog when the user comes back from settings with
            // the permission now granted. This branch runs only when no lifecycle event was
            // forwarded.
            if (suspensionWindowPermissionAlertDialog != null && suspensionWindowPermissionAlertDialog.isShowing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) {//如果弹窗显示且获得权限后，关闭弹窗
                suspensionWindowPermissionAlertDialog.dismiss();
            }
        }

        // Runs the permission check again, so initSDKData is retried on each restart until it has
        // completed once.
        checkSelfPermission(activity, permissionListener);

    }

    public void onStart(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onStart()");

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState)
            mPlatformSdk.getLifecycle().onStart(activity);
    }

    public void onResume(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onResume()-- isUserShowFloatingView:" + isUserShowFloatingView);

        // Reapplies the user's last show request, since onPause hides the window without clearing
        // the flag.
        if (isUserShowFloatingView) handlerShowBoRanFloatingView(true);

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState)
            mPlatformSdk.getLifecycle().onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onPause()");

        // Hides only the SDK's own window; the platform SDK's floating view is left alone.
        handlerShowBoRanFloatingView(false);

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState)
            mPlatformSdk.getLifecycle().onPause(activity);

    }

    public void onStop(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onStop()");

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState)
            mPlatformSdk.getLifecycle().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onDestroy()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState)
            mPlatformSdk.getLifecycle().onDestroy(activity);

        // Instance references are dropped and the singleton is reset. The static channel and
        // payData keep their values.
        mActivity = null;
        mOnInitListener = null;
        mOnLoginListener = null;
        mOnLogoutListener = null;
        mOnPayListener = null;
        mPlatformSdk = null;
        sdkManager = null;
        UtilResources.destroy();//释放资源工具


    }

    public void onBackPressed(Activity activity) {
        Log.d(SdkManagerTag, "调用方法 -> onBackPressed()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState)
            mPlatformSdk.getLifecycle().onBackPressed(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(SdkManagerTag, "调用方法 -> onRequestPermissionsResult()");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null && channelLoginState) {
            mPlatformSdk.getLifecycle().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * 权限检查，直接视为已授予
     * @param activity
     * @param listener
     */
    private void checkSelfPermission(Activity activity, CheckApplyPermissionUtils.PermissionListener listener) {
        listener.onPermissionGranted(activity);
    }

    private void applySuspensionWindowPermission(final Activity activity) {
        if ((activity == null) || (activity.isFinishing())) {
            return;
        }
        // The dialog is built once and reused; it cannot be cancelled, and onRestart dismisses it
        // once the permission has been granted.
        if (suspensionWindowPermissionAlertDialog == null) {
            suspensionWindowPermissionAlertDialog = new AlertDialog.Builder(activity).setCancelable(false).setMessage("需要悬浮窗权限才能显示悬浮球菜单").setPositiveButton("去授予", null).create();
        }
        if (!suspensionWindowPermissionAlertDialog.isShowing()) {
            suspensionWindowPermissionAlertDialog.show();
            //权限弹窗按钮事件，跳转到悬浮窗权限设置页
            Button button = suspensionWindowPermissionAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The click handler is attached after show because AlertDialog buttons exist only once
            // the dialog is shown. Setting it directly on the button replaces the default handler,
            // so the dialog stays open while the user is in settings.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // NEW_TASK lets the settings screen start as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On M and later the overlay-permission page opens. Between GINGERBREAD and M
                    // the app-details page opens. On FROYO and earlier the old settings class
                    // opens, with the package passed as an extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                    }
                    activity.startActivity(intent);
                }
            });
        }
    }


    /**
     * Null until initChannel has run in initSDKData.
     */
    public static String getChannel() {
        return mChannel;
    }

    public DaldaRaSdkSetting getBoRanSdkSetting() {
        return mBoRanSdkSetting;
    }

    public SDKCallBackListener getOnInitListener() {
        return mOnInitListener;
    }

    public SDKCallBackListener getOnLoginListener() {
        return mOnLoginListener;
    }

    public SDKCallBackListener getOnPayListener() {
        return mOnPayListener;
    }

    public SDKCallBackListener getOnLogoutListener() {
        return mOnLogoutListener;
    }

    public SDKCallBackListener getOnAuthenticationListener() {
        return mOnAuthenticationListener;
    }


    public String getPlatformName() {
        return mPlatformName;
    }

    private void initChannel() {
        // The channel comes from the APK helper first; when it is empty, the platform name is used
        // as the channel.
        mChannel = ApkCommentChannelHelper.getChannel(mActivity);
        if (TextUtils.isEmpty(mChannel)) {
            mChannel = mPlatformName;
        }
    }

    /**
     * Chooses by length: 8 means yyyyMMdd, 10 means yyyy-MM-dd, 18 means an identity number, 2
     * means the string is already an age, and any other length returns "0". A parse failure leaves
     * a null date, which getAgeByBirth turns into "0".
     */
    public static String getAge(String date) {
        String age = "0";
        if (date.length() == 8) {
            //输入日期如：19900524
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date birthdayData = null;
            try {
                birthdayData = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            age = getAgeByBirth(birthdayData);
        } else if (date.length() == 10) {
            //输入日期如：1990-05-24
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date birthdayData = null;
            try {
                birthdayData = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            age = getAgeByBirth(birthdayData);
        } else if (date.length() == 18) {
            age = idCardToAge(date);
        } else if (date.length() == 2) {
            age = date;
        } else {
            Log.d(SdkManagerTag, "getAge: 身份证号码有误" + date);
        }
        return age;
    }

    /**
     * Reads characters 6 to 9 as the year, 10 to 11 as the month and 12 to 13 as the day, so the
     * input must have at least 14 characters. Example: a birth month of 6 in a year 20 years ago,
     * with the current month 3, gives 20 - 1 = 19.
     */
    public static String idCardToAge(String IDCard) {
        Integer IDYear = Integer.valueOf(IDCard.substring(6, 10));
        Integer IDMonth = Integer.valueOf(IDCard.substring(10, 12));
        Integer IDDate = Integer.valueOf(IDCard.substring(12, 14));
        Calendar cal = Calendar.getInstance();
        Integer MyYear = cal.get(Calendar.YEAR);
        Integer myMonth = cal.get(Calendar.MONTH) + 1;
        Integer MyDate = cal.get(Calendar.DATE);
        Integer nianling = MyYear - IDYear;
        if (myMonth - IDMonth < 0) {
            nianling = nianling - 1;
        } else if ((myMonth - IDMonth == 0) && (MyDate - IDDate < 0)) {
            nianling = nianling - 1;
        }
        return String.valueOf(nianling);
    }

    /**
     * A date later than now returns 0. A null date makes setTime throw, and the catch returns "0".
     */
    public static String getAgeByBirth(java.util.Date birthday) {
        int age = 0;
        try {
            // 获取当前系统时间
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // 获取用户输入的生日
            Calendar birthDay = Calendar.getInstance();
            birthDay.setTime(birthday);
            if (birthDay.after(cal)) {// 如果传入的时间，在当前时间的后面，返回0岁
                age = 0;
            } else {
                age = cal.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
                // Example: a birthday in month 5 on day 24 is not reached yet when the current
                // month is 4, or month 5 on day 23, so the year difference is reduced by one.
                if (cal.get(Calendar.MONTH) < birthDay.get(Calendar.MONTH) || (cal.get(Calendar.MONTH) == birthDay.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH))) {
                    age--;
                }
            }
        } catch (Exception e) {// 异常时返回0岁
            return "0";
        }
        return String.valueOf(age);
    }
}
