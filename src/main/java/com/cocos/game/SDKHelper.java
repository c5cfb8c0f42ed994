/*
 * Static entry points that route every call to one shared GameSDK instance. onCreate must run
 * first: it stores the activity and creates the instance once, and until then every method fails
 * on a null reference. Game requests such as login, pay and data reports are posted to the UI
 * thread with runOnUiThread and return before they run. Lifecycle, key and result callbacks are
 * passed straight through on the caller's thread.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public class SDKHelper {
    /**
     * Both fields are static, so they outlive any single activity.
     */
    private static AppActivity appActivity;
    private static GameSDK sdk;

    public static void exitGame (final String arg0) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.exitGame(arg0);
            }
        });
    }

    public static void getLocalCurrency () {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.getLocalCurrency();
            }
        });
    }

    public static void initSDK(){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.init();
            }
        });
    }

    public static void login(){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.login();
            }
        });
    }

    public static void logout() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.logout();
            }
        });
    }

    public static void onActivityResult (int requestCode, int resultCode, final Intent data) {
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void onBackPressed () {
        sdk.onBackPressed();
    }

    public static void onConfigurationChanged (final Configuration newConfig) {
        sdk.onConfigurationChanged(newConfig);
    }

    /**
     * The instance is created only on the first call and survives activity recreation; later calls
     * swap in the new activity, so GameSDK's login and auth flags carry over while the process
     * lives.
     */
    public static void onCreate (final AppActivity activity, Bundle bundle) {
        appActivity = activity;

        if(sdk == null) {
            sdk = new GameSDK();
        }

        sdk.onCreate(activity, bundle);
    }

    public static void onDestroy () {
        sdk.onDestroy();
    }

    /**
     * Returns GameSDK's boolean unchanged.
     */
    public static boolean onKeyDown (int keyCode, final KeyEvent keyEvent) {
        return sdk.onKeyDown(keyCode, keyEvent);
    }

    public static void onLowMemory () {
        sdk.onLowMemory();
    }

    public static void onNewIntent (final Intent intent) {
        sdk.onNewIntent(intent);
    }

    public static void onPause () {
        sdk.onPause();
    }

    public static void onRequestPermissionsResult (int requestCode, final String[] permissions, final int[] grantResults) {
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onRestart () {
        sdk.onRestart();
    }

    public static void onRestoreInstanceState (final Bundle savedInstanceState) {
        sdk.onRestoreInstanceState(savedInstanceState);
    }

    public static void onResume () {
        sdk.onResume();
    }

    public static void onSaveInstanceState (final Bundle outState) {
        sdk.onSaveInstanceState(outState);
    }

    public static void onStart () {
        sdk.onStart();
    }

    public static void onStop () {
        sdk.onStop();
    }

    public static void openChannelFunction (final String arg0) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.openChannelFunction(arg0);
            }
        });
    }

    /**
     * data is final so the posted Runnable can read it when it later runs on the UI thread.
     */
    public static void pay(final String data) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.pay(data);
            }
        });
    }

    public static void sendEvent (final String json) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.sendEvent(json);
            }
        });
    }

    public static void setRealName(final String data) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.setRealName(data);
            }
        });
    }

    /**
     * Like pay, this returns at once; any parse failure is logged on the UI thread and never
     * reported back to the caller.
     */
    public static void submmitData(final String data) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.submmitData(data);
            }
        });
    }
}
