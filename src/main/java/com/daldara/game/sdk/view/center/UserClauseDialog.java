/*
 * Builds a dialog in the login style whose web view loads the user-agreement URL held by
 * InitDataContainer. The dialog is sized to a fixed width and to its content's height, and a close
 * icon dismisses it.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.widget.SdkDialog;

/**
 * Shows the user agreement page that the server's init names.
 */
public class UserClauseDialog extends SdkDialog {

    public UserClauseDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        // The content must be set before the window is resized and before the findViewById calls,
        // which search this layout.
        setContentView(UtilResources.getLayoutId("br_user_clause"));
        // as wide as the login dialog it opens from
        getWindow().setLayout(UtilDPI.getInt(activity, 400), WindowManager.LayoutParams.WRAP_CONTENT);
        ((WebView) findViewById(UtilResources.getId("wv_clause"))).loadUrl(InitDataContainer.getInstance().getUserClauseUrl());
        // Tapping the close icon only dismisses the dialog; nothing is saved or reported.
        findViewById(UtilResources.getId("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
