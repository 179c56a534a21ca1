// Shared base of the local stand-in servers: an HTTP server on 127.0.0.1 at a free port, plus
// small helpers to read requests and write replies.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class StubServer
{
    private final HttpServer server;

    protected StubServer()
    {
        try
        {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange ->
        {
            try
            {
                handle(exchange);
            }
            catch (Exception e)
            {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            }
            finally
            {
                exchange.close();
            }
        });
    }

    /** Answers one request; the exchange is closed afterwards. */
    protected abstract void handle(HttpExchange exchange) throws IOException;

    protected final void begin()
    {
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    protected static byte[] readBody(HttpExchange exchange) throws IOException
    {
        return readAll(exchange.getRequestBody());
    }

    protected static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Request headers, first value of each, names lower-cased. */
    protected static Map<String, String> headersOf(HttpExchange exchange)
    {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet())
            if (!e.getValue().isEmpty())
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        return headers;
    }

    /** Decodes "a=1&b=2" (query string or form body); null or empty gives an empty map. */
    protected static Map<String, String> parseForm(String s)
    {
        Map<String, String> params = new LinkedHashMap<>();
        if (s == null || s.isEmpty())
            return params;
        for (String pair : s.split("&"))
        {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try
            {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
            catch (java.io.UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    protected static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException
    {
        reply(exchange, status, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /** A null body sends no body at all (as for 304). */
    protected static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        if (contentType != null)
            exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null)
        {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
