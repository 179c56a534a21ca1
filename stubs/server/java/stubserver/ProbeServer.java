// Stands in for the captive-portal probe target the network monitor GETs on each Wi-Fi network:
// a private network returns the expected key hash as the body; a public one (setPublic(true))
// behaves like a captive portal and redirects to a login page.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class ProbeServer extends StubServer
{
    private static final String PORTAL_PATH = "/portal-login";

    private final String expectedBody;
    private volatile boolean isPublic;
    private volatile int probeCount;
    private volatile String lastPath;

    private ProbeServer(String expectedBody)
    {
        this.expectedBody = expectedBody;
    }

    /** expectedBody: the value the app compares the probe body with (its api key hash). */
    public static ProbeServer start(String expectedBody)
    {
        ProbeServer s = new ProbeServer(expectedBody);
        s.begin();
        return s;
    }

    public void setPublic(boolean isPublic)
    {
        this.isPublic = isPublic;
    }

    /** Probes received (login-page fetches after a redirect are not counted). */
    public int probeCount()
    {
        return probeCount;
    }

    /** Path of the last probe, or null. */
    public String lastPath()
    {
        return lastPath;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String portalPage = "<html><body><form action=\"" + PORTAL_PATH + "\">Sign in to use this network</form></body></html>";
        if (PORTAL_PATH.equals(path))
        {
            reply(exchange, 200, "text/html", portalPage);
            return;
        }
        probeCount++;
        lastPath = path;
        if (isPublic)
        {
            exchange.getResponseHeaders().set("Location", baseUrl() + PORTAL_PATH.substring(1));
            reply(exchange, 302, "text/html", portalPage);
        }
        else
            reply(exchange, 200, "text/plain", expectedBody);
    }
}
