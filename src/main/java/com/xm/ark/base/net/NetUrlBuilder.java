/*
 * Concatenates the parts without adding separators: host "h/", service "s" and path "/p" give
 * "h/s/p". The property, when set, replaces only the host.
 */
package com.xm.ark.base.net;

/**
 * Builds service URLs as host + service + path. The host the code names is a setting: the
 * system property {@link #HOST_PROPERTY}, when set, replaces it (runs point it at a local
 * server).
 */
public final class NetUrlBuilder {

    public static final String HOST_PROPERTY = "xm.ark.host";

    private NetUrlBuilder() {
    }

    public static String buildUrl(String host, String service, String path) {
        return System.getProperty(HOST_PROPERTY, host) + service + path;
    }
}
