package com.velnovel.android.da.client.common;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Android's SAX parsers report namespaces (and so element local names) by default; the JDK's,
 * which Robolectric hands out, do not. The SVG library the survey's end page uses reads local
 * names, so this factory makes the JDK parser behave as on a device.
 */
public final class NamespaceAwareSaxParserFactory extends SAXParserFactory
{
    private final SAXParserFactory parsers = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSaxParserFactory()
    {
        parsers.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
    {
        return parsers.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        parsers.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        return parsers.getFeature(name);
    }
}
