/*
 * Connects the game SDK's platform interface to the Mumayi payment-center SDK, covering
 * initialization, login, payment, logout, role upload, exit and the floating window.
 * initPlatformSdk must run first: it fills mInstance and mUserCenter, reads app_key and appName
 * from assets/channel_key.json, and registers the trade, logout and verification callbacks that
 * the later calls depend on. Each public call stores its listener in a field, and the Mumayi
 * callbacks later report results through that field as numeric codes. After a successful login the
 * user id is kept in uid, and bindingIdentify uses it to report real-name data to the game's own
 * server.
 */
package com.daldara.game.sdk.platform.mumayi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.mumayi.paymentmain.business.ILoginCallback;
import com.mumayi.paymentmain.business.ILogoutCallback;
import com.mumayi.paymentmain.business.ITradeCallback;
import com.mumayi.paymentmain.business.IVerificationCallback;
import com.mumayi.paymentmain.ui.PaymentCenterInstance;
import com.mumayi.paymentmain.ui.PaymentUsercenterContro;
import com.daldara.game.common.util.Md5;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.util.SdkUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MmySdkImpl implements IPlatformSdk, IPlatformSdkLifecycle {
    public final static String TAG = "木蚂蚁";
    private String appUrl = "http://pay.mumayi.com/user/index/validation";

    private PaymentCenterInstance mInstance = null;
    private PaymentUsercenterContro mUserCenter = null;
    /**
     * Only age has an initial value ("0"); appKey, appName and uid stay null until init or login
     * sets them, so login reports age "0" for users who are not authenticated.
     */
    private String appKey, appName, uid, age = "0";
    private Activity mActivity;
    /**
     * Each field holds the listener from the most recent call to the matching method, so a later
     * call replaces an earlier one.
     */
    private PlatformCallBackListener mPayPlatformCallBackListener, mInitPlatformCallBackListener, mLoginPlatformCallBackListener;

    private final IVerificationCallback iVerificationCallback = new IVerificationCallback() {
        @Override
        public void onVerification(String name, String id, String isAuth, String gender) {
            Log.e(TAG, "onVerification: " + name);
            switch (gender) {
                case "0":
                    break;
                case "1":
                    bindingIdentify(name, id, uid);
                    break;
                case "2":
                    break;
                case "3":
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Set through setOnLogoutListener, exitGame and setOnAuthenticationListener; they stay null
     * until those are called.
     */
    private SDKCallBackListener mLogSwitchListener, mExitGameListener, mOnAuthenticationListener;


    @Override
    public void initPlatformSdk(Activity activity, DaldaRaSdkSetting settingData, PlatformCallBackListener initPlatformCallBackListener) {
        Log.d(TAG, "调用初始化方法：initPlatformSdk");
        this.mActivity = activity;
        this.mInitPlatformCallBackListener = initPlatformCallBackListener;
        // onCreate is empty in this class, so this call has no effect here.
        onCreate(activity, activity.getIntent());


        try {
            InputStream is = activity.getAssets().open("channel_key.json");
            Scanner scanner = new Scanner(is, "UTF-8");
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            String json = scanner.useDelimiter("\\A").next();
            scanner.close();
            JSONObject jsonObject = new JSONObject(json);
            appKey = jsonObject.getString("app_key");
            appName = jsonObject.getString("appName");
        } catch (IOException e) {
            Log.e(TAG, "initPlatformSdk: 初始化失败: 找不到 assets/channel_key.json 文件。", e);
        } catch (JSONException e) {
            Log.d(TAG, "initPlatformSdk: 初始化失败: 无法解析 assets/channel_key.json 文件。");
        }

        // The instance is obtained first because the user-center API and every later configuration
        // call go through it.
        mInstance = PaymentCenterInstance.getInstance(mActivity);

        mUserCenter = mInstance.getUsercenterApi(mActivity);

        //检查悬浮窗权限
        mInstance.checkFloatPermission();

        //获取用户信息
        mInstance.findUserInfo();

        //配置AppKey和AppName
        mInstance.initial(appKey, appName);
        // Test mode is on only when the APK is built debuggable, for example a debug build has
        // FLAG_DEBUGGABLE set, so the AND is nonzero.
        mInstance.setTestMode((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //实名验证回调
        mInstance.setVerificationCallback(iVerificationCallback);

        //设置支付回调
        mInstance.setTradeCallback(new ITradeCallback() {
            @Override
            public void onTradeSuccess(String message, int flag, Intent intent) {
                // The bundle values are read but discarded; only flag decides the reported result.
                Bundle bundle = intent.getExtras();
                bundle.getString("orderId");
                bundle.getString("productName");
                bundle.getString("productPrice");
                bundle.getString("productDesc");
                // Flag 1 refreshes the user state and reports code 6, flag 0 reports code 8, and
                // any other flag reports nothing.
                if (flag == 1) {
                    mUserCenter.checkUserState(mActivity);
                    Log.d(TAG, "支付成功");
                    mPayPlatformCallBackListener.callBack(6, "支付成功", false);
                } else if (flag == 0) {
                    Log.d(TAG, "支付失败");
                    mPayPlatformCallBackListener.callBack(8, "支付失败", false);
                }
            }

            @Override
            public void onTradeFail(String message, int flag, Intent intent) {
                Log.d(TAG, "支付失败：" + message);
                // Relies on payPlatformSdk having stored mPayPlatformCallBackListener before the
                // trade ends.
                mPayPlatformCallBackListener.callBack(8, "支付失败", false);
            }
        });

        mInstance.setLogoutCallback(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess(String logoutInfo) {
                JSONObject json;
                try {
                    json = new JSONObject(logoutInfo);

                    String loginoutCode = json.getString("loginOutCode");

                    // Only a "success" code forwards code 215 to the listener set by
                    // setOnLogoutListener; other codes and parse errors are only logged.
                    if (loginoutCode.equals("success")) {
                        String acname = json.getString("uname");
                        // This local uid shadows the field and is only logged, so the saved login
                        // uid is left unchanged.
                        String uid = json.getString("uid");
                        Log.e(TAG, "注销账号：" + acname + " uid:" + uid);
                        mLogSwitchListener.callBack(215, "注销账号");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLogoutFail(String logoutInfo) {
                Log.d(TAG, "注销账号失败");
            }
        });

        // Success is reported without checking whether channel_key.json was read.
        mInitPlatformCallBackListener.callBack(1, "初始化SDK成功", false);
    }

    @Override
    public void loginPlatformSdk(Activity activity, DaldaRaSdkSetting settingData, PlatformCallBackListener loginPlatformCallBackListener) {
        Log.d(TAG, "调用登录方法：loginPlatformSdk");
        this.mActivity = activity;
        this.mLoginPlatformCallBackListener = loginPlatformCallBackListener;

        // The login UI is opened here, and the result callback is registered on the next
        // statement.
        mInstance.go2Login(mActivity);

        //登录回调，设置回调参数为ILoginCallback类实例
        mInstance.setLoginCallBack(new ILoginCallback() {
            // 登录成功回调
            @Override
            public void onLoginSuccess(String message) {
                Log.d(TAG, "登录成功，未验证");
                JSONObject json;
                // An empty message produces no callback at all.
                if (!TextUtils.isEmpty(message)) {
                    try {
                        json = new JSONObject(message);
                        String state = json.getString("login_state");
                        Log.d(TAG, "登陆返回的东西：" + message);
                        if (state != null) {
                            // Results are reported to the game only when login_state is "success";
                            // other states fall through silently.
                            if (state.equals("success")) {
                                boolean isAuthenticated = json.getBoolean("isAuthenticated");
                                // Stored in the field because the verification callback and
                                // bindingIdentify read it later.
                                uid = json.getString("uid");

                                if (isAuthenticated) {
                                    String birthday = json.getString("birthday");
                                    age = SdkManager.getAge(birthday);
                                    final String real_name = json.getString("real_name");
                                    final String id_card = json.getString("id_card");
                                    //延迟一秒上报实名信息
                                    mActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            bindingIdentify(real_name, id_card, uid);
                                        }
                                    }, 1000L);
                                } else {
                                    Log.e(TAG, "用户未实名");
                                }

                                // For example, uid "42" with no authentication yields
                                // {"channel_user_id":"42","channel_user_age":"0"}.
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("channel_user_id", uid);
                                jsonObject.addProperty("channel_user_age", age);

                                mLoginPlatformCallBackListener.callBack(3, jsonObject.toString(), false);
                            }


                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "解析登陆回调异常" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // 登录失败回调
            @Override
            public void onLoginFail(String message, String message2) {
                JSONObject json;
                try {
                    // Only the first message is parsed; code 5 is sent only when login_state
                    // equals "failed".
                    json = new JSONObject(message);
                    String state = json.getString("login_state");
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("failed")) {
                            Log.d(TAG, "登录失败：" + state);
                            mLoginPlatformCallBackListener.callBack(5, "登录失败", false);

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }


    /**
     * Sends real-name data for a user to the game server's /identify/user/set endpoint, signed
     * with MD5, and only logs the outcome.
     */
    private void bindingIdentify(String name, String identify, String uid) {
        Log.e(TAG, "bindingIdentify: 上报");
        String key = "YOUR_SIGN_KEY";
        String channelCode = "mumayi";
        // The sign input puts the fields in a fixed order with the secret key appended, for
        // example "uid=42&realName=A&identify=B&channelCode=mumayi&key=…". The key itself is never
        // posted; only the resulting sign is sent.
        String str = "uid=" + uid + "&realName=" + name + "&identify=" + identify + "&channelCode=" + channelCode + "&key=" + key;
        String sign = Md5.MD5(str);
        String urlpath = SdkUrl.getNewUserUrl("/identify/user/set");
        // Each report builds its own client, and enqueue runs the request asynchronously, so the
        // callbacks below run on an OkHttp background thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("uid", uid)
                .add("realName", name)
                .add("identify", identify)
                .add("channelCode", channelCode)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(urlpath).post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 登录已在登录成功时回调，上报结果只记日志
                Log.e(TAG, "onResponse: " + response.body().string());
            }
        });
    }


    @Override
    public void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting settingData, PlatformCallBackListener payPlatformCallBackListener) {
        Log.d(TAG, "上传支付信息 -> 调用方法：payPlatformSdk（）-> PayData:" + payData.toString());
        // The stored listener is the one the trade callback registered during init reports to.
        this.mPayPlatformCallBackListener = payPlatformCallBackListener;
        this.mActivity = activity;
        // The money is converted with String.valueOf, and the game's order number is passed as the
        // third argument.
        mUserCenter.pay(mActivity, payData.getProductName(), String.valueOf(payData.getMoney()), payData.getBoRanOrderNum());
    }

    @Override
    public void commitGameRole(GameRoleInfo gameRoleInfo) {
        Log.d(TAG, "上传角色 -> 调用方法：commitGameRole（）-> GameRoleInfo:" + gameRoleInfo);
        // A null role and upload types 6 and 7 are ignored; all other types update the area, name
        // and level.
        if (gameRoleInfo == null) {
            return;
        }
        if (gameRoleInfo.getUploadType() == 7 || gameRoleInfo.getUploadType() == 6) {
            return;
        }
        mInstance.setUserArea(gameRoleInfo.getServerName());
        mInstance.setUserName(gameRoleInfo.getRoleName());
        // Integer.parseInt throws NumberFormatException if the role level is not a plain integer.
        mInstance.setUserLevel(Integer.parseInt(gameRoleInfo.getRoleLevel()));
    }

    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, final SDKCallBackListener l) {
        Log.d(TAG, "exitGame");
        this.mActivity = activity;
        this.mExitGameListener = l;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("游戏提示");
        dialog.setMessage("确定要退出此游戏吗");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", listener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", listener);
        dialog.show();
        return true;
    }

    @Override
    public void setOnLogoutListener(SDKCallBackListener l) {
        Log.d(TAG, "调用注销方法：setOnLogoutListener");
        this.mLogSwitchListener = l;

    }

    @Override
    public void setOnAuthenticationListener(SDKCallBackListener l) {
        this.mOnAuthenticationListener = l;
    }

    /**
     * Forwards SdkManager's adult-report result to the authentication listener, and only if one
     * has been set.
     */
    private void reportAdult(String birthday) {
        try {
            SdkManager.defaultSDK().reportAdult(mActivity, birthday, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    if (mOnAuthenticationListener != null) {
                        mOnAuthenticationListener.callBack(code, msg);
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting settingData) {
        Log.d(TAG, "onLiuLianInitComplete");

    }

    @Override
    public void showFloatView(Activity activity) {
        Log.d(TAG, "showFloatView");

    }

    @Override
    public void closeFloatView(Activity activity) {
        Log.d(TAG, "closeFloatView");

    }

    @Override
    public String getPlatformName(Activity activity) {
        String platformName = "mumayi";
        Log.d(TAG, "platformName配置：" + platformName);
        return platformName;
    }

    @Override
    public String getPayWayCode(Activity activity) {
        String payWayCode = "mumayi_sdk";
        Log.d(TAG, "payWayCode配置：" + payWayCode);
        return payWayCode;
    }

    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        return this;
    }

    @Override
    public boolean isDelayInit() {
        return true;
    }

    @Override
    public boolean isSkipSplash() {
        return true;
    }

    @Override
    public void onCreate(Activity activity, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    /**
     * When mUserCenter is still null because init has not run, the NullPointerException is caught
     * and printed.
     */
    @Override
    public void onStop(Activity activity) {
        try {
            mUserCenter.closeFloat();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    /**
     * Shows the floating window on every resume; before init the null mUserCenter is caught in the
     * same way as in onStop.
     */
    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume:");
        try {
            mUserCenter.showFloat();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Shared by both dialog buttons; it decides what to do from the button identifier.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    // Confirming closes the floating window, reports code 241, finishes the Mumayi
                    // instance, and then System.exit(0) ends the whole process.
                    mUserCenter.closeFloat();
                    mExitGameListener.callBack(241, "退出游戏成功");
                    mInstance.finish();
                    System.exit(0);
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    // Cancelling reports code 242 and only dismisses the dialog, so the game keeps
                    // running.
                    mExitGameListener.callBack(242, "取消退出游戏");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

}
