// Stands in for the rewards ("data buffer") API under /2017-06-29/<endpoint>/<guid>: accounts per
// guid, phone verification by captcha and code (the code and the captcha answer are readable here,
// as if sent to the phone), points balance, check-ins and their milestones, a seven-day streak,
// store items and orders, pending points and referral codes. Prices, milestones and rewards come
// from rewards-catalogue.json. The Authorization header is not checked.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public final class RewardsServer extends StubServer
{
    public static final String API_DATE = "2017-06-29";

    /** One account, keyed by the guid the app appends to every path. Read it once the app is done. */
    public static final class Account
    {
        public final String guid;
        /** Registered (verified) phone number, "" while none. */
        public String phone = "";
        /** Carrier wire code of the registered number (101, 102, 103). */
        public int carrier;
        public boolean everRegistered;
        public String referralCode;
        /** The friend's code this account entered, or null. */
        public String referredBy;
        public int referrals;
        public int balance;
        public int totalPoints;
        public int checkinCount;
        public long nextCheckinAt;
        public int streak;
        public LocalDate lastStreakDay;
        public boolean streakComplete;
        public final Set<Integer> completedSurveys = new TreeSet<Integer>();
        public final Set<Integer> collectedMilestones = new TreeSet<Integer>();
        /** Pending points by id: {id, type, points}. */
        public final Map<Integer, JsonObject> pending = new LinkedHashMap<Integer, JsonObject>();
        /** Ids of the store items ordered, oldest first. */
        public final List<Integer> orders = new ArrayList<Integer>();
        /** Fields of the last metadata request. */
        public JsonObject metadata;
        long milestonesModified;
        String codePhone;
        String code;
        long codeSentAt;
        LocalDate codeDay;
        int codesToday;
        final List<Long> orderTimes = new ArrayList<Long>();

        Account(String guid)
        {
            this.guid = guid;
        }
    }

    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    private final JsonObject catalogue;
    private final ZoneId zone;
    private final long catalogueModified;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, String> codesByPhone = new HashMap<String, String>();
    private final Random random = new Random(7);
    private String lastCaptchaKey;
    private long clockOffset;
    private int nextPendingId = 1;
    private int nextOrder = 1;

    private RewardsServer(String catalogueJson)
    {
        catalogue = new JsonParser().parse(catalogueJson).getAsJsonObject();
        zone = ZoneId.of(catalogue.get("time_zone").getAsString());
        catalogueModified = ZonedDateTime.parse(catalogue.get("last_modified").getAsString(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
    }

    /** Serves rewards-catalogue.json from the classpath root, else from stubs/server/resources/. */
    public static RewardsServer start() throws IOException
    {
        InputStream in = RewardsServer.class.getResourceAsStream("/rewards-catalogue.json");
        byte[] json = in == null ? Files.readAllBytes(Paths.get("stubs/server/resources/rewards-catalogue.json")) : readAll(in);
        if (in != null)
            in.close();
        RewardsServer s = new RewardsServer(new String(json, StandardCharsets.UTF_8));
        s.begin();
        return s;
    }

    /** The account of a guid (a new one when the app never called with it). */
    public synchronized Account account(String guid)
    {
        return accountOf(guid);
    }

    /**
     * An account already holding a verified number, as after a finished registration (taking the
     * number from any account that held it, as a forced transfer does).
     */
    public synchronized Account register(String guid, String phone, int carrier)
    {
        Account a = accountOf(guid);
        for (Account other : accounts.values())
            if (other != a && phone.equals(other.phone))
                other.phone = "";
        a.phone = phone;
        a.carrier = carrier;
        registered(a);
        return a;
    }

    /** Credits points to an account (debits for a negative number), as the operator's back office would. */
    public synchronized void grant(String guid, int points)
    {
        Account a = accountOf(guid);
        a.balance += points;
        a.totalPoints += points;
    }

    /** An account that checked in on the streak on each of the given number of days up to yesterday. */
    public synchronized void setStreak(String guid, int days)
    {
        Account a = accountOf(guid);
        a.streak = days;
        a.lastStreakDay = day(System.currentTimeMillis() + clockOffset).minusDays(1);
        a.streakComplete = days == 7;
    }

    /** The last verification code sent to a phone number, or null. */
    public synchronized String sentCode(String phone)
    {
        return codesByPhone.get(phone);
    }

    /** The characters the newest captcha image shows, or null before any. */
    public synchronized String lastCaptchaAnswer()
    {
        return captchas.get(lastCaptchaKey);
    }

    /** Moves this server's clock (check-in days, streak days, code lifetimes). */
    public synchronized void advance(Duration d)
    {
        clockOffset += d.toMillis();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException
    {
        String[] parts = exchange.getRequestURI().getPath().split("/", -1);
        if (parts.length == 3 && "captcha_image".equals(parts[1]))
        {
            String answer;
            synchronized (this)
            {
                answer = captchas.get(parts[2].replace(".png", ""));
            }
            if (answer == null)
                reply(exchange, 404, "text/plain", "no such captcha");
            else
            {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                byte[] png = captchaImage(answer);
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
            }
            return;
        }
        if (parts.length != 4 || !API_DATE.equals(parts[1]))
        {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        String body = new String(readBody(exchange), StandardCharsets.UTF_8).trim();
        JsonObject request = body.startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        JsonObject answer;
        synchronized (this)
        {
            answer = answer(exchange, parts[2], accountOf(parts[3]), request);
        }
        int status = answer == null ? 403 : answer.has("http_status") ? answer.remove("http_status").getAsInt() : 200;
        if (status == 304)
            reply(exchange, 304, null, (byte[]) null);
        else
            reply(exchange, status, "application/json", answer == null ? "{}" : answer.toString());
    }

    /** The reply to one call; null for 403 (account without a verified number). */
    private JsonObject answer(HttpExchange exchange, String endpoint, Account a, JsonObject request)
    {
        long now = System.currentTimeMillis() + clockOffset;
        String method = exchange.getRequestMethod();
        JsonObject r = new JsonObject();
        if ("GET".equals(method) && "captcha".equals(endpoint))
            return newCaptcha(r);
        if ("POST".equals(method) && "metadata".equals(endpoint))
        {
            a.metadata = request;
            return catalogue.getAsJsonObject("metadata").deepCopy();
        }
        if ("POST".equals(method) && "verification".equals(endpoint))
            return verification(a, request, now, r);
        if ("POST".equals(method) && "registration".equals(endpoint))
            return registration(a, request, now, r);
        if (a.phone.isEmpty())
            return null;
        switch (method + " " + endpoint)
        {
            case "GET user_status":
                r.addProperty("balance", a.balance);
                r.addProperty("max_balance", catalogue.get("max_balance").getAsInt());
                r.addProperty("total_points", a.totalPoints);
                r.addProperty("checkin_countdown", Math.max(0, (a.nextCheckinAt - now + 999) / 1000));
                r.addProperty("checkin_count", a.checkinCount);
                LocalDate today = day(now);
                boolean streakKept = a.streakComplete || a.lastStreakDay != null && !a.lastStreakDay.isBefore(today.minusDays(1));
                r.addProperty("daily_streak", streakKept ? a.streak : 0);
                r.addProperty("daily_streak_countdown", today.equals(a.lastStreakDay) ? secondsToNextDay(now) : 0);
                r.addProperty("daily_streak_complete", a.streakComplete);
                r.addProperty("referrals", a.referrals);
                JsonArray pending = new JsonArray();
                for (JsonObject p : a.pending.values())
                    pending.add(p.deepCopy());
                r.add("pending", pending);
                return r;
            case "GET user_account":
                r.addProperty("referral_code", a.referralCode);
                return r;
            case "GET store":
                exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(catalogueModified)));
                if (notModified(exchange, catalogueModified))
                    return status(r, 304, null);
                JsonArray items = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("store"))
                {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    item.remove("available");
                    items.add(item);
                }
                r.add("items", items);
                return r;
            case "POST order":
                return order(a, request.has("store_item_id") ? request.get("store_item_id").getAsInt() : -1, now, r);
            case "POST checkin":
                if (now < a.nextCheckinAt)
                    status(r, 1001, "Already checked in today");
                else
                {
                    a.checkinCount++;
                    a.nextCheckinAt = now + secondsToNextDay(now) * 1000L;
                    status(r, 200, "Checked in");
                }
                r.addProperty("checkin_countdown", (a.nextCheckinAt - now + 999) / 1000);
                r.addProperty("checkin_count", a.checkinCount);
                return r;
            case "GET checkin_milestones":
                long modified = Math.max(catalogueModified, a.milestonesModified);
                exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(modified)));
                if (notModified(exchange, modified))
                    return status(r, 304, null);
                JsonArray milestones = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("milestones"))
                {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.addProperty("collected", a.collectedMilestones.contains(m.get("id").getAsInt()) ? 1 : 0);
                    milestones.add(m);
                }
                r.add("milestones", milestones);
                return r;
            case "POST collect_checkin_milestone":
            case "POST get_checkin_milestone":
                return milestone(a, request.has("checkin_milestone_id") ? request.get("checkin_milestone_id").getAsInt() : -1,
                        endpoint.startsWith("get"), now, r);
            case "POST collect_pending":
                int collected = 0;
                boolean found = false;
                if (request.has("pending_points_ids"))
                    for (JsonElement id : request.getAsJsonArray("pending_points_ids"))
                    {
                        JsonObject p = a.pending.remove(id.getAsInt());
                        if (p != null)
                        {
                            found = true;
                            collected += p.get("points").getAsInt();
                        }
                    }
                a.balance += collected;
                a.totalPoints += collected;
                status(r, found ? 200 : 1001, found ? "Collected" : "Nothing to collect");
                r.addProperty("collected_points", collected);
                r.addProperty("balance", a.balance);
                r.addProperty("total_points", a.totalPoints);
                return r;
            case "GET daily_streak_track":
                r.add("days", catalogue.getAsJsonArray("streak_days").deepCopy());
                return r;
            case "POST daily_streak_checkin":
                return streakCheckIn(a, now, r);
            case "POST daily_streak_get_reward":
                if (!a.streakComplete)
                    status(r, 1001, "The streak is not complete");
                else
                {
                    a.streak = 0;
                    a.streakComplete = false;
                    r.add("pending_points", addPending(a, "daily_streak", catalogue.get("streak_chest_points").getAsInt()));
                    status(r, 200, "Reward ready");
                }
                r.addProperty("daily_streak_countdown", day(now).equals(a.lastStreakDay) ? secondsToNextDay(now) : 0);
                return r;
            case "POST referral":
                return referral(a, request.has("referral_code") ? request.get("referral_code").getAsString() : "", r);
            default:
                return status(r, 404, null);
        }
    }

    private JsonObject verification(Account a, JsonObject request, long now, JsonObject r)
    {
        String phone = text(request, "phone_number");
        if (!phone.matches("1\\d{10}"))
            return status(r, 1003, "Invalid phone number");
        if (!"86".equals(text(request, "country_code")))
            return status(r, 1005, "Unsupported country");
        // A resend names no captcha: the number's code, sent after a right captcha, is still alive.
        boolean resend = text(request, "captcha_key").isEmpty() && codeAlive(a, phone, now);
        if (catalogue.getAsJsonObject("metadata").get("verification_security_level").getAsInt() == 102 && !resend)
        {
            String expected = captchas.remove(text(request, "captcha_key"));
            if (expected == null || !expected.equalsIgnoreCase(text(request, "captcha_answer")))
                return newCaptcha(status(r, expected == null ? 1007 : 1008, "Captcha incorrect"));
        }
        if (a.code != null && now - a.codeSentAt < catalogue.get("resend_wait_seconds").getAsLong() * 1000L)
            return status(r, 1002, "Wait before asking again");
        if (!day(now).equals(a.codeDay))
        {
            a.codeDay = day(now);
            a.codesToday = 0;
        }
        if (a.codesToday >= catalogue.get("codes_per_day").getAsInt())
            return status(r, 1004, "Too many codes today");
        a.codesToday++;
        a.codePhone = phone;
        a.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        a.codeSentAt = now;
        codesByPhone.put(phone, a.code);
        return status(r, 200, "Code sent");
    }

    private JsonObject registration(Account a, JsonObject request, long now, JsonObject r)
    {
        String phone = text(request, "phone_number");
        if (!codeAlive(a, phone, now))
            return status(r, 1013, "The code has expired");
        if (!a.code.equals(text(request, "verification_code")))
            return status(r, 1012, "The code is wrong");
        Account holder = null;
        for (Account other : accounts.values())
            if (other != a && phone.equals(other.phone))
                holder = other;
        if (holder != null && !(request.has("force_transfer") && request.get("force_transfer").getAsBoolean()))
            return status(r, 1011, "The number is registered elsewhere");
        if (holder != null)
            holder.phone = "";
        a.phone = phone;
        a.carrier = request.has("carrier") ? request.get("carrier").getAsInt() : 0;
        a.code = null;
        codesByPhone.remove(phone);
        registered(a);
        status(r, 200, "Registered");
        JsonArray surveys = new JsonArray();
        for (int id : a.completedSurveys)
            surveys.add(id);
        r.add("completed_survey_ids", surveys);
        r.addProperty("can_enter_referral_code", a.referredBy == null);
        return r;
    }

    /** A code was sent to this number and its lifetime has not run out. */
    private boolean codeAlive(Account a, String phone, long now)
    {
        return a.code != null && phone.equals(a.codePhone) && now - a.codeSentAt <= catalogue.get("code_lifetime_seconds").getAsLong() * 1000L;
    }

    /** A first registration earns the sign-up points and a referral code. */
    private void registered(Account a)
    {
        if (!a.everRegistered)
        {
            a.everRegistered = true;
            a.referralCode = String.format(Locale.US, "DB%04d", accounts.size());
            addPending(a, "signup", catalogue.get("signup_points").getAsInt());
        }
    }

    private JsonObject order(Account a, int itemId, long now, JsonObject r)
    {
        JsonObject item = null;
        for (JsonElement e : catalogue.getAsJsonArray("store"))
            if (e.getAsJsonObject().get("id").getAsInt() == itemId)
                item = e.getAsJsonObject();
        if (item == null || item.has("available") && !item.get("available").getAsBoolean())
            return status(r, 1023, "Item unavailable");
        if (a.balance < item.get("price").getAsInt())
            return status(r, 1021, "Not enough points");
        int ordered = 0;
        for (int id : a.orders)
            if (id == itemId)
                ordered++;
        if (ordered >= item.get("limit").getAsInt())
            return status(r, 1024, "Redeem limit reached");
        int today = 0;
        for (long t : a.orderTimes)
            if (day(t).equals(day(now)))
                today++;
        if (today >= catalogue.get("daily_redeem_limit").getAsInt())
            return status(r, 1025, "Daily redeem limit reached");
        a.balance -= item.get("price").getAsInt();
        a.orders.add(itemId);
        a.orderTimes.add(now);
        return status(r, 200, String.format(Locale.US, "RC%06d", nextOrder++));
    }

    /** Collect (regular) or get (hidden, as pending points) a milestone the check-ins reached. */
    private JsonObject milestone(Account a, int id, boolean hidden, long now, JsonObject r)
    {
        JsonObject m = null;
        for (JsonElement e : catalogue.getAsJsonArray("milestones"))
            if (e.getAsJsonObject().get("id").getAsInt() == id)
                m = e.getAsJsonObject();
        if (m == null || "hidden".equals(m.get("type").getAsString()) != hidden || a.checkinCount < m.get("checkins").getAsInt())
            return status(r, 1001, "Milestone not reached");
        if (!a.collectedMilestones.add(id))
            return status(r, 1002, "Milestone already collected");
        a.milestonesModified = Math.max(now, a.milestonesModified + 1000L);
        int min = m.get("points_min").getAsInt();
        int points = min + new Random(a.guid.hashCode() * 31L + id).nextInt(m.get("points_max").getAsInt() - min + 1);
        if (hidden)
            r.add("pending_points", addPending(a, "checkin_milestone", points));
        else
        {
            a.balance += points;
            a.totalPoints += points;
            r.addProperty("points", points);
        }
        return status(r, 200, String.valueOf(id));
    }

    private JsonObject streakCheckIn(Account a, long now, JsonObject r)
    {
        LocalDate today = day(now);
        if (a.streakComplete)
            status(r, 1002, "Collect the streak reward first");
        else if (today.equals(a.lastStreakDay))
            status(r, 1001, "Already checked in today");
        else
        {
            a.streak = today.minusDays(1).equals(a.lastStreakDay) ? a.streak + 1 : 1;
            a.lastStreakDay = today;
            a.streakComplete = a.streak == 7;
            r.add("pending_points", addPending(a, "daily_streak", catalogue.getAsJsonArray("streak_days").get(a.streak - 1).getAsInt()));
            status(r, 200, "Streak day " + a.streak);
        }
        r.addProperty("daily_streak", a.streak);
        r.addProperty("daily_streak_countdown", today.equals(a.lastStreakDay) ? secondsToNextDay(now) : 0);
        r.addProperty("daily_streak_complete", a.streakComplete);
        return r;
    }

    private JsonObject referral(Account a, String code, JsonObject r)
    {
        code = code.trim().toUpperCase(Locale.ROOT);
        Account referrer = null;
        for (Account other : accounts.values())
            if (code.equals(other.referralCode))
                referrer = other;
        if (!code.matches("[A-Z0-9]{6}"))
            return status(r, 1002, "Malformed code");
        if (referrer == null)
            return status(r, 1001, "Unknown code");
        if (referrer == a)
            return status(r, 1003, "Own code");
        if (a.referredBy != null)
            return status(r, 1004, "A code was already entered");
        if (referrer.phone.isEmpty())
            return status(r, 1005, "The code's owner left");
        int points = catalogue.getAsJsonObject("metadata").get("referral_points").getAsInt();
        a.referredBy = code;
        referrer.referrals++;
        addPending(referrer, "referral", points);
        r.add("pending_points", addPending(a, "referee", points));
        return status(r, 200, "Referral accepted");
    }

    private JsonObject addPending(Account a, String type, int points)
    {
        JsonObject p = new JsonObject();
        p.addProperty("id", nextPendingId++);
        p.addProperty("type", type);
        p.addProperty("points", points);
        a.pending.put(p.get("id").getAsInt(), p);
        return p.deepCopy();
    }

    private JsonObject newCaptcha(JsonObject r)
    {
        String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++)
            text.append(chars.charAt(random.nextInt(chars.length())));
        captchas.put(key, text.toString());
        lastCaptchaKey = key;
        r.addProperty("captcha_key", key);
        r.addProperty("captcha_image_url", baseUrl() + "captcha_image/" + key + ".png");
        return r;
    }

    /** Stripes whose shades follow the characters; the text itself is read through lastCaptchaAnswer. */
    private static byte[] captchaImage(String answer) throws IOException
    {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 30; y++)
                image.setRGB(x, y, answer.charAt(x / 20) * 0x010203 + y * 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Account accountOf(String guid)
    {
        Account a = accounts.get(guid);
        if (a == null)
            accounts.put(guid, a = new Account(guid));
        return a;
    }

    private LocalDate day(long millis)
    {
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
    }

    private long secondsToNextDay(long now)
    {
        long next = day(now).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        return (next - now + 999) / 1000;
    }

    private static boolean notModified(HttpExchange exchange, long modified)
    {
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try
        {
            return since != null && ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= modified / 1000L * 1000L;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    private static JsonObject status(JsonObject r, int status, String message)
    {
        if (status == 304 || status == 404)
            r.addProperty("http_status", status);
        else
        {
            r.addProperty("status", status);
            r.addProperty("message", message);
        }
        return r;
    }

    private static String text(JsonObject o, String key)
    {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
