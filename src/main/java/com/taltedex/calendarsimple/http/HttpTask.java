/*
 * Runs one form-encoded POST per execute call. An optional progress dialog is shown on the calling
 * thread, a new thread runs post on the URL that ApiConfig.resolve gives, and a Handler on the
 * main looper brings the result back. On the main thread the dialog is dismissed first, then
 * onResult and onFinish are called in that order. A failed request reaches onResult as null rather
 * than as an exception.
 */
package com.taltedex.calendarsimple.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltedex.calendarsimple.network.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs url-encoded parameters on a background thread and hands the reply body (null when the
 * request fails) to the callback on the main thread, then calls onFinish. The URL's server is
 * replaced as network.ApiConfig says.
 */
public class HttpTask {

    public interface Callback {
        /**
         * s is the reply body, or null on any failure.
         */
        void onResult(String s);

        void onFinish();
    }

    private final Context context;

    private final boolean showProgress;

    private final Callback callback;

    public HttpTask(Context context, boolean showProgress, Callback callback) {
        this.context = context;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    public void execute(final String url, final String params) {
        final ProgressDialog dialog;
        // The dialog is shown only for an Activity context, since a dialog needs an Activity
        // window; any other context runs without one.
        if (showProgress && context instanceof Activity) {
            dialog = ProgressDialog.show(context, null, "加载中...");
        } else {
            dialog = null;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = post(ApiConfig.resolve(url), params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses only a dialog that is still on screen.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onResult(result);
                            callback.onFinish();
                        }
                    }
                });
            }
        }).start();
    }

    /** The reply body of a POST, or null when it fails or answers other than 200. */
    static String post(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds, which ends in the catch and a
            // null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // A null params sends an empty body.
            out.write((params == null ? "" : params).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            // The bytes are collected whole and decoded once, so a UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 answer.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
