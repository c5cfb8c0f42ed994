/*
 * Runs the SDK start-up screen and its server checks. The constructor inflates a splash view from
 * the splash URLs cached by the last init, checks the app settings, then posts the channel code to
 * the init endpoint. On a good reply it stores the login and floating lock statuses and the new
 * splash URLs, and saves the parsed result. If a platform SDK is present, it then asks the migrate
 * endpoint about that platform; otherwise it closes. The migrate reply either shows a
 * channel-close notice or closes and notifies the init-state listener. The close step waits 2
 * seconds before it dismisses the dialog.
 */
package com.daldara.game.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.common.volley.custom.ImageHelper;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.JsonDataParser;
import com.daldara.game.sdk.data.bean.UserInitRes;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UtilSharedPreferences;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.ChannelCloseNoticeDialog;
import com.daldara.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化
 */

public class InitView {
    /**
     * Built once in init() and handed out by getMainView(); the caller decides where it is shown,
     * usually inside mSdkDialog, which close() dismisses.
     */
    private View mConvertMainView;
    private WindowManager.LayoutParams mLayoutParams;
    String TAG = "InitView";
    private boolean isXiaoMiOS = false;
    /**
     * Set to true on each failure path of the init request and never reset, so a later success on
     * the same instance still reads as failed.
     */
    boolean isInitFail = false;
    /**
     * Holds the last isMigrate value from the migrate check; it stays true until that reply is
     * parsed.
     */
    boolean channelLoginState=true;
    /**
     * The sdkPlatform value taken from the fetched request parameters; if it is absent it is null
     * and the "jianguo" comparisons are simply false.
     */
    String channel;
    Activity mActivity;
    SdkDialog mSdkDialog;
    DaldaRaSdkSetting daldaraSdkSetting;
    IPlatformSdk mPlatformSdk;
    PlatformInit.OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;
    BoRanInitStateListener mBoRanInitStateListener;
    /**
     * Order matters: init() builds the view before getData() starts the request, so getMainView()
     * has a view as soon as the object exists, while the network callbacks arrive later.
     */
    public InitView(Activity mActivity, SdkDialog mSdkDialog, DaldaRaSdkSetting daldaraSdkSetting,PlatformInit.OnLiuLianInitCompleteListener onLiuLianInitCompleteListener,IPlatformSdk mPlatformSdk,BoRanInitStateListener boRanInitStateListener) {
        this.mOnLiuLianInitCompleteListener=onLiuLianInitCompleteListener;
        this.mActivity = mActivity;
        this.mSdkDialog = mSdkDialog;
        this.daldaraSdkSetting=daldaraSdkSetting;
        this.mPlatformSdk=mPlatformSdk;
        mBoRanInitStateListener=boRanInitStateListener;
        init();

        getData();
    }

