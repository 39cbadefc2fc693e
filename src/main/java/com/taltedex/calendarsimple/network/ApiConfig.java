package com.taltedex.calendarsimple.network;

import java.net.URI;

/** The app's server settings. */
public class ApiConfig {

    /**
     * The URL with its scheme, host and port replaced by the system property calendarsimple.server
     * (e.g. http://127.0.0.1:8080) when it is set; otherwise the URL unchanged.
     */
    public static String resolve(String url) {
        String server = System.getProperty("calendarsimple.server");
        if (url == null || server == null || server.length() == 0) {
            return url;
        }
        try {
            URI u = URI.create(url);
            String rest = u.getRawPath() == null ? "" : u.getRawPath();
            if (u.getRawQuery() != null) {
                rest += "?" + u.getRawQuery();
            }
            return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}
