/*
 * Builds one report as UTF-8 XML, deflated in zlib format into a temp file in the app cache
 * directory, and exposes it as a stream and a byte size for sending. prepareReport is the entry
 * point. It stores the persistent store and the time interval, asks the subclass's hasPendingData,
 * and only then writes the file. The file has a fixed header (the mdmserver root, the id block and
 * a one-row device table), and the subclass's writeBody fills the rest. Subclasses must override
 * the report type, markSending, onSuccess and onFailure, which throw here. Failure counts live in
 * the store under one key per report type.
 */
package com.velnovel.android.da.service.engine.report;

import android.os.Environment;
import android.util.Xml;

import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * Base implementation of Report.
 */
public abstract class BaseReportSerializer implements Report
{
	/**
	 * The engine supplies the attribute values that the single-argument writeAttribute looks up,
	 * as well as the cache directory.
	 */
	protected CheckInReporter engine;
	/**
	 * Null until prepareReport runs, so the failure-count methods need prepareReport to have been
	 * called first.
	 */
	protected IPersistentStore store;
	/** start of the time interval that the report pertains to */
	protected Date startTime;

	/**
	 * currentTime is fixed on its first format and then reused, so the utctime and currentupdate
	 * attributes and any later formatCurrentTime call all show the same instant. lastResponseTime
	 * is loaded in prepareReport.
	 */
	private Date currentTime, lastResponseTime;

	/** end of the time interval that the report pertains to */
	protected Date endTime;

	private DateFormat dateFormat;

	/**
	 * Null until serialization succeeds; deleteReportFile sets it back to null.
	 */
	protected File reportFile;

	protected BaseReportSerializer(CheckInReporter engine)
	{
		this.engine = engine;
	}

	/**
	 * Formats the end time.
	 * 
	 * @return A String form of the end time.
	 */
	protected final String formatEndTime()
	{
		// Relies on endTime, which prepareReport sets.
		return getDateFormat().format(endTime);
	}

	/**
	 * Formats the current time.
	 * 
	 * @return A String form of the current time.
	 */
	protected final String formatCurrentTime()
	{
		DateFormat f = getDateFormat();

		if (currentTime == null)
		{
			// Only the first call captures the clock; later calls return the same time.
			currentTime = new Date();
		}

		return f.format(currentTime);
	}

