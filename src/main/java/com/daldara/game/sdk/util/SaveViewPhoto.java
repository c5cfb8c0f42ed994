package com.daldara.game.sdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.daldara.game.sdk.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what a view shows as a PNG picture in the app's pictures folder, so the player keeps the
 * account card.
 */
public class SaveViewPhoto {
    private final Activity mActivity;

    public SaveViewPhoto(Activity activity) {
        mActivity = activity;
    }

    /**
     * May be called from any thread; the view is drawn on the main thread.
     */
    public void SaveBitmapFromView(final View view) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "account_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    Utils.getInstance().toast(mActivity, "账号信息已截图保存到相册");
                } catch (IOException e) {
                    Log.d(SdkManager.DaldaRaSdkTag, "保存截图失败 -> " + e.getMessage());
                }
            }
        });
    }
}