    private void getData() {
        // Each of the three setting checks reports code 103 with its own message, so several can
        // fire at once; none of them returns, so the init request below is sent either way.
        if(Utils.getInstance().isEntity(SdkManager.defaultSDK().getBoRanSdkSetting().getAppid())){
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "APPID未设置！");
        }
        if(Utils.getInstance().isEntity(SdkManager.defaultSDK().getBoRanSdkSetting().getAppkey())){
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "APPKEY未设置！");
        }
        if(Utils.getInstance().isEntity(SdkManager.getChannel())){
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "CHANNEL未设置！");
        }
        // The init request is started from the activity's UI thread; Activity.runOnUiThread runs
        // it at once when already on that thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getGameChannelStatus();
            }
        });
    }

    /**
     * The splash picture URL is the one cached by the previous successful init for this
     * orientation. When none is cached, the placeholder is shown: the image set in
     * DaldaRaSdkSetting if its id is above 0, else the bundled portrait or landscape logo.
     */
    private void init() {
        mConvertMainView = View.inflate(mActivity, UtilResources.getLayoutId("ll_init_view"), null);
        ImageView bg = (ImageView) mConvertMainView.findViewById(UtilResources.getId("ll_init_bg"));
        String url;
        int normal;
        // Any orientation other than portrait, including undefined, uses the landscape URL and
        // placeholder.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            url = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(true);
            normal = daldaraSdkSetting.getSplashImgV() > 0 ? daldaraSdkSetting.getSplashImgV() : UtilResources.getDrawableId("ll_init_logo_p");
        } else {
            url = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(false);
            normal = daldaraSdkSetting.getSplashImgH() > 0 ? daldaraSdkSetting.getSplashImgH() : UtilResources.getDrawableId("ll_init_logo_h");
        }
        ImageHelper.with(mActivity).load(url).placeholder(normal).into(bg);

    }

    public View getMainView() {
        return mConvertMainView;
    }

    final void getGameChannelStatus() {

        Log.d(SdkManager.DaldaRaSdkTag, "调用方法 ->sdk初始化 getGameChannelStatus()");

        // Only the channel code is set here; NewFetchSdkUrlParams builds the full parameter map,
        // and channel is read back from that map's sdkPlatform entry.
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelCode", SdkManager.getChannel());
        Map<String, String> parms = new NewFetchSdkUrlParams(mActivity).fetchParams(params);
        channel=parms.get("sdkPlatform");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/init"), parms,
                new SdkAsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] bytes, Throwable throwable) {
                        // The reason text is appended only when a Throwable is present, so the
                        // toast can show just the status code.
                        String msg = "";
                        if (throwable != null) {
                            msg = " _ " + throwable.getMessage();
                        }
                        Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(1) = " + statusCode + msg, Toast.LENGTH_LONG).show();
                        Log.d(SdkManager.DaldaRaSdkTag, "sdk初始化失败" + " -> " + (throwable != null ? throwable.getMessage() : null));
                        isInitFail = true;
                        SdkManager.defaultSDK().getOnInitListener().callBack(103, "游戏SDK初始化失败");

                    }

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        String data = responseBody != null ? new String(responseBody) : "";
                        Log.i(SdkManager.DaldaRaSdkTag, "初始化onSuccess "+data );

                        // This path only shows a toast; unlike the others, it sends no 103
                        // callback to the init listener.
                        if (SdkManager.defaultSDK().getBoRanSdkSetting() == null) {
                            isInitFail = true;
                            Toast.makeText(mActivity, "游戏SDK初始化失败 DaldaraSdkSetting is null", Toast.LENGTH_LONG).show();
                            return;
                        }
                        data = "";
                        if (responseBody != null) {
                            data = new String(responseBody);
                            Log.d(SdkManager.DaldaRaSdkTag, "sdk初始化JSON结果" + " -> " + data);

                        } else {
                            Log.d(SdkManager.DaldaRaSdkTag, "INIT返回数据为空");
                        }

                        // Only status 200 is parsed; any other code that reaches onSuccess takes
                        // the failure branch at the end with a 103 callback.
                        if (statusCode == 200) {
                            UserInitRes userInitRes = JsonDataParser.userInitInfoParser(data);
                            Log.d(SdkManager.DaldaRaSdkTag, "InitView："  + userInitRes);
                            if (userInitRes == null) {
                                isInitFail = true;
                                Toast.makeText(mActivity, "游戏SDK初始化失败失败 userInitRes is null", Toast.LENGTH_LONG).show();
                                SdkManager.defaultSDK().getOnInitListener().callBack(103, "userInitRes is null");
                                return;
                            }

                            // The server can reply 200 with a failure flag; its own message is
                            // passed on as the 103 text.
                            if (!userInitRes.isSuccess()) {
                                isInitFail = true;
                                Toast.makeText(mActivity, "游戏SDK初始化失败失败 isSuccess = false", Toast.LENGTH_LONG).show();
                                SdkManager.defaultSDK().getOnInitListener().callBack(103, userInitRes.getMsg());
                                return;
                            }

                            // A lock status is 2 when the server mode is 2 or the channel is
                            // "jianguo", and 1 otherwise. For example, loginMode 1 on channel
                            // "jianguo" still gives 2, and loginMode 1 on another channel gives 1.
                            if ( userInitRes.getLoginMode()==2 || "jianguo".equals(channel)) {
                                SdkManager.defaultSDK().getBoRanSdkSetting().setLockLoginChannelStatus(2);
                            } else {
                                SdkManager.defaultSDK().getBoRanSdkSetting().setLockLoginChannelStatus(1);
                            }
                            if (userInitRes.getFloatingMode()==2 || "jianguo".equals(channel)) {
                                SdkManager.defaultSDK().getBoRanSdkSetting().setLockFloatingCannelStatus(2);
                            } else {
                                SdkManager.defaultSDK().getBoRanSdkSetting().setLockFloatingCannelStatus(1);
                            }

                            // The splash URLs are saved for the next start, because init() reads
                            // them before this request runs. An empty URL is stored as "" so the
                            // next start falls back to the placeholder image, and a non-empty one
                            // is downloaded now so it is ready then.
                            String url = userInitRes.getSplash_p();
                            if (!TextUtils.isEmpty(url)) {
                                UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(true, url);
                                ImageHelper.with(mActivity).load(url).download();
                            } else {
                                UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(true, "");
                            }

                            String url2 = userInitRes.getSplash_h();
                            if (!TextUtils.isEmpty(url2)) {
                                UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(false, url2);
                                ImageHelper.with(mActivity).load(url2).download();
                            } else {
                                UtilSharedPreferences.getInstance(mActivity).setSplashPicUrl(false, "");
                            }

                            //存userInitRes数据
                            InitDataContainer.getInstance().initData(userInitRes);
                            // With a platform SDK, the end of start-up waits for the migrate
                            // check, which passes on the server login mode. Without one, close()
                            // is called directly and later sends the 101 success callback.
                            if (mPlatformSdk!=null){
                            checkChannelState(mActivity, daldaraSdkSetting, mPlatformSdk.getPlatformName(mActivity),userInitRes.getLoginMode());
                            }else{
                                close();
                            }

                        } else {
                            isInitFail = true;
                            Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(2) = " + statusCode, Toast.LENGTH_LONG).show();
                            SdkManager.defaultSDK().getOnInitListener().callBack(103,
                                    "游戏SDKSDK初始化失败");
                        }
                    }
                });


    }


    /**
     * Everything runs after a 2000 ms delay on a Handler bound to the calling thread's Looper. The
     * dialog is dismissed only if the activity is not finishing and the dialog is still showing.
     * The 101 callback is sent here only when mPlatformSdk is null.
     */
    public void close() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing()) {
                    if (mSdkDialog.isShowing()) {
                        mSdkDialog.dismiss();
                    }
                }
                if (mOnLiuLianInitCompleteListener!=null){

                    mOnLiuLianInitCompleteListener.onLiuLianInitComplete();
                    Log.i("第二", "run: ");
                }
                if (mPlatformSdk==null){
                    SdkManager.defaultSDK().getOnInitListener().callBack(101, "游戏SDK初始化成功");
                }

            }
        }, 2000);
    }

    public boolean isInitFail() {
        return isInitFail;
    }

     /**
      * Posts platform=1, the platform code and the appid from sdkSetting, using a handler built
      * with mActivity that takes a progress bar. Every outcome except the notice dialog ends in
      * close() followed by onBoRanInitState().
      */
     final void checkChannelState(final Activity activity, DaldaRaSdkSetting sdkSetting, String platformCode, final int mLoginMode) {
         Log.d(TAG, "调用方法 -> checkChannelState()");

        Map<String, String> params = new HashMap<>();
        params.put("platform",1+"");
        params.put("platformCode",platformCode);
        params.put("gameAppid",sdkSetting.getAppid());
        Utils.ergodicMap(params,"查查查");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/ismigrate"), params, new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                    String data = new String(responseBody);
                Log.i(TAG, "切盛世查询："+data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The value is not kept; the call only makes a missing or non-integer code
                    // throw, which sends the reply to the catch path.
                    jsonObject.getInt("code");
                    boolean isMigrate = jsonObject.getBoolean("isMigrate");
                    channelLoginState=isMigrate;
                    // The notice is shown only when isMigrate is true and loginMode is 1. For
                    // example, isMigrate true with loginMode 2 takes the else branch and closes as
                    // usual.
                    if (channelLoginState &&mLoginMode==1 ){
                        Log.i(TAG, "开始弹窗");
                        final ChannelCloseNoticeDialog channelCloseNoticeDialog=new ChannelCloseNoticeDialog(mActivity);
                        // Every key event is consumed. A back-key press (ACTION_DOWN) is passed to
                        // the notice's own onKeyDown, so the dialog's default back handling never
                        // runs.
                        channelCloseNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK){
                                    if( keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                                        Log.i("点击了返回键", "onKey: ");
                                        channelCloseNoticeDialog.onKeyDown(keyCode,keyEvent);
                                        return  true;
                                    }
                                }
                                return true;
                            }
                        });
                        // In this branch close() is not called, so mSdkDialog stays as it is and
                        // onBoRanInitState() is not sent. The toggle callback fires before the
                        // notice is shown.
                        mOnLiuLianInitCompleteListener.onCheckToggleShengshi(true);
                        channelCloseNoticeDialog.show();
                    }else{
                        close();
                        mBoRanInitStateListener.onBoRanInitState();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is handled the same way as isMigrate false.
                    close();
                    mBoRanInitStateListener.onBoRanInitState();
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // A failed migrate request also ends start-up normally, after the superclass has
                // handled the failure.
                close();
                mBoRanInitStateListener.onBoRanInitState();
            }
        });
    }


    /**
     * Called right after close() is scheduled, so it runs before the delayed dismissal and the
     * completion callback that close() performs.
     */
    public interface BoRanInitStateListener{
        void onBoRanInitState();
    }
}
