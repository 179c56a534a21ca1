/*
 * Each constant holds a different single-bit mask, so any set of metrics packs into one int.
 */
package com.velnovel.android.da.service.engine.metrics.flags;

public enum CheckInMetric
{
	PLAN_24HOUR(1),
	PLAN_3D(2),
	SP_CONFIG_24H(4),
	SP_CONFIG_3D(8),
	RETURNED_7D(16),
	INSTALLED_28D(32),
	SP_CONVERT(64),
	ROAMING_PLAN_24HOUR(1 << 7),
	ROAMING_PLAN_3D(1 << 8);
	
	public int bit;
	
	private CheckInMetric(int b)
	{
		bit = b;
	}
}
