/*
 * Sends a form-encoded POST without blocking the caller and reports the outcome through a
 * four-step ResponseHandler. post builds the form and queues the request on one shared OkHttp
 * client. Every outcome, whether a bad address, a network error or an HTTP answer, goes through
 * deliver, which posts the handler calls onto the main looper. onStart alone runs on the thread
 * that called post, before any network work.
 */
package com.daldara.game.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POST client. Every callback runs on the main thread: onStart, then onSuccess for a 2xx answer or
 * onFailure (with a non-null body and error) otherwise, then onFinish.
 */
public class TwitterRestClient {
    /**
     * One client serves all calls, so connections and threads are pooled; connecting and reading
     * each give up after 15 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface ResponseHandler {
        void onStart();

        void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

        void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error);

        void onFinish();
    }

    public static void post(String url, Map<String, String> params, final ResponseHandler handler) {
        handler.onStart();
        FormBody.Builder body = new FormBody.Builder();
        // A null map sends an empty form, and entries whose value is null are dropped rather than
        // sent.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            // A malformed address makes Request.Builder.url throw, so failure is reported with
            // status 0, no headers and an empty body, and nothing is sent.
            deliver(handler, 0, new HashMap<String, String>(), new byte[0], e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, 0, new HashMap<String, String>(), new byte[0], e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, String> headers = new HashMap<>();
                // One value per header name is kept: OkHttp's header(name) gives the last value
                // when a name repeats.
                for (String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }
                byte[] bytes = response.body().bytes();
                response.close();
                // A status from 200 to 299 gives a null error and so onSuccess; any other, say
                // 404, reaches onFailure with an IOException reading "HTTP 404".
                deliver(handler, response.code(), headers, bytes,
                        response.isSuccessful() ? null : new IOException("HTTP " + response.code()));
            }
        });
    }

    private static void deliver(final ResponseHandler handler, final int statusCode, final Map<String, String> headers,
                                final byte[] body, final Throwable error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error == null) {
                        handler.onSuccess(statusCode, headers, body);
                    } else {
                        handler.onFailure(statusCode, headers, body, error);
                    }
                } finally {
                    // Being in finally, onFinish still follows when onSuccess or onFailure throws.
                    handler.onFinish();
                }
            }
        });
    }
}
