/*
 * Resolves names through one stored application context, so initResourcesContext must run before
 * any lookup. Before it, or after destroy, the context is null and a lookup throws
 * NullPointerException.
 */
package com.daldara.game.common.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name, so the SDK does not depend on the host app's R class.
 */
public class UtilResources {
    private static Context sContext;

    public static void initResourcesContext(Context context) {
        // The application context is kept rather than the caller's, so this static field holds no
        // activity alive.
        sContext = context.getApplicationContext();
    }

    public static void destroy() {
        sContext = null;
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    private static int getIdentifier(String name, String type) {
        // Android's getIdentifier answers 0 when no resource of that name and type exists.
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }
}
