/*
 * Builds a notice view from the ll_xiaomi_notify layout and wires its close icon so that a tap
 * dismisses the given dialog and then closes the given InitView. The layout is inflated once, in
 * the constructor, so getMainView returns the same view on every call.
 */
package com.daldara.game.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.widget.SdkDialog;

public class XiaomiNotifyView {
    private Context context;
    private View convertMainView;
    private ImageView imgClose;

    /**
     * Package-private, unlike the other fields, and read by XiaomiNotifyCloseListener.
     */
    SdkDialog dialog;
    InitView initView;

    public XiaomiNotifyView(Context context, SdkDialog dialog, InitView initView) {
        this.context = context;
        this.dialog = dialog;
        this.initView = initView;
        init();
    }

    private void init() {
        convertMainView = View.inflate(context, UtilResources.getLayoutId("ll_xiaomi_notify"), null);

        imgClose = (ImageView) convertMainView.findViewById(UtilResources.getId("ll_notify_close"));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                initView.close();
            }
        });
    }

    public View getMainView() {
        return convertMainView;
    }
}
