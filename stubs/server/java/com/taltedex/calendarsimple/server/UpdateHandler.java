/*
 * Answers the update check, the APK download and the feedback form from local data alone, reading
 * the latest version from the properties file on each request. The APK it serves is a zip holding
 * only a plain-text AndroidManifest.xml. A package built by the Android tools holds a compiled
 * binary manifest, code and a signature, so this file can be downloaded but Android cannot install
 * it.
 */
package com.taltedex.calendarsimple.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The update server: /app/AppUpdate compares the app's currentversion with the latest version in
 * data/app-update.properties and, when that one is newer, answers with its description and the
 * address of its APK; /app/apk/<name>-<versionCode>.apk serves that APK (a package built on
 * request for the version asked for); /app/FeedBack stores the user's feedback text.
 */
public class UpdateHandler implements HttpHandler {

    private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The feedback received so far, in order. */
    public static List<Map<String, String>> feedback() {
        return FEEDBACK;
    }

    static Properties latest() throws IOException {
        Properties p = new Properties();
        File file = new File("stubs/server/data/app-update.properties");
        try (InputStream in = new FileInputStream(file)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/app/AppUpdate")) {
            appUpdate(ex);
        } else if (path.startsWith("/app/apk/")) {
            apk(ex, path.substring("/app/apk/".length()));
        } else if (path.startsWith("/app/FeedBack")) {
            feedback(ex);
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void appUpdate(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex);
        Properties latest = latest();
        int latestCode = Integer.parseInt(latest.getProperty("versionCode").trim());
        int current;
        try {
            current = Integer.parseInt(params.get("currentversion").trim());
        } catch (RuntimeException e) {
            StubServer.send(ex, 400, "text/plain", "currentversion".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String apkName = params.containsKey("apkname") ? params.get("apkname") : "app";
        StringBuilder json = new StringBuilder("{");
        if (current < latestCode) {
            String host = ex.getRequestHeaders().getFirst("Host");
            json.append("\"isUpdate\":1")
                    .append(",\"version\":").append(quote(latest.getProperty("versionName")))
                    .append(",\"versionCode\":").append(latestCode)
                    .append(",\"updatedesc\":").append(quote(latest.getProperty("updatedesc")))
                    .append(",\"updaterate\":").append(latest.getProperty("updaterate", "0").trim())
                    .append(",\"updatetimes\":").append(latest.getProperty("updatetimes", "1").trim())
                    .append(",\"apkUrl\":").append(quote("http://" + host + "/app/apk/" + apkName + "-" + latestCode + ".apk"));
        } else {
            json.append("\"isUpdate\":0,\"versionCode\":").append(latestCode);
        }
        StubServer.json(ex, json.append("}").toString());
    }

    private void apk(HttpExchange ex, String file) throws IOException {
        int dash = file.lastIndexOf('-');
        if (dash <= 0 || !file.endsWith(".apk")) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String versionCode = file.substring(dash + 1, file.length() - 4);
        if (!versionCode.equals(latest().getProperty("versionCode").trim())) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + file.substring(0, dash) + "\" android:versionCode=\""
                    + versionCode + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        StubServer.send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
    }

    private void feedback(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex);
        String content = params.get("content");
        if (content == null || content.trim().isEmpty()) {
            StubServer.json(ex, "{\"code\":1,\"msg\":\"empty\"}");
            return;
        }
        FEEDBACK.add(params);
        StubServer.json(ex, "{\"code\":0,\"id\":" + FEEDBACK.size() + "}");
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c == '\n') {
                b.append("\\n");
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
