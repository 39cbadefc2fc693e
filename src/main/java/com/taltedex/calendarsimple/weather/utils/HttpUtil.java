/*
 * Synchronous GET and form POST over one shared OkHttpClient with 10-second connect, read and
 * write timeouts; the calls block, so they must run off the main thread. request and post resolve
 * the address through ApiConfig, check that it parses and build the request. They then hand it to
 * execute, which reads the whole body and closes the response.
 */
package com.taltedex.calendarsimple.weather.utils;

import com.taltedex.calendarsimple.network.ApiConfig;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP for the app's servers. Every request goes to ApiConfig.resolve(url), so the setting
 * calendarsimple.server points it at another server.
 */
public class HttpUtil {

    /**
     * One shared client lets all calls reuse the same connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /** GET of url with params added to its query; the reply body, or null when the reply is not 2xx. */
    public static String request(String url, Map<String, String> params) throws IOException {
        HttpUrl parsed = HttpUrl.parse(ApiConfig.resolve(url));
        if (parsed == null) {
            throw new IOException("bad url " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        // The empty query left by a bare ? is dropped, so the URL carries only the parameters
        // added here.
        if ("".equals(parsed.encodedQuery())) {
            // "...?" with nothing after it
            builder.encodedQuery(null);
        }
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // addQueryParameter encodes names and values, so the map holds raw text.
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return execute(new Request.Builder().url(builder.build()).build());
    }

    /** GET; the reply body, or null when the reply is not 2xx. */
    public static String doGet(String url) throws IOException {
        return request(url, null);
    }

    /** GET that reports every failure as null. */
    public static String get(String url) {
        try {
            return request(url, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Form POST of params; the reply body, or null when the reply is not 2xx. */
    public static String post(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty field, because FormBody.Builder.add rejects
                // null.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        String target = ApiConfig.resolve(url);
        // Checked up front so that a bad address fails as an IOException, as in request, and not
        // as the IllegalArgumentException that Request.Builder.url throws.
        if (HttpUrl.parse(target) == null) {
            throw new IOException("bad url " + url);
        }
        return execute(new Request.Builder().url(target).post(form.build()).build());
    }

    private static String execute(Request request) throws IOException {
        Response response = CLIENT.newCall(request).execute();
        try {
            // A non-2xx reply gives null and cannot be told apart from a missing body; the finally
            // block closes the response in every case, including when string() throws.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
