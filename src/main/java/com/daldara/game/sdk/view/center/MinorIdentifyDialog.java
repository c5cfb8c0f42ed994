/*
 * Builds a notice dialog in the constructor that neither the back key nor an outside tap can
 * dismiss. Its single button ends the process with System.exit(0), so closing the dialog means
 * quitting the app.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.widget.SdkDialog;

public class MinorIdentifyDialog extends SdkDialog {
    private Activity mActivity;
    private View mMainRootView;
    private MinorIdentifyDialog userAgreementDialog;
    private Button agreeBtn;

    public MinorIdentifyDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        this.mActivity = activity;
        initViews();
    }

    public void initViews() {
        mMainRootView = View.inflate(mActivity, UtilResources.getLayoutId("br_minor_identify"), null);
        setContentView(mMainRootView);
        agreeBtn = (Button) findViewById(UtilResources.getId("btn_confirm"));
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exits the whole process rather than dismissing, since the dialog offers no other
                // way out.
                System.exit(0);
            }
        });

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

    }
}
