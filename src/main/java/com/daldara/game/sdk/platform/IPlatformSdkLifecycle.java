/*
 * Callbacks that mirror the Activity lifecycle methods, each taking the activity. An IPlatformSdk
 * returns one from getLifecycle so the channel SDK can follow the game activity.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * The game activity's lifecycle, forwarded to a channel SDK.
 */
public interface IPlatformSdkLifecycle {
    void onCreate(Activity activity, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onBackPressed(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The arrays are the ones Activity receives, with each permission matched to its result by
     * index.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
