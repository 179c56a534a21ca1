/*
 * The contract for one report: it is prepared from the persistent store, read as a stream of known
 * size, and then told whether sending succeeded. ReportFactory returns a Report only after
 * prepareReport returned true.
 */
package com.velnovel.android.da.service.engine.report;

import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public interface Report
{
	public boolean prepareReport(IPersistentStore store, Date startTime, Date endTime);
	public InputStream getReportStream();
	public long getReportSize();
	public void markSending();
	public boolean onSuccess(ServerResponseParser serverResponseParser);
	public void onFailure(ServerResponseParser serverResponseParser);
	public void backupReport();
	public Map<String, String> getExtraParams();
	public ReportType getReportType();
	public String getReportTypeName();
	public int getFailureCount();
}