	/**
	 * @return The UTC date format used in reports.
	 */
	private DateFormat getDateFormat()
	{
		if (dateFormat == null)
		{
			// A single "S" prints milliseconds without padding, so 5 ms gives ".5" and 50 ms gives
			// ".50". Locale.ENGLISH keeps the digits ASCII on any device locale.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
			// Times are printed in UTC whatever the device's time zone is.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		return dateFormat;
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Removes the temp file when the garbage collector finalizes the object, if it was not
		// already removed.
		deleteReportFile();
	}

	/**
	 * This method must be overridden by subclasses
	 */
	public ReportType getReportType()
	{
		// Subclasses must override this. getFailureCount, incrementFailureCount and the error log
		// in serializeToTempFile all call it.
		throw new RuntimeException("Abstract base class");
	}

	/**
	 * This method must be overridden by subclasses
	 */
	protected abstract boolean hasPendingData();

	/**
	 * This method must be overridden by subclasses
	 */
	protected abstract String getFileName();

	public final boolean prepareReport(IPersistentStore store, Date startTime, Date endTime)
	{
		this.store = store;
		this.startTime = startTime;
		this.endTime = endTime;

		boolean success = false;
		// With nothing pending, no file is written and false is returned, and ReportFactory then
		// discards the report.
		if (hasPendingData())
		{
			// A missing key is passed as an empty string. If the parse gives null, the lastupdate
			// attribute is left out.
			lastResponseTime = TimeUtils.getDateFromSqlTimestamp(this.store.fetchPersistentContextAsString("last_command_response_time", ""));
			success = this.serializeToTempFile();
		}
		return success;
	}

	public final InputStream getReportStream()
	{
		BufferedInputStream bufferedInputStream = null;
		try
		{
			// Call this only after prepareReport returned true. Only FileNotFoundException is
			// caught, and a null reportFile makes the FileInputStream constructor throw
			// NullPointerException.
			bufferedInputStream = new BufferedInputStream(new FileInputStream(reportFile));
		}
		catch (FileNotFoundException ex)
		{
			// Callers get null rather than an exception when the file has gone.
			bufferedInputStream = null;
			Log.e("BaseReportSerializer", Log.format("Could not find XML report file: [%s]", ex.getMessage()));
		}

		return bufferedInputStream;
	}

	public final long getReportSize()
	{
		// This is the compressed size on disk, or 0 when there is no file.
		return reportFile == null ? 0 : reportFile.length();
	}

	/**
	 * This method must be overridden by subclasses
	 */
	public void markSending()
	{
		throw new RuntimeException("Abstract base class");
	}

	/**
	 * This method must be overridden by subclasses
	 */
	public boolean onSuccess(ServerResponseParser responseParser)
	{
		throw new RuntimeException("Abstract base class");
	}

	/**
	 * this method must be overridden by subclasses
	 */
	public void onFailure(ServerResponseParser responseParser)
	{
		throw new RuntimeException("Abstract base class");
	}

	public final void backupReport()
	{
		// save a copy of the report in the backup folder
		Util.copyFile(this.reportFile, new File(Environment.getExternalStorageDirectory() + "/mdm/backup/" + getFileName()));
	}

	public Map<String, String> getExtraParams()
	{
		// A new mutable map is returned on each call, so subclasses such as CheckInReport can add
		// their own entries to it.
		return new HashMap<String, String>();
	}

	public final int getFailureCount()
	{
		// Only DataReport and CheckIn have counters. Other types read as 0, and increment and
		// reset do nothing for them.
		switch (getReportType())
		{
		case DataReport:
			return store.fetchPersistentContextAsInt("usage_report_failure_count", 0);
		case CheckIn:
			return store.fetchPersistentContextAsInt("checkin_report_failure_count", 0);
		default:
			break;
		}
		return 0;
	}

	public String getReportTypeName()
	{
		return null;
	}

	protected static String mccOrDefault(MobileNetwork mn)
	{
		// "-1" stands in for the code when the network is unknown.
		return mn == null ? "-1" : mn.getMcc();
	}

	protected static String mncOrDefault(MobileNetwork mn)
	{
		return mn == null ? "-1" : mn.getMnc();
	}

	protected static String getSafeHashedImsi(MobileSubscriber subscriber)
	{
		// Returns the hashed IMSI unless it is null, empty, "-1", or equal to the SHA-256 of the
		// pseudo subscriber id built from the home network's MCC and MNC; in those cases it
		// returns "U/A". Example: a hashed IMSI of "-1" makes hasHashedImsi false, so "U/A" is
		// returned.
		String hashedImsi = subscriber == null ? null : subscriber.getHashedIMSI();

		// a hashed IMSI equal to the hashed pseudo subscriber id is not a real one
		MobileNetwork homeNetwork = subscriber == null ? null : subscriber.getHomeNetwork();
		String mcc = homeNetwork ==null? null: homeNetwork.getMcc();	
		String mnc = homeNetwork ==null? null: homeNetwork.getMnc();
		String pseudo = Util.buildPseudoSubscriberId(mcc, mnc);
		boolean isPseudo = StringUtil.equals(Util.sha256(pseudo), hashedImsi);

		boolean hasHashedImsi = !StringUtil.isEmpty(hashedImsi) && !hashedImsi.equals("-1");
		if (hasHashedImsi && isPseudo)
		{
			hasHashedImsi = false;
		}

		return hasHashedImsi ? hashedImsi : "U/A";
	}

	private boolean serializeToTempFile()
	{
		Log.format("--> serializeXmlToTemporaryFile(%d,%d)", startTime == null ? -1 : startTime.getTime(), endTime == null ? -1 : endTime.getTime());
		boolean success = false;
		FileOutputStream fileOutputStream = null;
		DeflaterOutputStream deflaterOutputStream = null;
		try
		{
			// create the XML file serializer
			XmlSerializer serializer = Xml.newSerializer();

			// create the temporary report file
			deleteReportFile();
			// createTempFile puts a unique part between the prefix and the suffix. The suffix
			// "zlib" is used as given, with no dot added.
			reportFile = File.createTempFile("mdm_report", "zlib", engine.getContext().getCacheDir());
			fileOutputStream = new FileOutputStream(reportFile);
			// Write path: serializer, then a UTF-8 writer, then the deflater (zlib format), then
			// the file.
			deflaterOutputStream = new DeflaterOutputStream(fileOutputStream);
			serializer.setOutput(new OutputStreamWriter(deflaterOutputStream, "UTF-8"));

			// write the beginning of the xml file
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", ReportTag.MDMSERVER.tagName);
			this.writeAttribute(serializer, ReportAttribute.PROTOCOL);
			// Uses the same UTC format as the other header times.
			String lastUpdate = lastResponseTime == null ? null : getDateFormat().format(lastResponseTime);
			String currentTime = this.formatCurrentTime();

			serializer.startTag("", ReportTag.ID.tagName);
			this.writeAttribute(serializer, ReportAttribute.GUID);
			this.writeAttribute(serializer, ReportAttribute.OSVERSION);
			this.writeAttribute(serializer, ReportAttribute.MDMVERSION);
			this.writeAttribute(serializer, ReportAttribute.BRANDEDVERSION);
			this.writeAttribute(serializer, ReportAttribute.OSTYPEID);
			// lastupdate is written only when a last response time could be parsed.
			if (!StringUtil.isEmpty( lastUpdate ))
				this.writeAttribute(serializer, ReportAttribute.LASTUPDATE, lastUpdate);
			this.writeAttribute(serializer, ReportAttribute.UTCTIME, currentTime);
			this.writeAttribute(serializer, ReportAttribute.CURRENTUPDATE, currentTime);
			serializer.endTag("", ReportTag.ID.tagName);

			// The device table always has exactly one row, with id "1", and its values come from
			// engine.getAttributeValue.
			writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.Device);
			writeStartTagWithTable(serializer, ReportTag.D, null);
			writeAttribute(serializer, ReportAttribute.ID, "1");
			writeAttribute(serializer, ReportAttribute.IMEI);
			writeAttribute(serializer, ReportAttribute.DEVICEID);
			writeAttribute(serializer, ReportAttribute.HARDWAREID);
			writeAttribute(serializer, ReportAttribute.MANUFACTURER);
			writeAttribute(serializer, ReportAttribute.MODEL);
			writeAttribute(serializer, ReportAttribute.SCREEN_SIZE);
			writeAttribute(serializer, ReportAttribute.MAC_ADDR);
			writeAttribute(serializer, ReportAttribute.ADVERTISINGID);

			writeEndTag(serializer, ReportTag.D);
			writeEndTag(serializer, ReportTag.TABLE);

			// The subclass body sits between the device table and the closing root tag.
			this.writeBody(serializer);

			// write the closing of the xml file
			serializer.endTag("", ReportTag.MDMSERVER.tagName);
			serializer.endDocument();

			// flush and close the file
			deflaterOutputStream.flush();
			// Closing the deflater finishes the compressed stream and closes the file stream;
			// without this the file would be truncated.
			deflaterOutputStream.close();

			success = true;

		}
		catch (Exception ex)
		{
			Log.e("BaseReportSerializer", Log.format("Error creating %s report [%s]", getReportType().name(), ex.getMessage()));
			// The streams are closed quietly so that the partial file can be deleted. After a
			// failure, reportFile is null and getReportSize returns 0.
			if (deflaterOutputStream != null)
			{
				try
				{
					deflaterOutputStream.close();
				}
				catch (IOException e)
				{
				}
			}
			if (fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
				}
				catch (IOException e)
				{
				}
			}
			deleteReportFile();
			success = false;
		}

