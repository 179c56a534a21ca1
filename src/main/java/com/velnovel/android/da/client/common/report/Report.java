package com.velnovel.android.da.client.common.report;

/**
 * A QA automation report: serialized first, then copied to the backup directory.
 */
public interface Report {

    /**
     * Serializes the report to a temporary file; false when that failed.
     */
    boolean createReport();

    void exportToBackup();

    /**
     * Writes the serialized report out where QA automation reads it.
     */
    void generate();
}
