/*
 * Report kinds. ReportFactory builds only CheckIn and DataReport, and only these two have failure
 * counters.
 */
package com.velnovel.android.da.service.engine.report;

public enum ReportType 
{
	CheckIn,
	DataReport,
	Event,
	Register
}
