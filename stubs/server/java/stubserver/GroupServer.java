// Stands in for the shared-plan group server at /group: groups owned by the device whose admin
// password created them, PINs that expire, users with their devices, device quotas and each
// device's last update. POST creates a group (no group_id), changes its PIN (pin_operation) or
// joins it (group_id and group_pin with the user and device); GET returns a group by group_id or
// group_pin ("{}" when last_modified is still current); PUT updates the plan config and quotas;
// DELETE removes one device (device_id) or the whole group. POST and PUT carry JSON bodies, GET
// and DELETE query strings. Unknown group or PIN 404, expired PIN 410, wrong admin password 403.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public final class GroupServer extends StubServer
{
    private static final class Device
    {
        String name;
        long quota;
        long lastUpdate;
    }

    private static final class User
    {
        String id;
        String name;
        final Map<String, Device> devices = new LinkedHashMap<>();
    }

    private static final class Group
    {
        String id;
        String adminPassword;
        String pin;
        long pinExpiry;
        String planConfig;
        boolean relativeQuotas;
        int version;
        final List<User> users = new ArrayList<>();
    }

    private static final class Refusal extends Exception
    {
        final int status;

        Refusal(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    private final long pinLifetimeMillis;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    private GroupServer(long pinLifetimeMillis)
    {
        this.pinLifetimeMillis = pinLifetimeMillis;
    }

    /** A PIN stays valid for pinLifetimeMillis after it was issued. */
    public static GroupServer start(long pinLifetimeMillis)
    {
        GroupServer s = new GroupServer(pinLifetimeMillis);
        s.begin();
        return s;
    }

    /** The id of the group with this PIN, or null. */
    public synchronized String groupIdForPin(String pin)
    {
        for (Group group : groups.values())
            if (group.pin.equals(pin))
                return group.id;
        return null;
    }

    /** Quota of every device of the group by server device id (device_id + sim_id); empty for none. */
    public synchronized Map<String, Long> deviceQuotas(String groupId)
    {
        Map<String, Long> quotas = new LinkedHashMap<>();
        Group group = groups.get(groupId);
        if (group != null)
            for (User user : group.users)
                for (Map.Entry<String, Device> e : user.devices.entrySet())
                    quotas.put(e.getKey(), e.getValue().quota);
        return quotas;
    }

    /** Time passes: every PIN handed out so far has expired. */
    public synchronized void expirePins()
    {
        for (Group group : groups.values())
        {
            group.pinExpiry = System.currentTimeMillis() - 1000;
            group.version++;
        }
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException
    {
        if (!"/group".equals(exchange.getRequestURI().getPath()))
        {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        String method = exchange.getRequestMethod();
        try
        {
            JsonObject answer;
            if ("POST".equals(method) || "PUT".equals(method))
            {
                JsonObject request = new JsonParser().parse(new String(readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                answer = "PUT".equals(method) ? update(request) : post(request);
            }
            else
            {
                JsonObject request = new JsonObject();
                for (Map.Entry<String, String> e : parseForm(exchange.getRequestURI().getRawQuery()).entrySet())
                    request.addProperty(e.getKey(), e.getValue());
                if ("GET".equals(method))
                    answer = get(request);
                else if ("DELETE".equals(method))
                    answer = delete(request);
                else
                    throw new Refusal(405, "method not allowed");
            }
            reply(exchange, 200, "application/json", answer.toString());
        }
        catch (Refusal e)
        {
            reply(exchange, e.status, "text/plain", e.getMessage());
        }
        catch (RuntimeException e)
        {
            reply(exchange, 400, "text/plain", "bad request: " + e);
        }
    }

    private JsonObject post(JsonObject request) throws Refusal
    {
        if (!has(request, "group_id"))
            return create(request);
        Group group = find(request);
        if (has(request, "pin_operation"))
        {
            checkAdmin(group, request);
            if (!"reset".equals(text(request, "pin_operation")))
                throw new Refusal(400, "unknown pin_operation");
            newPin(group);
            group.version++;
            return details(group, true);
        }
        return join(group, request);
    }

    private JsonObject create(JsonObject request) throws Refusal
    {
        if (!has(request, "admin_password") || !has(request, "device_id") || !has(request, "plan_config"))
            throw new Refusal(400, "admin_password, device_id and plan_config needed");
        Group group = new Group();
        group.id = "group" + nextId++;
        group.adminPassword = text(request, "admin_password");
        group.planConfig = text(request, "plan_config");
        group.relativeQuotas = request.has("use_relative_quotas") && request.get("use_relative_quotas").getAsBoolean();
        newPin(group);
        addDevice(group, request);
        groups.put(group.id, group);
        return details(group, true);
    }

    private JsonObject join(Group group, JsonObject request) throws Refusal
    {
        if (!has(request, "device_id"))
            throw new Refusal(400, "device_id needed");
        checkPin(group, text(request, "group_pin"));
        addDevice(group, request);
        return details(group, false);
    }

    private JsonObject get(JsonObject request) throws Refusal
    {
        Group group;
        if (has(request, "group_id"))
        {
            group = find(request);
        }
        else
        {
            String pin = text(request, "group_pin");
            String id = pin == null || pin.isEmpty() ? null : groupIdForPin(pin);
            if (id == null)
                throw new Refusal(404, "no group has this PIN");
            group = groups.get(id);
            checkPin(group, pin);
        }
        if (String.valueOf(group.version).equals(text(request, "last_modified")))
            return new JsonObject();
        return details(group, isAdmin(group, request));
    }

    private JsonObject update(JsonObject request) throws Refusal
    {
        Group group = find(request);
        checkAdmin(group, request);
        if (has(request, "plan_config"))
            group.planConfig = text(request, "plan_config");
        if (has(request, "new_admin_password"))
            group.adminPassword = text(request, "new_admin_password");
        if (request.has("device_quotas") && request.get("device_quotas").isJsonObject())
        {
            group.relativeQuotas = request.get("use_relative_quotas").getAsBoolean();
            for (Map.Entry<String, JsonElement> e : request.getAsJsonObject("device_quotas").entrySet())
            {
                Device device = device(group, e.getKey());
                if (device == null)
                    throw new Refusal(404, "no device " + e.getKey());
                device.quota = e.getValue().getAsLong();
                device.lastUpdate = System.currentTimeMillis();
            }
        }
        group.version++;
        return details(group, true);
    }

    /** With an admin password the owner removes any device; without one a device removes itself. */
    private JsonObject delete(JsonObject request) throws Refusal
    {
        Group group = find(request);
        if (!has(request, "device_id"))
        {
            checkAdmin(group, request);
            groups.remove(group.id);
            return new JsonObject();
        }
        if (has(request, "admin_password"))
            checkAdmin(group, request);
        String deviceId = text(request, "device_id") + (has(request, "sim_id") ? text(request, "sim_id") : "");
        boolean removed = false;
        for (Iterator<User> users = group.users.iterator(); users.hasNext(); )
        {
            User user = users.next();
            removed |= user.devices.remove(deviceId) != null;
            if (user.devices.isEmpty())
                users.remove();
        }
        if (!removed)
            throw new Refusal(404, "no device " + deviceId);
        group.version++;
        return new JsonObject();
    }

    /** Adds the request's device with a new user, or renames it when it is already in the group. */
    private void addDevice(Group group, JsonObject request)
    {
        String deviceId = text(request, "device_id") + (has(request, "sim_id") ? text(request, "sim_id") : "");
        Device device = device(group, deviceId);
        if (device == null)
        {
            User user = new User();
            user.id = "user" + nextId++;
            user.name = text(request, "user_display_name");
            device = new Device();
            user.devices.put(deviceId, device);
            group.users.add(user);
        }
        device.name = text(request, "device_display_name");
        device.lastUpdate = System.currentTimeMillis();
        group.version++;
    }

    private Device device(Group group, String deviceId)
    {
        for (User user : group.users)
            if (user.devices.containsKey(deviceId))
                return user.devices.get(deviceId);
        return null;
    }

    private Group find(JsonObject request) throws Refusal
    {
        Group group = groups.get(text(request, "group_id"));
        if (group == null)
            throw new Refusal(404, "no group " + text(request, "group_id"));
        return group;
    }

    private void checkPin(Group group, String pin) throws Refusal
    {
        if (!group.pin.equals(pin))
            throw new Refusal(403, "wrong PIN");
        if (System.currentTimeMillis() > group.pinExpiry)
            throw new Refusal(410, "PIN expired");
    }

    private static boolean isAdmin(Group group, JsonObject request)
    {
        return group.adminPassword.equals(text(request, "admin_password"));
    }

    private static void checkAdmin(Group group, JsonObject request) throws Refusal
    {
        if (!isAdmin(group, request))
            throw new Refusal(403, "wrong admin password");
    }

    private void newPin(Group group)
    {
        String pin;
        do
            pin = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        while (groupIdForPin(pin) != null);
        group.pin = pin;
        group.pinExpiry = System.currentTimeMillis() + pinLifetimeMillis;
    }

    /** The group as the app reads it; the admin password goes out as md5(group id + password). */
    private static JsonObject details(Group group, boolean passwordValid)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("group_id", group.id);
        answer.addProperty("group_pin", group.pin);
        answer.addProperty("pin_expiration_timestamp", timestamp(group.pinExpiry));
        answer.addProperty("admin_password", md5(group.id + group.adminPassword));
        answer.addProperty("plan_config", group.planConfig);
        answer.addProperty("use_relative_quotas", group.relativeQuotas);
        answer.addProperty("is_password_valid", passwordValid);
        answer.addProperty("last_modified", String.valueOf(group.version));
        JsonArray users = new JsonArray();
        for (User user : group.users)
        {
            JsonObject u = new JsonObject();
            u.addProperty("user_id", user.id);
            u.addProperty("user_display_name", user.name);
            JsonObject devices = new JsonObject();
            for (Map.Entry<String, Device> e : user.devices.entrySet())
            {
                JsonObject d = new JsonObject();
                d.addProperty("device_display_name", e.getValue().name);
                d.addProperty("device_quota", e.getValue().quota);
                d.addProperty("last_update", timestamp(e.getValue().lastUpdate));
                devices.add(e.getKey(), d);
            }
            u.add("devices", devices);
            users.add(u);
        }
        answer.add("users", users);
        return answer;
    }

    private static String timestamp(long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String md5(String value)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.ROOT, "%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static boolean has(JsonObject request, String key)
    {
        String value = text(request, key);
        return value != null && !value.isEmpty();
    }

    private static String text(JsonObject request, String key)
    {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
