package com.daldara.game.sdk.autosdf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

/**
 * Creates the channel SDK that this build declares in its manifest, as the application meta-data
 * "daldara_platform_sdk" naming an IPlatformSdk class.
 */
public class AutoSdkPlugin {
    public static final String META_PLATFORM_SDK = "daldara_platform_sdk";
    private static final AutoSdkPlugin INSTANCE = new AutoSdkPlugin();

    public static AutoSdkPlugin getInstance() {
        return INSTANCE;
    }

    /**
     * @return a new instance of the declared channel SDK, or null when the build declares none
     */
    public IPlatformSdk getAutoPlatformSdk() {
        Application application = DaldaRaApplicationUtils.getApplication();
        if (application == null) {
            return null;
        }
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString(META_PLATFORM_SDK);
            if (className == null) {
                return null;
            }
            return (IPlatformSdk) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.d(SdkManager.SdkManagerTag, "渠道SDK创建失败 -> " + e);
            return null;
        }
    }
}
