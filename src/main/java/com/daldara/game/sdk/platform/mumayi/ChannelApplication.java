/*
 * Runs the shared DaldaRaApplicationUtils startup for the app process, then logs that this
 * channel's Application has started.
 */
package com.daldara.game.sdk.platform.mumayi;

import android.app.Application;
import android.util.Log;

import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

public class ChannelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DaldaRaApplicationUtils.onCreate(this);
        Log.i(MmySdkImpl.TAG,"木蚂蚁游戏的application");
    }
}
