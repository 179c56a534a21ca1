// Stands in for the app version service: answers the version check POSTed to /latest_version with
// the latest version and install URI this server was started with.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class VersionServer extends StubServer
{
    private final String latestVersion;
    private final String installUri;
    private volatile Map<String, String> lastRequest;
    private volatile Map<String, String> lastHeaders;
    private volatile int requestCount;

    private VersionServer(String latestVersion, String installUri)
    {
        this.latestVersion = latestVersion;
        this.installUri = installUri;
    }

    public static VersionServer start(String latestVersion, String installUri)
    {
        VersionServer s = new VersionServer(latestVersion, installUri);
        s.begin();
        return s;
    }

    /** Fields of the last accepted request (JSON keys such as mdm_version, mdm_package, guid), or null. */
    public Map<String, String> lastRequest()
    {
        return lastRequest;
    }

    /** Headers of the last accepted request, names lower-cased, or null. */
    public Map<String, String> lastHeaders()
    {
        return lastHeaders;
    }

    public int requestCount()
    {
        return requestCount;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException
    {
        if (!"/latest_version".equals(exchange.getRequestURI().getPath()))
        {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> request;
        try
        {
            request = parseRequest(new String(readBody(exchange), StandardCharsets.UTF_8).trim());
        }
        catch (RuntimeException e)
        {
            reply(exchange, 400, "text/plain", "bad request: " + e);
            return;
        }
        lastHeaders = headersOf(exchange);
        lastRequest = request;
        requestCount++;
        JsonObject answer = new JsonObject();
        answer.addProperty("latest_version_display_string", latestVersion);
        answer.addProperty("install_uri", installUri);
        reply(exchange, 200, "application/json", answer.toString());
    }

    /** The app's UpdateRequest JSON, sent either as a JSON body or as form fields. */
    private static Map<String, String> parseRequest(String body)
    {
        if (!body.startsWith("{"))
        {
            Map<String, String> form = parseForm(body);
            if (form.isEmpty())
                throw new IllegalArgumentException("empty body");
            return form;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet())
            fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        return fields;
    }
}
