/*
 * Holds the configuration endpoint and rewrites URLs against an override read from the system
 * property on every call. resolve keeps everything after the authority (path, query and fragment)
 * and replaces what precedes it with the override, minus any trailing slashes. The URL is returned
 * unchanged when the property is unset or empty, the URL is null, it has no scheme or authority,
 * or parsing throws.
 */
package com.taltedex.calendarsimple.network;

import java.net.URI;

import okhttp3.MediaType;

/**
 * The app's configuration endpoint and the server setting every network helper goes through.
 * When the system property calendarsimple.server is set (for example http://127.0.0.1:8080), it
 * takes the place of the scheme, host and port of each URL the app requests; unset, the URL
 * stands.
 */
public class ApiConfig {

    public static final String SERVER_PROPERTY = "calendarsimple.server";

    /** The configuration request is a form post. */
    public static final MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static final String CONFIG_URL = "http://api.calendar.example/calendar/config";

    /** The configuration endpoint (holiday data times, ...). */
    public static String url() {
        return resolve(CONFIG_URL);
    }

    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        try {
            URI u = new URI(url);
            if (u.getScheme() == null || u.getRawAuthority() == null) {
                return url;
            }
            // The rest starts just after the first place the authority text appears. For example,
            // an override ending in "/" loses the slash and then gets /calendar/config appended.
            String rest = url.substring(url.indexOf(u.getRawAuthority()) + u.getRawAuthority().length());
            while (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            return server + rest;
        } catch (Exception e) {
            return url;
        }
    }
}
