/*
 * Template for JSON reports. Subclasses supply writeContent and getFileName, and createReport
 * serializes the content into a temp file in the cache directory. exportToBackup, or generate,
 * then copies that file to mdm/backup on external storage under the subclass's file name.
 * createReport must succeed before exporting, because export reads tempFile.
 */
package com.velnovel.android.da.client.common.report;

import android.content.Context;
import android.os.Environment;
import android.util.JsonWriter;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

abstract public class BaseReport implements Report {

    protected Context context;
    /**
     * Holds the latest serialized output. It is null before createReport, after a failed
     * createReport and once the file has been deleted.
     */
    private File tempFile;

    /**
     * Override with the name of the exported report file
     */
    abstract protected String getFileName();

    /**
     * Override with the actual json report content
     */
    abstract protected void writeContent(final JsonWriter writer) throws IOException;

    protected BaseReport(final Context context) {
        this.context = context;
    }

    @Override
    protected void finalize() throws Throwable {
        // Removes the cache file when the report is garbage-collected, so temp files don't pile
        // up.
        deleteTemporaryFile();
    }

    /**
     * Serializes the report to a temporary file so it can be exported on command
     */
    @Override
    public final boolean createReport() {
        return serializeToTemporaryFile();
    }

    @Override
    public final void exportToBackup() {
        // For NetworkReport the destination is <external storage>/mdm/backup/network.json.
        File file = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/"+ getFileName());

        Util.copyFile(tempFile, file);
    }

    @Override
    public final void generate() {
        exportToBackup();
    }

    private boolean serializeToTemporaryFile() {

        boolean result = true;
        FileOutputStream fos = null;
        Log.format("--> serializeToTemporaryFile()");

        try {
            // Deleting first means each createReport replaces the previous temp file instead of
            // leaving it behind.
            deleteTemporaryFile();
            tempFile = File.createTempFile("mdm_automation", "json", context.getCacheDir());

            fos = new FileOutputStream(tempFile);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));
            writer.setIndent("  ");
            writeContent(writer);
            writer.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            String message = Log.format("Error creating mdm_server.json file [%s]", e.getMessage());

            Log.e("AutomationReport", message);

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }

            // On any failure the partial file is dropped and tempFile becomes null, so no
            // half-written JSON stays referenced for export.
            deleteTemporaryFile();

            result = false;
        }

        return result;
    }

    private void deleteTemporaryFile() {
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }
}