		return success;
	}

	private void deleteReportFile()
	{
		if (reportFile != null)
		{
			// The result of delete is ignored, and the field is cleared either way.
			reportFile.delete();
			reportFile = null;
		}
	}

	/**
	 * This method must be overridden by subclasses
	 */
	protected abstract void writeBody(XmlSerializer serializer) throws IOException;

	protected static void writeStartTag(XmlSerializer serializer, ReportTag tag) throws IOException
	{
		writeStartTagWithTable(serializer, tag, null);
	}

	protected static void writeStartTagWithTable(XmlSerializer serializer, ReportTag tag, DataTable table) throws IOException
	{
		serializer.startTag("", tag.tagName);
		// The table attribute is written only when a table is given. For example, the device row's
		// D tag has none.
		if (table != null)
			writeAttribute(serializer, ReportAttribute.TABLE, table.tableName);
	}

	protected static void writeEndTag(XmlSerializer serializer, ReportTag tag) throws IOException
	{
		serializer.endTag("", tag.tagName);
	}

	protected final void writeAttribute(XmlSerializer serializer, ReportAttribute attribute) throws IOException
	{
		// This instance overload looks the value up in the engine. The static overloads take the
		// value explicitly.
		writeAttribute(serializer, attribute, engine.getAttributeValue(attribute));
	}

	protected static void writeAttribute(XmlSerializer serializer, ReportAttribute attribute, int i) throws IOException
	{
		writeAttribute(serializer, attribute, String.valueOf(i));
	}

	protected static void writeAttribute(XmlSerializer serializer, ReportAttribute attribute, long l) throws IOException
	{
		writeAttribute(serializer, attribute, String.valueOf(l));
	}

	protected static void writeAttribute(XmlSerializer serializer, ReportAttribute attribute, double d) throws IOException
	{
		writeAttribute(serializer, attribute, String.valueOf(d));
	}

	protected static void writeAttribute(XmlSerializer serializer, ReportAttribute attribute, Date d) throws IOException
	{
		// Date attributes are written as SQL timestamp strings, not in the UTC header format.
		String s = TimeUtils.getSqlTimestamp(d);
		writeAttribute(serializer, attribute, s);
	}

	protected static void writeAttribute(XmlSerializer serializer, ReportAttribute attribute, String s) throws IOException
	{
		writeAttribute(serializer, attribute, s, "");
	}

	protected static void writeAttribute(XmlSerializer serializer, ReportAttribute attribute, String s, String defaultValue) throws IOException
	{
		if (s == null)
		{
			// A null value falls back to defaultValue, or to "" when that is null too.
			s = defaultValue == null ? "" : defaultValue;
		}
		try
		{

			serializer.attribute("", attribute.name, StringUtil.removeControlCharacters(s)); // Remove control characters
		}
		catch (Exception e)
		{
			Log.e("BaseReportSerializer", "Caught an exception when trying to attribute " + attribute.name + " with value " + s);
			// If the first write fails, the default value is written instead. An exception from
			// this second call is not caught, so it propagates, and serializeToTempFile then
			// aborts.
			serializer.attribute("", attribute.name, defaultValue); // Fail safe - There shouldn't be any special characters in the
																															// default value
		}
	}

	/**
	 * Increments the consecutive failure count by one.
	 */
	protected final void incrementFailureCount()
	{
		// Reads the stored count and writes count + 1, so a stored 2 becomes "3".
		Integer failCount = getFailureCount();
		switch (getReportType())
		{
		case DataReport:
			store.updatePersistentContext("usage_report_failure_count", String.valueOf(++failCount));
			break;
		case CheckIn:
			store.updatePersistentContext("checkin_report_failure_count", String.valueOf(++failCount));
			break;
		default:
			break;
		}
	}

	protected final void resetFailureCount()
	{
		switch (getReportType())
		{
		case DataReport:
			store.updatePersistentContext("usage_report_failure_count", "0");
			break;
		case CheckIn:
			store.updatePersistentContext("checkin_report_failure_count", "0");
			break;
		default:
			break;
		}
	}

}
