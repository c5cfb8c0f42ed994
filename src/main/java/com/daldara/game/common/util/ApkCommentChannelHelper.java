package com.daldara.game.common.util;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Reads the channel that a packaging step writes into the APK's zip comment.
 */
public class ApkCommentChannelHelper {

    /**
     * @return the trimmed zip comment of this app's APK, or "" when there is none
     */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
