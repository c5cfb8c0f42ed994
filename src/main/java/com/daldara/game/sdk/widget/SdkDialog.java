package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs, themed with one of the SDK's styles.
 */
public class SdkDialog extends Dialog {
    public SdkDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
