package com.velnovel.android.da.service.engine.common.constants;

import com.velnovel.android.da.common.utilities.StringUtil;

/**
 * Protocols, hosts and paths of the servers the engine talks to.
 * <p>
 * Every request goes through {@link #resolve(String)}, so any server can be pointed elsewhere
 * (a local stand-in in tests, for example) without touching the given defaults: set the system
 * property {@code "da.server." + host} to a base address such as "http://127.0.0.1:8080/" and each
 * request to that host goes to the base address instead, keeping its path and query.
 */
public final class ServerConfig
{
    public static final String secureProtocol = "https";

    /** Protocol of the report receiver; reports use port 443 when it equals secureProtocol. */
    public static final String mdmSecureProtocol = "https";

    public static final String plainProtocol = "http";

    /** Path of the check-in and usage report receiver. */
    public static final String mdmXmlPostPath = "mdm/report";

    /** Host and path GETted to tell a captive-portal (public) Wi-Fi network from a private one. */
    public static final String invalidUrlTestPath = "wifi-test.vendor.example/invalid_url_for_testing_public_wifi_access_points";

    /** Body the probe answers on a network that reaches the server directly (not public). */
    public static final String apiKeyHash = "d41f9c2a7b6e4e0c9a3f5b8d1c2e7f60";

    /** Base address of the plan matcher server. */
    public static final String planMatcherServerUrl = "https://angelfish.vendor.example:443/";

    /** Base address of the shared-plan group server. */
    public static final String sharedPlanServerUrl = "https://narwhal.vendor.example:443/";

    /** Prefix of the system properties that point a server host elsewhere. */
    public static final String overridePropertyPrefix = "da.server.";

    private ServerConfig()
    {
    }

    /**
     * Returns url with its scheme, host and port replaced by the base address set for its host,
     * or url itself when none is set. Example: with "da.server.reports.example" set to
     * "http://127.0.0.1:8080/", "https://reports.example:443/mdm/report" becomes
     * "http://127.0.0.1:8080/mdm/report".
     */
    public static String resolve(String url)
    {
        if (url == null)
            return null;
        int hostStart = url.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = url.indexOf('/', hostStart);
        if (pathStart < 0)
            pathStart = url.length();
        String authority = url.substring(hostStart, pathStart);
        int portStart = authority.indexOf(':');
        String host = portStart < 0 ? authority : authority.substring(0, portStart);
        String base = System.getProperty(overridePropertyPrefix + host);
        if (StringUtil.isEmpty(base))
            return url;
        String path = pathStart < url.length() ? url.substring(pathStart + 1) : "";
        return base.endsWith("/") ? base + path : base + '/' + path;
    }
}
