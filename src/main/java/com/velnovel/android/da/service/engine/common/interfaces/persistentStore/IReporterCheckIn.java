/*
 * Declares access to reporter check-ins. Check-ins are fetched by pending or sending status or by
 * reason type, and several insert variants either build a check-in from a CheckInReasonEnum or
 * accept a prepared ReporterCheckIn.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;

import java.util.List;

/**
 * IReporterCheckIn defines native accessor methods in the PersistentStore for the Reporter Check In entity
 *
 */
public interface IReporterCheckIn {
	
	/* Reporter Check Ins */
	public List<ReporterCheckIn> fetchPendingCheckIns();
	public List<ReporterCheckIn> fetchSendingCheckIns();
	/**
	 * Takes varargs, so one call can match several reasons at once.
	 */
	public List<ReporterCheckIn> fetchCheckInsOfType(CheckInReasonEnum... checkInReason);
	public CheckInReasonEnum fetchLastStatsCheckIn();
	public boolean createReporterCheckIn (ReporterCheckIn checkIn);
	public boolean createReporterCheckInIfNotExist (ReporterCheckIn checkIn);
	public boolean insertReporterCheckIn(CheckInReasonEnum checkInReason);
	/**
	 * The meta-state variant takes only a reason, like insertReporterCheckIn.
	 */
	public boolean insertMetaStateReporterCheckIn (CheckInReasonEnum checkInReason);
	public boolean insertReporterCheckInIfNotExist(CheckInReasonEnum checkInReason);
	public boolean updateReporterCheckIn(ReporterCheckIn checkIn);
	
}
