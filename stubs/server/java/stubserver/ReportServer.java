// Stands in for the check-in / usage-report receiver: takes the zlib-compressed XML reports the
// engine's reporter POSTs, keeps them parsed for tests, and answers with an <mdmserver><response>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ReportServer extends StubServer
{
    /** One accepted report. */
    public static final class Report
    {
        public final String path;
        /** Request headers, names lower-cased. */
        public final Map<String, String> headers;
        /** The inflated XML text. */
        public final String xml;
        /** Attributes of the root mdmserver element (protocol). */
        public final Map<String, String> root;
        /** Attributes of the id element (guid, osversion, mdmversion, ..., utctime, currentupdate). */
        public final Map<String, String> id;
        /** Table name (the table attribute) to its rows, each row the attributes of one child element. */
        public final Map<String, List<Map<String, String>>> tables;

        Report(String path, Map<String, String> headers, String xml, Map<String, String> root, Map<String, String> id, Map<String, List<Map<String, String>>> tables)
        {
            this.path = path;
            this.headers = headers;
            this.xml = xml;
            this.root = root;
            this.id = id;
            this.tables = tables;
        }

        /** Header value by case-insensitive name, or null. */
        public String header(String name)
        {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** Rows of a table, empty when the report has no such table. */
        public List<Map<String, String>> rows(String table)
        {
            List<Map<String, String>> rows = tables.get(table);
            return rows == null ? Collections.<Map<String, String>>emptyList() : rows;
        }
    }

    private final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    private volatile boolean down;
    private volatile String replyStatus = "OK";
    private volatile int refused;

    private ReportServer()
    {
    }

    public static ReportServer start()
    {
        ReportServer s = new ReportServer();
        s.begin();
        return s;
    }

    /** While down, every request is answered 503 with no body and is not kept. */
    public void setDown(boolean down)
    {
        this.down = down;
    }

    /** The status attribute put in replies; anything but "OK" makes the app treat the upload as rejected. */
    public void setReplyStatus(String status)
    {
        this.replyStatus = status;
    }

    /** Accepted reports, oldest first. */
    public List<Report> reports()
    {
        synchronized (reports)
        {
            return new ArrayList<>(reports);
        }
    }

    public Report lastReport()
    {
        synchronized (reports)
        {
            return reports.isEmpty() ? null : reports.get(reports.size() - 1);
        }
    }

    /** Requests answered 503 while down. */
    public int refusedCount()
    {
        return refused;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException
    {
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        byte[] body = readBody(exchange);
        if (down)
        {
            refused++;
            reply(exchange, 503, null, (byte[])null);
            return;
        }
        Report report;
        try
        {
            report = parse(exchange.getRequestURI().getPath(), headersOf(exchange), inflate(body));
        }
        catch (Exception e)
        {
            reply(exchange, 400, "text/plain", "bad report: " + e);
            return;
        }
        reports.add(report);
        String now = format(new Date());
        String currentUpdate = report.id.get("currentupdate");
        reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mdmserver><response status=\"" + replyStatus
                + "\" servertime=\"" + now + "\" currentupdate=\"" + (currentUpdate == null || currentUpdate.isEmpty() ? now : currentUpdate)
                + "\"/></mdmserver>");
    }

    /** The report time format: UTC "yyyy-MM-dd HH:mm:ss.S". */
    static String format(Date date)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String inflate(byte[] body) throws IOException
    {
        return new String(readAll(new InflaterInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
    }

    private static Report parse(String path, Map<String, String> headers, String xml) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setExpandEntityReferences(false);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element root = doc.getDocumentElement();
        if (!"mdmserver".equals(root.getNodeName()))
            throw new IllegalArgumentException("root is " + root.getNodeName());
        NodeList ids = root.getElementsByTagName("id");
        if (ids.getLength() == 0 || ((Element)ids.item(0)).getAttribute("guid").isEmpty())
            throw new IllegalArgumentException("no id guid");
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        NodeList tableNodes = root.getElementsByTagName("table");
        for (int i = 0; i < tableNodes.getLength(); i++)
        {
            Element table = (Element)tableNodes.item(i);
            List<Map<String, String>> rows = tables.get(table.getAttribute("table"));
            if (rows == null)
                tables.put(table.getAttribute("table"), rows = new ArrayList<>());
            for (Node n = table.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    rows.add(attributes((Element)n));
        }
        return new Report(path, headers, xml, attributes(root), attributes((Element)ids.item(0)), tables);
    }

    private static Map<String, String> attributes(Element e)
    {
        Map<String, String> map = new LinkedHashMap<>();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
            map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        return map;
    }
}
