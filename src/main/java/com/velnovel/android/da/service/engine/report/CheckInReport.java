/*
 * Serializes pending check-in records and moves their status through the send cycle.
 * hasPendingData loads the pending records from the store, and writeBody writes one c row per
 * record into a checkin table. markSending sets the records to Sending and increments the failure
 * counter. onSuccess sets them to Sent with a response time and resets the counter only when
 * processing the response succeeds; otherwise they go back to Pending. onFailure also returns them
 * to Pending. getExtraParams adds a header listing the distinct reason ordinals.
 */
package com.velnovel.android.da.service.engine.report;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.http.XmlHttpClient;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xmlpull.v1.XmlSerializer;

/**
 * CheckInReport is an implementation of the Report interface for check-ins.
 */
public final class CheckInReport extends BaseReportSerializer
{
    /**
     * Filled by hasPendingData during prepareReport. writeBody, getExtraParams and updateStatus
     * iterate it, so prepareReport must run first.
     */
    private List<ReporterCheckIn> pendingCheckIns;

    public CheckInReport( CheckInReporter engine )
    {
        super( engine );
    }

    @Override
    public final ReportType getReportType()
    {
        return ReportType.CheckIn;
    }

    @Override
	protected final boolean hasPendingData()
	{
    	pendingCheckIns = store.fetchPendingCheckIns();
    	// An empty list returns false, so no file is written and the factory returns null.
    	return pendingCheckIns.size() > 0;
	}

    @Override
    protected final void writeBody(XmlSerializer serializer) throws IOException
    {
        writeStartTagWithTable(serializer, ReportTag.TABLE, DataTable.CheckIn);
				for (ReporterCheckIn pendingCheckIn : pendingCheckIns)
				{
	        writeStartTag(serializer, ReportTag.C);
	
	        writeAttribute(serializer, ReportAttribute.DATETIME_T, TimeUtils.getSqlTimestamp(pendingCheckIn.timestamp));
	        // The reason is sent as its enum ordinal, so reordering CheckInReasonEnum changes the
	        // values written.
	        writeAttribute(serializer, ReportAttribute.REASON, pendingCheckIn.reason.ordinal());
	        // mobileSubscriber is dereferenced directly here, so each record needs one, while
	        // getSafeHashedImsi accepts null.
	        writeAttribute(serializer, ReportAttribute.SIM_MCC, mccOrDefault(pendingCheckIn.mobileSubscriber.getHomeNetwork()));
	        writeAttribute(serializer, ReportAttribute.SIM_MNC, mncOrDefault(pendingCheckIn.mobileSubscriber.getHomeNetwork()));
	        // HARDWAREID, MANUFACTURER and MODEL come from the engine and are the same on every
	        // row; OSVERSION comes from the record.
	        writeAttribute(serializer, ReportAttribute.HARDWAREID);
	        writeAttribute(serializer, ReportAttribute.OSVERSION, pendingCheckIn.osVersion);
	        writeAttribute(serializer, ReportAttribute.SUB_SHA256, getSafeHashedImsi(pendingCheckIn.mobileSubscriber));
	        writeAttribute(serializer, ReportAttribute.MANUFACTURER);
	        writeAttribute(serializer, ReportAttribute.MODEL);
	        
	        writeEndTag(serializer, ReportTag.C);
				}
        writeEndTag( serializer, ReportTag.TABLE );
    }

    @Override
    public final void markSending()
    {
			updateStatus(CheckInStatusEnum.Sending, null);
			// The counter rises before the outcome is known and is reset only in onSuccess, so it
			// counts consecutive attempts that did not succeed.
			incrementFailureCount();
    }

    @Override
    public final boolean onSuccess(ServerResponseParser responseParser)
    {
        Log.format("--> onSuccess(statusCode [%d], xmlResponse [%s]", responseParser.protocolVersion, responseParser.body);
        boolean success;
        // The parser's result alone decides between Sent and Pending.
        success = responseParser.process(super.store);
        if ( success )
        {
        		updateStatus(CheckInStatusEnum.Sent, TimeUtils.getCurrentUtcTime());
            // formatCurrentTime returns the time cached when the report was serialized, not the
            // time of the response.
            store.updatePersistentContext("last_checkin_report_time", this.formatCurrentTime());
						this.resetFailureCount();
        }
        else
        {
						// The records go back to Pending and the failure counter is not reset.
						updateStatus(CheckInStatusEnum.Pending, null);
        }

        Log.format("<-- onSuccess(%s)", String.valueOf(success));
        return success;
    }

    @Override
    public final void onFailure(ServerResponseParser responseParser)
    {
        Log.format("--> onFailure(statusCode [%d], xmlResponse [%s]", responseParser.protocolVersion, responseParser.body);
				updateStatus(CheckInStatusEnum.Pending, null);
    }

    @Override
    public final String getFileName()
    {
			return "last_checkin.zlib";
    }

    @Override
    public final Map<String, String> getExtraParams()
    {
        Map<String, String> params = super.getExtraParams();

        // TreeSet removes duplicates and sorts the ordinals. Example: ordinals 3, 1, 3 give
        // "#1#3#".
        Set<Integer> set = new TreeSet<Integer>();
        for (ReporterCheckIn pendingCheckIn : pendingCheckIns)
        {
            set.add(pendingCheckIn.reason.ordinal());
        }
        StringBuilder str = new StringBuilder();
        str.append("#");
        for (Integer i : set)
        {
            str.append(String.valueOf(i));
            str.append("#");
        }
        params.put(XmlHttpClient.checkinsHeader, str.toString());
        return params;
    }

    @Override
    public final String getReportTypeName()
    {
        return "checkin";
    }

		/**
		 * Applies the status to each loaded record and saves it. A null timestamp leaves the
		 * record's existing response time unchanged.
		 */
		private void updateStatus(CheckInStatusEnum status, Date responseTimestamp)
		{
        for (ReporterCheckIn pendingCheckIn : pendingCheckIns)
        {
			pendingCheckIn.status = status;
			if ( responseTimestamp != null )
			{
				pendingCheckIn.responseTimestamp = responseTimestamp;
			}
			store.updateReporterCheckIn(pendingCheckIn);
		}
		}
}
