/*
 * Converts density-independent sizes to pixels and reads the screen size, all from the context's
 * current display metrics.
 */
package com.daldara.game.common.util;

import android.content.Context;

public class UtilDPI {

    /**
     * @return dp in pixels for this screen's density
     */
    public static int getInt(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, giving 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
