/*
 * Renders a view into a bitmap and writes it through the activity's ContentResolver as a new
 * media-store image, then tells the player with a toast. The class holds only the activity, whose
 * UI thread and content resolver both steps use. The file name carries the current time in
 * milliseconds, so each call adds a picture and replaces none.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.daldara.game.sdk.SdkManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves what a view shows as a PNG picture in the photo album (the media store's images), so the
 * player keeps the account card.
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
                // A view not yet laid out has width or height 0, and createBitmap throws for
                // those, so nothing is saved and no message is shown.
                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "account_" + System.currentTimeMillis() + ".png");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                ContentResolver resolver = mActivity.getContentResolver();
                try {
                    // insert returns null when the store declines the entry. Throwing IOException
                    // sends that case to the same log branch as a write failure.
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        throw new IOException("the media store refused the picture");
                    }
                    // try-with-resources closes the stream even if compress fails, and the toast
                    // comes only after a finished write.
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        // PNG is lossless, so the quality argument 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    Utils.getInstance().toast(mActivity, "账号信息已截图保存到相册");
                } catch (IOException | SecurityException e) {
                    Log.d(SdkManager.DaldaRaSdkTag, "保存截图失败 -> " + e.getMessage());
                }
            }
        });
    }
}
