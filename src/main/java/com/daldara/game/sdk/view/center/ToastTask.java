/*
 * Shows a short toast, centred horizontally, when BindIdentifyView's timer fires. The timer calls
 * run on its own thread, so the toast is posted to the main looper, where Android requires toasts
 * to be shown.
 */
package com.daldara.game.sdk.view.center;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.TimerTask;

class ToastTask extends TimerTask {
    final Context context;
    final String msg;


    ToastTask(BindIdentifyView bindIdentifyView, Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }
}
