package com.velnovel.android.da.service.engine.report;

/**
 * Defines the xml tags that can appear in a report
 *
 */
public enum ReportTag
{
    MDMSERVER("mdmserver"), ID("id"), TABLE("table"), A("a"), D("d"), C("c"), S("s"), I("i"), W("w"),
    RESPONSE("response");

    /**
     * The exact element name written into report XML.
     */
    String tagName;

    private ReportTag(String tagName)
    {
        this.tagName = tagName;
    }
}
