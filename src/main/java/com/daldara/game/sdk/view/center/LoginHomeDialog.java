/*
 * Runs the SDK login dialog, which swaps login, register, auto-login and follow-up screens inside
 * one FrameLayout and drives a login through to the game. Every login route ends in loginSuccess:
 * one-key register, phone, user name and register views, and saved-credential auto login.
 * loginSuccess hands the result to LoginComplete, may show a bind-phone prompt, then goes to
 * checkBindIdentify, which may show an identity view. Last comes doLoginEnd, which checks the age
 * type again and reports the result through SdkManager's login listener. Closing the dialog always
 * finishes the host Activity, and it reports a cancel only if no login succeeded first.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ParseException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.DataCallBack;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.task.liulian.LoginComplete;
import com.daldara.game.sdk.task.liulian.LoginData;
import com.daldara.game.sdk.task.liulian.UserAgeRequest;
import com.daldara.game.sdk.util.SaveViewPhoto;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the OnLoginTypeListener for its own subviews, so a view can ask the dialog to switch
 * screens by calling onLoginClickListener with one of the LOGIN_TYPE constants.
 */
public class LoginHomeDialog extends SdkDialog implements OnLoginTypeListener  {
    Activity mActivity;
    FrameLayout mFrameLayoutSubView;
    JsonObjectCoder mJsonObjectCoder;
    private View mMainRootView;

    /**
     * The login, register and phone views are kept once built, so switching back to a type re-adds
     * the same instance instead of making a new one.
     */
    private UserLoginView mLoginUserView;
    private UserNameRegisterView mUserNameRegisterView;
    private PhoneLoginView mPhoneLoginView;
    private MD5Encode mMd5Encode;
    /**
     * When true, the saved-account auto-login screen is skipped, and doLoginEnd logs the login as
     * an account change.
     */
    private boolean isNotAutoLogin;

    /**
     * Values accepted by onLoginClickListener; any other value falls through the switch and leaves
     * the current screen unchanged.
     */
    public static final int LOGIN_TYPE_ONE_KEY = 1;

    public static final int LOGIN_TYPE_PHONE = 2;

    public static final int LOGIN_TYPE_USER_NAME = 3;

    public static final int LOGIN_TYPE_USER_REGISTER = 4;
    //标识登录是否已成功，默认false，关闭弹窗时回调取消登录；true时关闭弹窗不回调取消登录
    boolean isLoginDialogAutoCancel = false;

    //标识是否包含实名防沉迷,默认false，true包含就不用弹实名防沉迷
    boolean isContainRealNameAuthentication;

    /**
     * 非默认登陆账号进入
     * @param activity
     * @param isNotAutoLogin
     */
    public LoginHomeDialog(Activity activity, boolean isNotAutoLogin) {
        // All fields are set before initViews runs, because initViews reads isNotAutoLogin and the
        // listeners it installs use mActivity.
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        this.mActivity = activity;
        mJsonObjectCoder = new JsonObjectCoder();
        mMd5Encode = new MD5Encode();
        this.isNotAutoLogin = isNotAutoLogin;
        initViews();
    }

