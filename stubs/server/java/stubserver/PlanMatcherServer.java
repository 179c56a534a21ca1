// Stands in for the plan recommender ("plan matcher") service: answers regions, plan ids and plan
// details from a small JSON catalogue (plan-catalogue.json: countries with regions and plans).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PlanMatcherServer extends StubServer
{
    /** One request as received. */
    public static final class Request
    {
        public final String method;
        public final String path;
        /** Request headers, names lower-cased. */
        public final Map<String, String> headers;
        /** Query and body fields (JSON keys such as country_iso, region, area_code, plan_ids). */
        public final Map<String, String> params;
        /** HTTP status answered. */
        public final int status;

        Request(String method, String path, Map<String, String> headers, Map<String, String> params, int status)
        {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.params = params;
            this.status = status;
        }

        public String header(String name)
        {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    private static final String DEFAULT_CATALOGUE = "stubs/server/resources/plan-catalogue.json";
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final JsonObject catalogue;
    private volatile long lastModified;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private PlanMatcherServer(String catalogueJson)
    {
        catalogue = new JsonParser().parse(catalogueJson).getAsJsonObject();
        lastModified = catalogue.has("last_modified")
                ? ZonedDateTime.parse(catalogue.get("last_modified").getAsString(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
                : System.currentTimeMillis();
    }

    /** Serves plan-catalogue.json from the classpath root, else from stubs/server/resources/ under the working directory. */
    public static PlanMatcherServer start() throws IOException
    {
        InputStream in = PlanMatcherServer.class.getResourceAsStream("/plan-catalogue.json");
        if (in == null)
            return start(Paths.get(DEFAULT_CATALOGUE));
        try
        {
            return launch(new String(readAll(in), StandardCharsets.UTF_8));
        }
        finally
        {
            in.close();
        }
    }

    public static PlanMatcherServer start(Path catalogue) throws IOException
    {
        return launch(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
    }

    private static PlanMatcherServer launch(String catalogueJson)
    {
        PlanMatcherServer s = new PlanMatcherServer(catalogueJson);
        s.begin();
        return s;
    }

    /** Moves the catalogue's modification time (ms; kept to whole seconds as HTTP dates are). */
    public void setLastModified(long millis)
    {
        lastModified = millis / 1000L * 1000L;
    }

    /** The Last-Modified value the plans endpoint sends. */
    public String lastModifiedHeader()
    {
        return HTTP_DATE.format(Instant.ofEpochMilli(lastModified));
    }

    public List<Request> requests()
    {
        synchronized (requests)
        {
            return new ArrayList<>(requests);
        }
    }

    /** Requests to one endpoint path ("/api/v1/plans/" ...), oldest first. */
    public List<Request> requests(String path)
    {
        List<Request> list = new ArrayList<>();
        for (Request r : requests())
            if (r.path.equals(path))
                list.add(r);
        return list;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith("/"))
            path += "/";
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(readBody(exchange), StandardCharsets.UTF_8).trim();
        try
        {
            if (body.startsWith("{"))
            {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet())
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            else
                params.putAll(parseForm(body));
        }
        catch (RuntimeException e)
        {
            answer(exchange, path, params, 400, "bad request: " + e);
            return;
        }
        String countryIso = params.get("country_iso");
        JsonObject country = countryIso == null ? null : findCountry(countryIso);
        if ("/api/v1/regions/".equals(path))
        {
            if (countryIso == null)
            {
                answer(exchange, path, params, 400, "country_iso missing");
                return;
            }
            answer(exchange, path, params, 200, regions(country, params.get("area_code")).toString());
        }
        else if ("/api/v1/plans/".equals(path))
        {
            if (countryIso == null)
            {
                answer(exchange, path, params, 400, "country_iso missing");
                return;
            }
            exchange.getResponseHeaders().set("Last-Modified", lastModifiedHeader());
            if (notModified(exchange.getRequestHeaders().getFirst("If-Modified-Since")))
            {
                answer(exchange, path, params, 304, null);
                return;
            }
            JsonObject reply = new JsonObject();
            reply.add("plan_ids", planIds(country, params.get("region")));
            answer(exchange, path, params, 200, reply.toString());
        }
        else if ("/api/v1/plans/details/".equals(path))
        {
            if (params.get("plan_ids") == null)
            {
                answer(exchange, path, params, 400, "plan_ids missing");
                return;
            }
            answer(exchange, path, params, 200, details(params.get("plan_ids").split(",")).toString());
        }
        else
            answer(exchange, path, params, 404, "not found");
    }

    private void answer(HttpExchange exchange, String path, Map<String, String> params, int status, String body) throws IOException
    {
        requests.add(new Request(exchange.getRequestMethod(), path, headersOf(exchange), params, status));
        reply(exchange, status, status == 200 ? "application/json" : body == null ? null : "text/plain", body);
    }

    private boolean notModified(String ifModifiedSince)
    {
        if (ifModifiedSince == null)
            return false;
        try
        {
            return ZonedDateTime.parse(ifModifiedSince.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= lastModified;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    private JsonObject findCountry(String iso)
    {
        for (JsonElement c : catalogue.getAsJsonArray("countries"))
            if (c.getAsJsonObject().get("country_iso").getAsString().equalsIgnoreCase(iso.trim()))
                return c.getAsJsonObject();
        return null;
    }

    /** Unknown country: no regions. Default: the region owning the area code, else the country's default. */
    private static JsonObject regions(JsonObject country, String areaCode)
    {
        JsonArray list = new JsonArray();
        String defaultRegion = country == null ? "" : country.get("default_region").getAsString();
        if (country != null)
        {
            for (JsonElement r : country.getAsJsonArray("regions"))
            {
                JsonObject region = r.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("code", region.get("code"));
                item.add("name", region.get("name"));
                list.add(item);
                if (areaCode != null && region.has("area_codes"))
                    for (JsonElement code : region.getAsJsonArray("area_codes"))
                        if (code.getAsString().equals(areaCode.trim()))
                            defaultRegion = region.get("code").getAsString();
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("available_regions", list);
        reply.addProperty("default_region", defaultRegion);
        return reply;
    }

    /** Plans of the country; with a region, only those without a region list or listing it. */
    private static JsonArray planIds(JsonObject country, String region)
    {
        JsonArray ids = new JsonArray();
        if (country == null)
            return ids;
        for (JsonElement p : country.getAsJsonArray("plans"))
        {
            JsonArray regions = p.getAsJsonObject().getAsJsonArray("regions");
            boolean matches = region == null || region.isEmpty() || regions == null || regions.size() == 0;
            for (int i = 0; !matches && i < regions.size(); i++)
                matches = regions.get(i).getAsString().equals(region);
            if (matches)
                ids.add(p.getAsJsonObject().get("id"));
        }
        return ids;
    }

    /** {planId: plan} for each known id; unknown ids are left out. */
    private JsonObject details(String[] ids)
    {
        JsonObject reply = new JsonObject();
        for (String id : ids)
            for (JsonElement c : catalogue.getAsJsonArray("countries"))
                for (JsonElement p : c.getAsJsonObject().getAsJsonArray("plans"))
                    if (p.getAsJsonObject().get("id").getAsString().equals(id.trim()))
                        reply.add(id.trim(), p.getAsJsonObject().get("plan"));
        return reply;
    }
}
