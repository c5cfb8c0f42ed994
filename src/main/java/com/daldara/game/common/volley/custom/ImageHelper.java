/*
 * Each with() call makes a fresh builder whose load, placeholder and error calls set its fields
 * before into or download starts the work. The cache key is the MD5 of the address, a file under
 * the app cache's images folder. fetch makes one request on a shared OkHttp client. Its callback
 * runs off the main thread, writes the cache file there, and posts each change to a view back to
 * the main looper.
 */
package com.daldara.game.common.volley.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.daldara.game.common.util.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a picture into an ImageView through a disk cache: a cached copy shows at once, otherwise the
 * placeholder shows until the download lands. download() only fills the cache, for a later into().
 */
public class ImageHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private String mUrl;
    /**
     * Resource ids; 0, the default, means no placeholder or error image is set.
     */
    private int mPlaceholder, mError;

    private ImageHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ImageHelper with(Context context) {
        return new ImageHelper(context);
    }

    public ImageHelper load(String url) {
        mUrl = url;
        return this;
    }

    public ImageHelper placeholder(int resId) {
        mPlaceholder = resId;
        return this;
    }

    public ImageHelper error(int resId) {
        mError = resId;
        return this;
    }

    public void into(final ImageView view) {
        if (mPlaceholder > 0) {
            view.setImageResource(mPlaceholder);
        }
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // decodeFile gives null both when the file is absent and when it cannot be decoded, and
        // either case falls through to a download.
        Bitmap cached = BitmapFactory.decodeFile(cacheFile().getPath());
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        fetch(view);
    }

    public void download() {
        // An existing cache file skips the request; download passes no view, so neither a result
        // nor a failure changes any view.
        if (!TextUtils.isEmpty(mUrl) && !cacheFile().exists()) {
            fetch(null);
        }
    }

    private File cacheFile() {
        File dir = new File(mContext.getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, Md5.MD5(mUrl));
    }

    private void fetch(final ImageView view) {
        Request request;
        try {
            request = new Request.Builder().url(mUrl).build();
        } catch (IllegalArgumentException e) {
            showError(view);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError(view);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                response.close();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // A non-2xx answer, or bytes that are not an image, shows the error image, and
                // nothing is cached.
                if (!response.isSuccessful() || bitmap == null) {
                    showError(view);
                    return;
                }
                File file = cacheFile();
                // Bytes go to a .part file first and are renamed into place afterwards, so into()
                // does not decode a half-written cache file.
                File part = new File(file.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(bytes);
                }
                part.renameTo(file);
                if (view != null) {
                    // Views may only be touched on the main thread, hence the post.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private void showError(final ImageView view) {
        // With no view, or no error image set, there is nothing to show.
        if (view == null || mError <= 0) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                view.setImageResource(mError);
            }
        });
    }
}
