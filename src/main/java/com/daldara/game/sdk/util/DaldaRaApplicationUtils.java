package com.daldara.game.sdk.util;

import android.app.Application;

/**
 * Keeps the host application, which the SDK needs before any activity hands it a context.
 */
public class DaldaRaApplicationUtils {
    private static Application sApplication;

    public static void onCreate(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
