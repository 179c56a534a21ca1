/*
 * Turns a server reply, given as UTF-8 bytes, into an XML document and checks it, recording the
 * server's clock time as a side effect. The constructor decodes the body once; process then parses
 * it through parseXml and passes the resulting DOM to handleDocument. handleDocument checks, in
 * order, the root element, the first response element, its status, its server time and its
 * current-update time. One lazily built date format is shared by both time checks, so an instance
 * should not be used from several threads at once.
 */
package com.velnovel.android.da.service.engine.report;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles Server Response parsing. {@link ServerResponseParser#process(IPersistentStore)} tells whether the response was valid.
 */
public final class ServerResponseParser
{


    /**
     * Built on first use by getDateFormat; SimpleDateFormat keeps mutable parse state and is not
     * thread-safe.
     */
    private DateFormat dateFormat;

    int protocolVersion;
    String body;

    public ServerResponseParser(int protocolVersion, byte[] body) throws UnsupportedEncodingException
    {

        this.protocolVersion = protocolVersion;
        // A null body becomes an empty string, so parsing reports a failure and process returns
        // false instead of hitting a null reference.
        if (body != null)
        {
            this.body = new String(body, "UTF-8");
        }
        else
        {
            this.body = "";
        }
    }

    /**
     * Process the server response and store out of band data.
     *
     * @param iPersistentStore The persistent store
     *
     * @return True if parsed and action was successful, False otherwise
     */
    public final boolean process(IPersistentStore iPersistentStore)
    {
        // Stays false when parseXml returns null, so malformed XML never reaches handleDocument.
        boolean opSuccessful = false;
        Document document = ServerResponseParser.parseXml(this.body);
        if (document != null)
        {
            opSuccessful = this.handleDocument(iPersistentStore, document);
        }
        return opSuccessful;
    }


    private DateFormat getDateFormat()
    {
        if (this.dateFormat == null)
        {
            // Expects text such as year-month-day, then hours:minutes:seconds and a fraction;
            // DateFormat.parse(String) ignores any text after a successful match.
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return this.dateFormat;
    }


    private static Document parseXml(String xmlString)
    {
        Document document = null;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Keep the parser from resolving external entities; not every parser supports these features
            try
            {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException e)
            {
                // Feature not supported by this parser
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Feeds the already decoded characters to the parser, so the bytes are not decoded a
            // second time.
            CharArrayReader dataReader = new CharArrayReader(new String(xmlString).toCharArray());
            document = db.parse(new InputSource(dataReader));
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Null whenever configuration, parsing or reading failed; those exceptions are only
        // printed.
        return document;
    }


    private boolean handleDocument(IPersistentStore iPersistentStore, Document document)
    {
        Element rootEl = document.getDocumentElement();
        // The root element's name must match the MDMSERVER tag exactly, including case.
        if (!rootEl.getNodeName().contentEquals(ReportTag.MDMSERVER.tagName))
        {
            Log.e("ServerResponseParser", "Root is invalid: " + rootEl.getNodeName());
            return false;
        }

        // getElementsByTagName searches every descendant in document order, so the first response
        // element at any depth is used, not only a direct child.
        NodeList nodes = rootEl.getElementsByTagName(ReportTag.RESPONSE.tagName);
        if (nodes.getLength() == 0)
        {
            Log.e("ServerResponseParser", "Response node is missing from reply");
            return false;
        }

        Element responseEl = (Element) nodes.item(0);
        if (responseEl == null)
        {
            Log.e("ServerResponseParser", "Response node is null");
            return false;
        }

        // DOM getAttribute returns an empty string for an absent attribute, so the isEmpty test is
        // the one that catches a missing status.
        String responseStatus = responseEl.getAttribute(ReportAttribute.STATUS.name);
        if (responseStatus == null || responseStatus.isEmpty())
        {
            Log.e("ServerResponseParser", "Response is missing status code");
            return false;
        }

        // An absent server time arrives as an empty string, not null, and is rejected by the
        // ParseException branch below.
        String serverTimeStr = responseEl.getAttribute(ReportAttribute.SERVERTIME.name);
        if (serverTimeStr == null)
        {
            Log.e("ServerResponseParser", "Response is missing server time");
            return false;
        }

        Date serverTime;
        try
        {
            serverTime = this.getDateFormat().parse(serverTimeStr);
        }
        catch (ParseException e)
        {
            Log.e("ServerResponseParser", "Could not parse serverTimeStr: " + e.getMessage());
            return false;
        }

        // Times at or before the epoch are rejected; a reply with a non-OK status still gets this
        // far.
        long serverTimeMillis = serverTime.getTime();
        if (serverTimeMillis <= 0)
        {
            Log.e("ServerResponseParser", "serverTimeMillis is invalid: " + serverTimeMillis);
            return false;
        }

        // Stored before the update-time and status checks, so a reply that later fails either
        // check still updates the last response time.
        iPersistentStore.updatePersistentContext(
                "last_command_response_time",
                TimeUtils.getSqlTimestamp(serverTime));

        // Only checks that the current update time is well formed; the value is not used
        try
        {
            // An absent attribute yields an empty string, which makes parse throw and the method
            // return false.
            String currentUpdateStr = responseEl.getAttribute(ReportAttribute.CURRENTUPDATE.name);
            this.getDateFormat().parse(currentUpdateStr);
        }
        catch (Exception e)
        {
            Log.e("ServerResponseParser", "Could not parse currentUpdateStr: " + e.getMessage());
            return false;
        }

        // The comparison is exact and case-sensitive, so any status other than "OK" fails even
        // though the server time was already saved.
        if (!responseStatus.equals("OK"))
        {
            Log.e("ServerResponseParser", "Response status code is: " + responseStatus);
            return false;
        }
        return true;
    }


}
