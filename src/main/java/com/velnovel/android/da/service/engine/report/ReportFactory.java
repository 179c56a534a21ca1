/*
 * Builds the report for the given type and prepares it. It returns the report only when
 * preparation found pending data and wrote the file; otherwise it returns null. Event and Register
 * also get null, after an error is logged.
 */
package com.velnovel.android.da.service.engine.report;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;

import java.util.Date;

public final class ReportFactory
{
	public static Report createReport(ReportType type, CheckInReporter engine, IPersistentStore store, Date startTime, Date endTime)
	{
		Report report = null;
		switch(type)
		{
		case CheckIn:
			report = new CheckInReport(engine);
			break;
		case DataReport:
			report = new UsageReportSerializer(engine);
			break;
		default:
			Log.e("ReportFactory", "We shouldn't be here! reportType: " + type);
			break;
		}
		// A null report short-circuits, so prepareReport never runs for unhandled types.
		boolean hasPendingData = report != null && report.prepareReport(store, startTime, endTime);
		if (hasPendingData) 
		{
			return report;
		}
		return null;
	}
}