    /**
     * @param activity
     * @param isNotAutoLogin
     * @param isContainRealNameAuthentication 是否包含实名防沉迷
     */
    public LoginHomeDialog(Activity activity, boolean isNotAutoLogin, boolean isContainRealNameAuthentication) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        this.mActivity = activity;
        mJsonObjectCoder = new JsonObjectCoder();
        mMd5Encode = new MD5Encode();
        this.isNotAutoLogin = isNotAutoLogin;
        this.isContainRealNameAuthentication = isContainRealNameAuthentication;
        initViews();
    }


    /**
     * 初始化登录首页视图
     */
    private void initViews() {
        // Builds the root layout, sizes the window, picks the first screen and installs the
        // dismiss and key handlers; it must run after setContentView so findViewById can find
        // br_subView.
        mMainRootView = View.inflate(mActivity, UtilResources.getLayoutId("br_login_home_view"), null);
        setContentView(mMainRootView);

        // 设置窗口宽度为400dp
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 400 is given in dp and turned into pixels for this device, so the width in pixels
        // changes with screen density, for example 800 px at a density of 2.0.
        params.width = UtilDPI.getInt(mActivity, 400);
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);

        mFrameLayoutSubView = (FrameLayout) findViewById(UtilResources.getId("br_subView"));
        mLoginUserView = new UserLoginView(mActivity, LoginHomeDialog.this, new UserLoginView.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess(Map<String, Object> dataMap,  String password) {
                loginSuccess(dataMap, password);
            }
        });

        // The auto-login screen is shown only when auto login is allowed and UserCookies reports a
        // saved login; in every other case the user-name login view is the first screen.
        if (!isNotAutoLogin && UserCookies.getInstance(mActivity).isLogin()) {
            AutoLoginView autoLoginView = new AutoLoginView(mActivity, new AutoLoginView.OnAutoLoginListener() {
                @Override
                public void onAutoLoginListener() {
                    // 自动登录
                    String userName = UserCookies.getInstance(mActivity).getAccount();
                    // The saved password is decoded with the device id as key, and the decoded
                    // value is passed on as the md5Pwd for autoLoginUser.
                    String md5Pwd = new MD5Decode().authcodeDecode(UserCookies.getInstance(mActivity).getPwd(), Utils.getInstance().getDeviceId(mActivity));
                    autoLoginUser(userName, md5Pwd);
                }
            }, new AutoLoginView.OnSwitchAccountListener() {
                @Override
                public void onSwitchAccountListener() {
                    // 切换账号
                    onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
                }
            });

            mFrameLayoutSubView.removeAllViews();
            mFrameLayoutSubView.addView(autoLoginView);
        } else {
            mFrameLayoutSubView.addView(mLoginUserView);
        }

        // 设置dialog关闭回调
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires on every dismissal, including cancel(). Once loginSuccess has set
                // isLoginDialogAutoCancel, closing the dialog no longer reports code 212.
                if(!isLoginDialogAutoCancel){
                    SdkManager.defaultSDK().getOnLoginListener().callBack(212, "取消登录");
                }
                // The host Activity is finished whatever the login outcome, so the dialog's
                // lifetime bounds the Activity's.
                mActivity.finish();
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the ACTION_DOWN of the back key so the dialog cannot be closed
                // with back; other keys return false and keep the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }


    /**
     * 登录方式监听
     * @param type
     */
    @Override
    public void onLoginClickListener(int type) {
        switch (type) {
            case LOGIN_TYPE_ONE_KEY:
                oneKeyRegister();
                break;
            case LOGIN_TYPE_PHONE:
                // Built on first use and then cached, so later switches to the phone type reuse
                // this instance.
                if (mPhoneLoginView == null) {
                    mPhoneLoginView = new PhoneLoginView(mActivity, LoginHomeDialog.this, new PhoneLoginView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                            loginSuccess(dataMap, password);
                        }
                    });
                }
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(mPhoneLoginView);
                break;
            case LOGIN_TYPE_USER_NAME:
                if (mLoginUserView == null) {
                    mLoginUserView = new UserLoginView(mActivity, this, new UserLoginView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                            loginSuccess(dataMap, password);
                        }
                    });
                }
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(mLoginUserView);
                break;
            case LOGIN_TYPE_USER_REGISTER:
                if (mUserNameRegisterView == null) {
                    mUserNameRegisterView = new UserNameRegisterView(mActivity, this, new UserNameRegisterView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                            loginSuccess(dataMap, password);
                        }
                    });
                }
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(mUserNameRegisterView);
                break;
        }
    }


    /**
     * 使用已保存的账号密码自动登录
     * @param userName
     * @param md5Pwd
     */
    final void autoLoginUser(String userName, final String md5Pwd) {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 -> 自动登录 autoLoginUser（）");

        // The password is encoded again with authEncode under this key and sent as userTemp next
        // to the plain userName.
        String prefixFl = "YOUR_AUTHCODE_KEY";
        final Map<String, String> where = new HashMap<>();
        where.put("userTemp", mMd5Encode.authEncode(md5Pwd, prefixFl));
        where.put("userName", userName);
        Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
        // Posts to the /login user endpoint. NewFetchSdkUrlParams merges the where map into the
        // request parameters; a progress dialog is shown first and closed in onFinish.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(where),
                new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBodyByte) {
                        String responseBody = new String(responseBodyByte);
                        // Parsing here serves only the log line; if the body is not valid JSON it
                        // is logged as raw text and the code goes on.
                        try {
                            JSONObject obj = new JSONObject(responseBody);
                            Log.d(SdkManager.DaldaRaSdkTag, "自动登录JSON结果 -> " + obj.toString());
                        } catch (Exception ignored) {
                            Log.d(SdkManager.DaldaRaSdkTag, "自动登录JSON结果 -> " + responseBody);
                        }
                        final Map<String, Object> dataMap = mJsonObjectCoder.decode(responseBody, null);
                        // Success needs HTTP 200, a decodable body and status 1. A server-side
                        // rejection toasts the server msg, while any other failure toasts a
                        // generic message; both fall back to the user-name login screen.
                        if (statusCode == 200 && dataMap != null) {
                            if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                                loginSuccess(dataMap, md5Pwd);
                            } else {
                                Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                                onLoginClickListener(LOGIN_TYPE_USER_NAME);
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "登录失败，请重试");
                            onLoginClickListener(LOGIN_TYPE_USER_NAME);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponseBody, Throwable error) {
                        Utils.getInstance().toast(mActivity, "登录失败，请重试");
                        Log.d(SdkManager.DaldaRaSdkTag, "自动登录失败 -> " + error.getMessage());

                        // On a network failure the user is also sent back to manual user-name
                        // login instead of being left on the auto-login screen.
                        onLoginClickListener(LOGIN_TYPE_USER_NAME);
                    }

                    @Override
                    public void onFinish() {
                        // Called after both success and failure, so the progress dialog opened
                        // before the post is always closed.
                        Utils.getInstance().dissmissProgress();
                    }
                });
    }



    /**
     * 一键注册
     */
    private void oneKeyRegister() {
        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 ->一键注册 oneKeyRegister()");
        Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
        // Posts to /register/auto with no extra fields; the server creates the account and returns
        // account, gameName, gameToken and bindPhoneUrl.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auto"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(null),
                new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBodyByte) {
                        String responseBody = new String(responseBodyByte);
                        Log.d(SdkManager.DaldaRaSdkTag, "一键注册JSON结果 -> " + responseBody);
                        final Map<String, Object> registerSuccessDataMap = mJsonObjectCoder.decode(responseBody, null);

                        if (statusCode == 200 && registerSuccessDataMap != null) {
                            if (Integer.parseInt(registerSuccessDataMap.get("status").toString()) == 1) {

                                // gameToken is decoded into the password value that is shown on
                                // OneKeyInfoView and later handed to loginSuccess when the player
                                // chooses to join the game.
                                final String md5Pwd = new MD5Decode().authcodeDecode(registerSuccessDataMap.get("gameToken").toString(),
                                        "YOUR_AUTHCODE_KEY");
                                OneKeyInfoView oneKeyInfoView = new OneKeyInfoView(mActivity,
                                        registerSuccessDataMap.get("bindPhoneUrl").toString(),
                                        registerSuccessDataMap.get("gameName").toString(),
                                        registerSuccessDataMap.get("account").toString(),
                                        md5Pwd,
                                        new OneKeyInfoView.OnJoinGameListener() {
                                            @Override
                                            public void onJoinGame() {
                                                loginSuccess(registerSuccessDataMap, md5Pwd);
                                            }
                                        });
                                mFrameLayoutSubView.removeAllViews();
                                mFrameLayoutSubView.addView(oneKeyInfoView);

                                try {
                                    // A one-shot Timer waits 1200 ms, so the info view has time to
                                    // be laid out, then saves a bitmap of the sub-view container
                                    // and cancels itself. The run method executes on the Timer's
                                    // thread, not the UI thread.
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            SaveViewPhoto sdkPhoto = new SaveViewPhoto(mActivity);
                                            sdkPhoto.SaveBitmapFromView(mFrameLayoutSubView);
                                            timer.cancel();
                                        }
                                    }, 1200);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Utils.getInstance().toast(mActivity, registerSuccessDataMap.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "一键注册失败，请重试(1)...");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponseBody, Throwable error) {
                        Utils.getInstance().toast(mActivity, "一键注册失败，请重试(2)...");
                        Log.d(SdkManager.DaldaRaSdkTag, "一键注册失败 -> " + error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        Utils.getInstance().dissmissProgress();
                    }
                });
    }



    /**
     * Final step of every login path. It stores the login data, checks the age type again, then
     * either opens MinorIdentifyDialog or reports success with code 210 and closes the dialog.
     */
    final void doLoginEnd(final Map<String, Object> dataMap, final String resMsg){
        LoginDataContainer.getInstance().initData(dataMap);

        if (isNotAutoLogin) {
            Log.i(SdkManager.DaldaRaSdkTag, "daldaRa change account success");
        } else {
            Log.i(SdkManager.DaldaRaSdkTag, "daldaRa login success");
        }
        //进入游戏前再校验一下年龄类型，未通过时弹出防沉迷
        UserAgeRequest.getInstance(mActivity).checkAge(new DataCallBack<Integer>() {
            @Override
            public void onSuccess(Integer ageType) {
                // Only ageType 4 lets the player through. Any other value clears the sub-view and
                // shows MinorIdentifyDialog, and this dialog stays open without calling the login
                // listener.
                if (ageType.intValue() != 4) {
                    mFrameLayoutSubView.removeAllViews();
                    new MinorIdentifyDialog(mActivity).show();
                } else {
                    SdkManager.defaultSDK().getOnLoginListener().callBack(210, resMsg);
                    // cancel() dismisses the dialog, which finishes the Activity; because
                    // loginSuccess has already set isLoginDialogAutoCancel, no cancel callback
                    // follows the 210.
                    cancel();
                }
            }

            @Override
            public void onError(String err) {
                // If the age check fails, the error string is reported with code 211 and the
                // dialog closes.
                SdkManager.defaultSDK().getOnLoginListener().callBack(211, err);
                cancel();
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * 查询年龄认证状态，未认证时按需弹出实名认证
     * @param dataMap
     * @param resMsg
     */
    final void checkBindIdentify(final Map<String, Object> dataMap, final String resMsg) {
        // Reads the age type first. Only type 0 with identifyDialogTips present can show
        // BindIdentifyView; every other path goes straight to doLoginEnd, which checks the age
        // again.
        UserAgeRequest.getInstance(mActivity).checkAge(new DataCallBack<Integer>() {
            @Override
            public void onSuccess(Integer ageType) {
                if (ageType.intValue() == 0) {
                    if (dataMap.containsKey("identifyDialogTips") && dataMap.get("identifyDialogTips") != null) {
                        Map<String, Object> data = (Map<String, Object>) dataMap.get("identifyDialogTips");
                        data.get("linkUrl").toString();
                        String userToken = dataMap.get("userToken").toString();
                        // When the caller said real-name checking is handled elsewhere, the
                        // identity view is skipped, but the daily notification record below is
                        // still saved.
                        if (isContainRealNameAuthentication) {
                            doLoginEnd(dataMap, resMsg);
                        } else {
                            BindIdentifyView bindIdentifyView = new BindIdentifyView(mActivity, userToken, new BindIdentifyView.OnBindIdentifyListener() {
                                @Override
                                public void bindIdentifyClick(int clickType) {
                                    doLoginEnd(dataMap, resMsg);
                                }
                            });
                            mFrameLayoutSubView.removeAllViews();
                            mFrameLayoutSubView.addView(bindIdentifyView);
                        }
                        // This runs after doLoginEnd has been called or the identity view is
                        // shown, and it records the account so the identity notice is tracked per
                        // day.
                        String account = dataMap.get("account").toString();
                        UtilSharedPreferences preferences = UtilSharedPreferences.getInstance(mActivity);
                        preferences.saveDayIdentifyNotify(account);
                    } else {
                        doLoginEnd(dataMap, resMsg);
                    }
                } else {
                    // For any non-zero age type, the login finishes first and the authentication
                    // listener, if set, then gets code 250.
                    doLoginEnd(dataMap, resMsg);
                    Log.d(SdkManager.DaldaRaSdkTag, "onSuccess获取实名认证回调: " + SdkManager.defaultSDK().getOnAuthenticationListener());
                    if (SdkManager.defaultSDK().getOnAuthenticationListener() != null) {
                        Log.d(SdkManager.DaldaRaSdkTag, "onSuccess:玩家已认证 ");
                        SdkManager.defaultSDK().getOnAuthenticationListener().callBack(250, "玩家已认证");
                    }
                }
            }

            @Override
            public void onError(String err) {
                SdkManager.defaultSDK().getOnLoginListener().callBack(211, err);
                cancel();
            }

            @Override
            public void onFinish() {
            }
        });
    }


    /**
     * 账号、密码、一键注册、手机登录后会拿到账号、密码回调这个方法，用于登录完成相关操作的统一处理
     * @param dataMap
     * @param password
     */
    final void loginSuccess(final Map<String, Object> dataMap, final String password) {
        // isBindPhone defaults to false when the key is absent. Besides that, account, gameName
        // and token must be present, because toString() is called on each of them.
        boolean isBindPhone = false;
        if (dataMap.get("isBindPhone") != null) {
            isBindPhone = Boolean.parseBoolean(dataMap.get("isBindPhone").toString());
        }
        LoginData loginData = new LoginData(dataMap.get("account").toString(),
                password,
                dataMap.get("gameName").toString(),
                dataMap.get("token").toString(),
                isBindPhone
        );
        // Set before the asynchronous steps, so if the dialog is dismissed at any later point in
        // this flow, no cancel is reported.
        isLoginDialogAutoCancel = true;//标识取消不取消整个登陆流程
        // The login data is stored now and stored again in doLoginEnd, so LoginDataContainer holds
        // it even while the later prompts are on screen.
        LoginDataContainer.getInstance().initData(dataMap);

        LoginComplete.getInstance().onCompletes(mActivity, loginData, false, new LoginComplete.OnHandleCompleteListener() {
            @Override
            public void onHandleComplete(String resMsg) {
                // Without a phoneDialogTips entry the bind-phone prompt is skipped and the flow
                // goes straight to the identity check.
                if (!dataMap.containsKey("phoneDialogTips") || dataMap.get("phoneDialogTips") == null) {
                    checkBindIdentify(dataMap, resMsg);
                    return;
                }

                Map<String, Object> data = (Map<String, Object>) dataMap.get("phoneDialogTips");
                String url = data.get("linkUrl").toString();
                BindPhoneTipsView bindPhoneTipsView = new BindPhoneTipsView(mActivity, url, new BindPhoneTipsView.OnBindPhoneDialogClickListener() {
                    @Override
                    public void bindDialogClick(int clickType) {
                        switch (clickType) {
                            // Skipping the prompt continues to the identity check; choosing bind
                            // opens BindPhoneView, and any other click type does nothing and
                            // leaves the prompt showing.
                            case BindPhoneTipsView.CLICK_SKIP:
                                checkBindIdentify(dataMap, resMsg);
                                break;
                            case BindPhoneTipsView.CLICK_BIND:
                                showBindPhoneView(dataMap, resMsg);
                                break;
                            default:
                                break;

                        }
                    }
                });
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(bindPhoneTipsView);
            }
        });
    }

    /**
     * Shows the phone-binding form for the user's userToken. Both cancel and confirm go on to
     * checkBindIdentify, so binding a phone never stops the login, while other click types are
     * ignored.
     */
    final void showBindPhoneView(final Map<String, Object> dataMap, final String resMsg){
        String userToken = dataMap.get("userToken").toString();

        BindPhoneView bindPhoneView = new BindPhoneView(mActivity, userToken, new BindPhoneView.OnBindPhoneListener() {
            @Override
            public void bindPhoneClick(int clickType) {
                switch (clickType) {
                    case BindPhoneView.BIND_CANCEL:
                        checkBindIdentify(dataMap, resMsg);
                        break;
                    case BindPhoneView.BIND_CONFIRM:
                        checkBindIdentify(dataMap, resMsg);
                        break;
                    default:
                        break;
                }
            }
        });
        mFrameLayoutSubView.removeAllViews();
        mFrameLayoutSubView.addView(bindPhoneView);
    }
}
