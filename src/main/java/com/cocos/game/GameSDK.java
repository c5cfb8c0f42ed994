/*
 * Bridges the game's JavaScript layer and the platform SDK reached through SdkManager. JavaScript
 * requests such as init, login, pay, real-name checks and role reports arrive as JSON strings and
 * are turned into SDK calls. Each SDK callback is turned back into a JSON object with a numeric
 * code, and that object is evaluated as a call on the JavaScript object named in jsClass. Activity
 * lifecycle events are forwarded to the SDK with the stored activity, so onCreate must run before
 * any other method. A successful init is what triggers registCallback to install the
 * authentication and logout listeners, whose results, together with login, update the logined,
 * authed and adult flags.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.task.DataCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK{
    /**
     * Values put under "code" in the JSON results sent to JavaScript; success, failure and cancel
     * are the only ones this class sends.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_CANCEL = 2;
    public static final int CODE_UNKNOWN = 3;
    public static final int CODE_WAIT = 4;

    /**
     * Values the game sends as stateTag to submmitData; only five of them get their own upload
     * type there, and every other value falls to type 7.
     */
    public static final int CREATE_ROLE_TAG = 0;
    public static final int LOGIN_GAME_TAG = 1;
    public static final int EXIT_GAME_TAG = 2;
    public static final int LEVEL_UP_TAG = 3;
    public static final int GUIDEFINISH_TAG = 4;
    public static final int LOGOUT_TAG = 5;
    public static final int SELECT_SERVER = 6;
    public static final int JOIN_GUILD_TAG = 7;

    private static String TAG = "GameSDK";
    private AppActivity appActivity = null;
    /**
     * Path of the JavaScript object whose methods receive every callback; callJavascript prefixes
     * it to each method name.
     */
    private String jsClass = "PlatformManager.instance.platfrom";
    /**
     * Set by a successful login callback and cleared by a failed or cancelled login and by logout.
     */
    private boolean logined = false;
    /**
     * Set by the authentication listener and the age check in registCallback; adult changes only
     * when the age check returns 1 to 4.
     */
    private boolean authed = false;
    private boolean adult = false;

    /**
     * Formats the call as jsClass.method(args), so args is inserted as raw script and must already
     * be a valid expression such as a JSON string; for example method onLogin with {"code":0}
     * gives PlatformManager.instance.platfrom.onLogin({"code":0}). Evaluation is queued on the
     * game thread with runOnGameThread, so this returns before the script runs.
     */
    protected void callJavascript(String method, String args) {

        final String script = String.format("%s.%s(%s)", jsClass, method, args);

        CocosHelper.runOnGameThread ( new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Reads key as a string and gives "0" for a missing key, so every optional field in pay,
     * setRealName and submmitData still gets a value; a value that cannot be read throws an
     * unchecked exception that those callers' catch-all blocks handle.
     */
    protected String getJsonValue(JSONObject jsObj, String key) {
        if(jsObj.has(key)) {
            try {
                return jsObj.getString(key);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else {
            return "0";
        }
    }

    public void exitGame(String arg0) {

    }

    public void getLocalCurrency() {

    }

    public void init() {

        try {
            // The SDK settings are filled before initSDK, and debug mode follows whether the
            // installed app is debuggable.
            DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
            setting.setAppid("YOUR_APP_ID");//申请的appid
            setting.setAppkey("YOUR_APP_KEY");//申请的appkey

            if(isApkInDebug()) {
                setting.setDEBUG(true);
            } else {
                setting.setDEBUG(false);
            }

            // appActivity must already be set by onCreate. Both outcomes are reported through
            // JavaScript's onLogin: success as {"code":0}, and any other callback code as code 1
            // with the SDK's text as msg.
            SdkManager.defaultSDK().initSDK(appActivity, setting, new SDKCallBackListener() {
                @Override
                public void callBack(int i, String s) {
                    switch (i) {
                        // SDK初始化成功
                        case 101:
                            // Listeners are registered only after a successful init, so
                            // authentication and logout events are not heard until then.
                            registCallback();
                            try {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("code", CODE_SUCCESS);
                                callJavascript("onLogin", jsonObj.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:// SDK初始化失败
                            try {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("code", CODE_FAIL);
                                jsonObj.put("msg", s);
                                callJavascript("onLogin", jsonObj.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // A failure while starting init is only logged, and JavaScript receives no onLogin.
            e.printStackTrace();
        }
    }

    /**
     * Returns false on any exception, including a null appActivity before onCreate, so release
     * settings are the fallback.
     */
    protected boolean isApkInDebug() {
        try {
            ApplicationInfo info = appActivity.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void login() {
        try {
            // Only code 210 marks the user logged in and shows the SDK's floating button. For
            // example, code 212 with the text cancel reaches JavaScript's onLogin with msg cancel
            // and code 2. A result that starts with { but is not valid JSON throws inside the try,
            // so no onLogin is sent.
            SdkManager.defaultSDK().login(appActivity, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String result) {
                    try {
                        // A JSON result is passed on with its fields; plain text, such as the login
                        // dialog's cancel message, is passed on as msg.
                        JSONObject jsonObj = result != null && result.startsWith("{") ? new JSONObject(result) : new JSONObject().put("msg", result);
                        switch (code) {
                            // 登录成功
                            case 210:
                                logined = true;
                                jsonObj.put("code", CODE_SUCCESS);
                                SdkManager.defaultSDK().showFloatingButton(appActivity);
                                break;
                            // 登录取消
                            case 212:
                                logined = false;
                                jsonObj.put("code", CODE_CANCEL);
                                break;
                            default:
                                logined = false;
                                jsonObj.put("code", CODE_FAIL);
                        }
                        callJavascript("onLogin", jsonObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the login flag and reports success to JavaScript without calling the SDK.
     */
    public void logout() {
        this.logined = false;

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("code", CODE_SUCCESS);
            callJavascript("onLogout", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lifecycle forwarders like this one pass the stored activity, so they need onCreate to have
     * run first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.defaultSDK().onActivityResult(appActivity, requestCode, resultCode, data);
    }

    public void onBackPressed() {
        SdkManager.defaultSDK().onBackPressed(appActivity);
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Stores the activity that every SDK call in this class uses; each call replaces it.
     */
    public void onCreate(AppActivity app, Bundle savedInstanceState) {
        appActivity = app;
    }

    public void onDestroy() {
        SdkManager.defaultSDK().onDestroy(appActivity);
    }

    /**
     * Returns whatever the SDK's exitGame returns for this key event. The SDK answers through the
     * callback: 243 shows a confirmation dialog, 241 exits at once, and any other code does
     * nothing here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return SdkManager.defaultSDK().exitGame(appActivity, keyCode, keyEvent, new SDKCallBackListener() {
            @Override
            public void callBack(int i, String s) {
                switch (i) {
                    // 由游戏自行弹出退出确认框
                    case 243:
                        // The dialog is tied to appActivity, and its cancel button only dismisses
                        // it.
                        new AlertDialog.Builder(appActivity)
                                .setMessage("是否退出游戏？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Exiting finishes the activity and then kills the process, so
                                // nothing after this runs.
                                appActivity.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).create().show();
                        break;
                    // 直接退出
                    case 241:
                        appActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                }
            }
        });
    }

    public void onLowMemory() {
        // An empty args string yields a call with no arguments, onLowMemory().
        this.callJavascript("onLowMemory", "");
    }

    public void onNewIntent(Intent intent) {
        SdkManager.defaultSDK().onNewIntent(appActivity, intent);
    }

    public void onPause() {
        SdkManager.defaultSDK().onPause(appActivity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkManager.defaultSDK().onRequestPermissionsResult(appActivity, requestCode, permissions, grantResults);
    }

    public void onRestart() {
        SdkManager.defaultSDK().onRestart(appActivity);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onResume() {
        SdkManager.defaultSDK().onResume(appActivity);
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onStart() {
        SdkManager.defaultSDK().onStart(appActivity);
    }

    public void onStop() {
        SdkManager.defaultSDK().onStop(appActivity);
    }

    public void openChannelFunction(String arg0) {

    }

    /**
     * data is a JSON string from the game, and missing fields become "0" through getJsonValue.
     * price must parse as a float: "6" gives 6.0 and a missing price gives 0.0, while text such as
     * "abc" throws and is caught below, so the SDK pay call is never made and no onPay is sent.
     */
    public void pay(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);
            PayData payData = new PayData();
            payData.setMoney(Float.parseFloat(getJsonValue(jsObj, "price")));
            payData.setProductId(getJsonValue(jsObj, "productId"));
            // des supplies both the product name and its description.
            payData.setProductName(getJsonValue(jsObj, "des"));
            payData.setProductDec(getJsonValue(jsObj, "des"));//商品描述
            payData.setServerId(getJsonValue(jsObj, "server"));
            payData.setServerName(getJsonValue(jsObj, "serverName"));
            payData.setRoleId(getJsonValue(jsObj, "roleId"));
            payData.setRoleName(getJsonValue(jsObj, "roleName"));
            payData.setRoleLevel(getJsonValue(jsObj, "level"));
            payData.setRoleVip(getJsonValue(jsObj, "roleVip"));
            payData.setPartyName(getJsonValue(jsObj, "guildName"));
            // The game's orderid travels to the SDK as extra info.
            payData.setExtInfo(getJsonValue(jsObj, "orderid"));
            payData.setCurrencyName("仙玉");// 货币名字

            // The full order data is written to the debug log before the pay call.
            Log.d(TAG, payData.toString());
            // Code 223 maps to success, 221 to cancel and any other code to failure, and every
            // result goes out through onPay.
            SdkManager.defaultSDK().pay(appActivity, payData, new SDKCallBackListener() {
                @Override
                public void callBack(int i, String s) {
                    try {
                        // As in login, plain text, such as the pay page's order number, is passed on as msg.
                        JSONObject jsonObj = s != null && s.startsWith("{") ? new JSONObject(s) : new JSONObject().put("msg", s);
                        switch (i) {
                            // 支付成功
                            case 223:
                                jsonObj.put("code", CODE_SUCCESS);
                                break;
                            // 支付取消
                            case 221:
                                jsonObj.put("code", CODE_CANCEL);
                                break;
                            default:
                                jsonObj.put("code", CODE_FAIL);
                        }

                        callJavascript("onPay", jsonObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each successful init. On the authentication listener, codes 103 and 251 clear
     * authed, while 250 starts an age check whose result arrives later, so authed and adult may
     * change after this returns. The logout listener sends {"code":0} to JavaScript's onLogout for
     * any callback code.
     */
    protected void registCallback() {
        try {
            SdkManager.defaultSDK().setOnAuthenticationListener(appActivity, new SDKCallBackListener() {
                public void callBack(int code, String result) {
                    switch (code) {
                        case 103:
                            authed = false;
                            break;
                        case 251:
                            authed = false;
                            break;
                        case 250:
                            try {
                                SdkManager.defaultSDK().checkAge(new DataCallBack<Integer>() {

                                    @Override
                                    public void onSuccess(Integer integer) {
                                        // Result 0 leaves the user unauthenticated, 1 to 3
                                        // authenticate as not adult, and 4 authenticates as adult;
                                        // any other value leaves both flags as they were.
                                        switch (integer) {
                                            case 0:
                                                authed = false;
                                                break;
                                            case 1:
                                            case 2:
                                            case 3:
                                                authed = true;
                                                adult = false;
                                                break;
                                            case 4:
                                                authed = true;
                                                adult = true;
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onError(String s) {
                                        // An age check error clears authed and leaves adult
                                        // unchanged.
                                        authed = false;
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                            } catch (SDKCallbackListenerNullException e) {
                                authed = false;
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
            SdkManager.defaultSDK().setOnLogoutListener(new SDKCallBackListener() {

                @Override
                public void callBack(int i, String s) {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("code", CODE_SUCCESS);
                        callJavascript("onLogout", jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    public void sendEvent(String json) {

    }

    /**
     * Sends name and id from the JSON to the SDK's identity check; a missing field is sent as "0",
     * and JSON that cannot be parsed is logged without calling the SDK.
     */
    public void setRealName(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);
            SdkManager.defaultSDK().identityAuthentication(getJsonValue(jsObj, "name"), getJsonValue(jsObj, "id"), new SDKCallBackListener() {
                @Override
                public void callBack(int code, String result) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a role report from the game's JSON. createTime is read with getLong, so it is
     * required: if it is absent or not a number, the exception is caught and nothing is reported.
     */
    public void submmitData(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);

            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerId(getJsonValue(jsObj, "server"));//游戏区服ID
            gameRoleInfo.setServerName(getJsonValue(jsObj, "serverName"));//游戏区服名称
            gameRoleInfo.setRoleId(getJsonValue(jsObj, "roleId"));//角色ID
            gameRoleInfo.setRoleName(getJsonValue(jsObj, "roleName")); //角色名称
            gameRoleInfo.setRoleLevel(getJsonValue(jsObj, "level"));//角色等级

            gameRoleInfo.setRoleCTime(jsObj.getLong("createTime"));
            // Balance and reincarnation are always sent as fixed values.
            gameRoleInfo.setBalance(0);
            gameRoleInfo.setRoleVip(getJsonValue(jsObj, "roleVip"));
            gameRoleInfo.setReincarnation("0");
            gameRoleInfo.setFightingCapacity(getJsonValue(jsObj, "power"));
            gameRoleInfo.setPartyName(getJsonValue(jsObj, "guildName"));
            // The report is sent only when stateTag is present. The tag is mapped to the SDK's
            // upload type, for example LEVEL_UP_TAG 3 becomes 4, while GUIDEFINISH_TAG,
            // LOGOUT_TAG, SELECT_SERVER and any unknown tag all become 7.
            if(jsObj.has("stateTag")) {
                int uploadType = jsObj.getInt("stateTag");
                switch (uploadType) {
                    case CREATE_ROLE_TAG:
                        gameRoleInfo.setUploadType(3);
                        break;
                    case LOGIN_GAME_TAG:
                        gameRoleInfo.setUploadType(2);
                        break;
                    case EXIT_GAME_TAG:
                        gameRoleInfo.setUploadType(6);
                        break;
                    case LEVEL_UP_TAG:
                        gameRoleInfo.setUploadType(4);
                        break;
                    case JOIN_GUILD_TAG:
                        gameRoleInfo.setUploadType(5);
                        break;
                    default:
                        gameRoleInfo.setUploadType(7);
                }

                SdkManager.defaultSDK().reportGameRole(appActivity, gameRoleInfo, new SDKCallBackListener() {
                    @Override
                    public void callBack(int i, String s) {
                        // The report result is only logged.
                        Log.i(TAG, s);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
