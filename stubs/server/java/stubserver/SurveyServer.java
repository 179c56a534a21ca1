// Stands in for the survey API under /2016-10-25/survey: GET answers a survey's questions (with
// their next_qid / last_question branching) in the asked language from surveys.json; POST checks
// the answers against those questions and keeps them.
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SurveyServer extends StubServer
{
    public static final String API_DATE = "2016-10-25";

    /** One accepted set of answers. */
    public static final class Submission
    {
        public final int sid;
        /** Device id (the app's guid). */
        public final String did;
        public final String language;
        public final String region;
        /** Question id to the values chosen, in the order posted. */
        public final Map<Integer, List<String>> answers;

        Submission(int sid, String did, String language, String region, Map<Integer, List<String>> answers)
        {
            this.sid = sid;
            this.did = did;
            this.language = language;
            this.region = region;
            this.answers = answers;
        }
    }

    private final JsonArray surveys;
    private final List<Submission> submissions = Collections.synchronizedList(new ArrayList<Submission>());

    private SurveyServer(String json)
    {
        surveys = new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("surveys");
    }

    /** Serves surveys.json from the classpath root, else from stubs/server/resources/. */
    public static SurveyServer start() throws IOException
    {
        InputStream in = SurveyServer.class.getResourceAsStream("/surveys.json");
        byte[] json = in == null ? Files.readAllBytes(Paths.get("stubs/server/resources/surveys.json")) : readAll(in);
        if (in != null)
            in.close();
        SurveyServer s = new SurveyServer(new String(json, StandardCharsets.UTF_8));
        s.begin();
        return s;
    }

    public List<Submission> submissions()
    {
        synchronized (submissions)
        {
            return new ArrayList<Submission>(submissions);
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException
    {
        if (!("/" + API_DATE + "/survey").equals(exchange.getRequestURI().getPath()))
        {
            reply(exchange, 404, "application/json", "{}");
            return;
        }
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(readBody(exchange), StandardCharsets.UTF_8).trim();
        try
        {
            if ("GET".equals(exchange.getRequestMethod()))
            {
                JsonObject survey = survey(query.containsKey("sid") ? Integer.parseInt(query.get("sid")) : -1);
                if (survey == null)
                {
                    reply(exchange, 404, "application/json", "{}");
                    return;
                }
                JsonObject reply = new JsonObject();
                reply.add("sid", survey.get("sid"));
                reply.add("questions", questions(survey, query.get("language")).deepCopy());
                reply(exchange, 200, "application/json", reply.toString());
            }
            else if ("POST".equals(exchange.getRequestMethod()))
            {
                JsonObject post = new JsonParser().parse(body).getAsJsonObject();
                JsonObject survey = survey(post.has("sid") ? post.get("sid").getAsInt() : -1);
                if (survey == null)
                {
                    reply(exchange, 404, "application/json", "{}");
                    return;
                }
                String language = text(post, "language");
                Map<Integer, List<String>> answers = checkedAnswers(questions(survey, language), post.getAsJsonArray("answers"));
                if (answers == null)
                {
                    reply(exchange, 400, "application/json", "{}");
                    return;
                }
                submissions.add(new Submission(survey.get("sid").getAsInt(), text(post, "did").isEmpty() ? query.get("did") : text(post, "did"),
                        language, text(post, "region"), answers));
                reply(exchange, 200, "application/json", "{}");
            }
            else
                reply(exchange, 405, "application/json", "{}");
        }
        catch (RuntimeException e)
        {
            reply(exchange, 400, "application/json", "{}");
        }
    }

    private JsonObject survey(int sid)
    {
        for (JsonElement s : surveys)
            if (s.getAsJsonObject().get("sid").getAsInt() == sid)
                return s.getAsJsonObject();
        return null;
    }

    /** The questions in the language asked for, else in English. */
    private static JsonArray questions(JsonObject survey, String language)
    {
        JsonObject languages = survey.getAsJsonObject("languages");
        return languages.has(language) ? languages.getAsJsonArray(language) : languages.getAsJsonArray("en");
    }

    /** Each answer must name a question and only its options, one for single choices; else null. */
    private static Map<Integer, List<String>> checkedAnswers(JsonArray questions, JsonArray posted)
    {
        Map<Integer, List<String>> answers = new LinkedHashMap<Integer, List<String>>();
        if (posted == null || posted.size() == 0)
            return null;
        for (JsonElement a : posted)
        {
            int qid = a.getAsJsonObject().get("qid").getAsInt();
            JsonObject question = null;
            for (JsonElement q : questions)
                if (q.getAsJsonObject().get("qid").getAsInt() == qid)
                    question = q.getAsJsonObject();
            JsonArray values = a.getAsJsonObject().getAsJsonArray("answer");
            if (question == null || values == null || values.size() == 0 || answers.containsKey(qid)
                    || values.size() > 1 && !"multiselect".equals(question.get("input_type").getAsString()))
                return null;
            List<String> chosen = new ArrayList<String>();
            for (JsonElement v : values)
            {
                boolean offered = false;
                for (JsonElement o : question.getAsJsonArray("option"))
                    offered |= o.getAsJsonObject().get("value").getAsString().equals(v.getAsString());
                if (!offered)
                    return null;
                chosen.add(v.getAsString());
            }
            answers.put(qid, chosen);
        }
        return answers;
    }

    private static String text(JsonObject o, String key)
    {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
