package com.velnovel.android.da.common.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.velnovel.android.da.common.fonts.CustomFontTypeEnum;
import com.velnovel.android.da.common.fonts.CustomFonts;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetData;
import com.velnovel.android.da.common.sdk.entities.WidgetSeries;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Map;

/**
 * This class provides utility methods related to updating widgets and the
 * persistent notification
 */
public class WidgetUtil {

	private static final String TAG = "WidgetUtil";

	private static final String PLAN_X_DAYS_REMAINING = "Summary_Plan_NDaysLeft";

	private static final String PLAN_1_DAY_REMAINING = "Summary_Plan_1DayLeft";

	private static final String PLAN_X_HOURS_REMAINING = "Summary_Plan_NHoursLeft";

	private static final String PLAN_1_HOUR_REMAINING = "Summary_Plan_1HourLeft";

	private static final String PLAN_X_MINS_REMAINING = "Summary_Plan_NMinutesLeft";

	private static final String PLAN_1_MIN_REMAINING = "Summary_Plan_1MinuteLeft";

	private static final String PLAN_1_DAY_TO_START = "Summary_Plan_OneDayTillPlanStart";

	private static final String PLAN_1_MIN_TO_START = "Summary_Plan_OneMinuteTillPlanStart";

	private static final String PLAN_1_HOUR_TO_START = "Summary_Plan_OneHourTillPlanStart";

	private static final String PLAN_X_DAYS_TO_START = "Summary_Plan_DaysTillPlanStart";

	private static final String PLAN_X_HOURS_TO_START = "Summary_Plan_HoursTillPlanStart";

	private static final String PLAN_X_MINS_TO_START = "Summary_Plan_MinutesTillPlanStart";

	private static final String PLAN_EXPIRED = "Summary_Plan_Expired";

	private static final String USED_THIS_PLAN = "Summary_PlanUsedAmount";

	private static final int MAX_PERCENT = 100;

	/**
	 * Updates the application widget views with the series of the selected
	 * plan mode
	 * 
	 * @param context
	 * @param views
	 * @param data
	 * @param selectedMode
	 *            plan mode to show, Mobile if null
	 * @throws InvalidParameterException
	 *             exception if the provided views container or data are null.
	 * @see WidgetData
	 */
	public static void updatePlanWidgetViews(Context context,
			RemoteViews views, WidgetData data, PlanModeTypeEnum selectedMode)
			throws InvalidParameterException {
		// Both checks throw before any view is touched, so a failed call leaves the views as they
		// were.
		if (views == null) {
			throw new InvalidParameterException("views");
		}
		if (data == null) {
			throw new InvalidParameterException("data");
		}
		if (selectedMode == null) {
			selectedMode = PlanModeTypeEnum.Mobile;
		}

		// Iterate the WidgetSeriesMap and pull out the selected series and call
		// updateWidgetPlanViews
		for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : data
				.getSeriesMap().entrySet()) {
			PlanModeTypeEnum planModeType = entry.getKey();
			WidgetSeries series = entry.getValue();

			// Only the first entry matching the mode is drawn. With no series for the mode, the
			// views are left unchanged.
			if (planModeType == selectedMode) {
				updateWidgetPlanViews(context, views, series,
						data.getTimestamp());
				break;
			}
		}
	}

	// Updates the persistent notification views (Static Notification)
	public static void updatePersistentNotificationViews(Context context,
			RemoteViews views, WidgetData data, PlanModeTypeEnum selectedMode)
			throws InvalidParameterException {
		if (views == null) {
			throw new InvalidParameterException("views");
		}
		if (data == null) {
			throw new InvalidParameterException("data");
		}
		if (selectedMode == null) {
			selectedMode = PlanModeTypeEnum.Mobile;
		}

		// Iterate the WidgetSeriesMap and call
		// updatePersistentNotificationsViews for every series
		for (Map.Entry<PlanModeTypeEnum, WidgetSeries> entry : data
				.getSeriesMap().entrySet()) {
			PlanModeTypeEnum planModeType = entry.getKey();
			WidgetSeries series = entry.getValue();

			// Every series in the map is drawn, each into the views named for its own mode.
			updatePersistentNotificationsViews(context, views, series,
					data.getTimestamp(), planModeType);

		}
	}

	/**
	 * Calculates the percentage that x is out of y, 100% if y is 0 and x is
	 * not
	 * 
	 * @param x
	 * @param y
	 * @return percentage of x out of y
	 */
	private static int getPercentage(long x, long y) {
		// A zero period would otherwise divide by zero. Any elapsed time against a zero period
		// counts as the full 100, and none counts as 0.
		if (y == 0) {
			if (x == 0) {
				return 0;
			} else {
				return MAX_PERCENT;
			}
		}
		// Rounds to the nearest percent: 1 of 3 gives 33 and 2 of 3 gives 67. The result is not
		// capped, so x larger than y gives more than 100.
		return (int) Math.round((((double) x) / y) * 100);
	}

	/**
	 * Updates the persistent notification views of one plan mode: logo, plan
	 * icon, usage bars, unlimited icon, usage text and time remaining text.
	 * 
	 * @param context
	 * @param views
	 * @param series
	 * @param timestamp
	 * @param pmte
	 */

	private static void updatePersistentNotificationsViews(Context context,
			RemoteViews views, WidgetSeries series, long timestamp,
			PlanModeTypeEnum pmte) {

		// Date of the new timestamp asked for
		Date timestampDate = new Date(timestamp);
		// Both boundaries clamp the same timestamp. The start is reused for the elapsed time
		// behind the day bar and for the time-to-start text.
		Date currentMonthStart = series.getBasePlanConfig()
				.clampToPeriodBoundary(timestampDate,
						BoundaryTypeEnum.StartBoundary);
		Date currentMonthEnd = series.getBasePlanConfig()
				.clampToPeriodBoundary(timestampDate,
						BoundaryTypeEnum.EndBoundary);
		long mobileDataUsed = series.getTotalUsage();
		long mobileDataCap = series.getUsageLimit();
		IPlanConfig planConf = series.getBasePlanConfig();

		// MC Logo Icon
		int iconTextSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
						.getDisplayMetrics()); // 20dp
		// A text color of -1 is opaque white as an ARGB int, and a stroke width of 0 skips the
		// shadow pass. The dp size is truncated to whole pixels, e.g. 20dp at density 1.5 gives
		// 30.
		views.setImageViewBitmap(
				ResourceUtil.getResourceIdByName(context,
						"mc_persisent_logo"),
				buildIconBitmap(context, ResourceUtil
						.getStringResourceByName(context,
								"ic_app_logo"), iconTextSizePx,
						-1, 0, 0));

		// Resource names of the views belonging to the plan mode
		String overageBarName;
		String normalBarName;
		String barName;
		String unlimitedIconName;
		String labelName;
		String textDataName;
		String warnBarName;
		String textDaysName;
		String largeIconName;
		String daysBarName;

		switch (pmte) {
		case Roaming:
			overageBarName = "progress_bar_overage_roaming";
			normalBarName = "progress_bar_normal_roaming";
			barName = "roam_bar";
			unlimitedIconName = "icon_unlimited_roaming";
			labelName = "roam_label";
			textDataName = "roaming_text_data";
			warnBarName = "progress_bar_warn_roaming";
			textDaysName = "roaming_text_days_left";
			largeIconName = "ic_widget_roaming";
			daysBarName = "progress_bar_days_roaming";
			break;
		case Wifi:
			overageBarName = "progress_bar_overage_wifi";
			normalBarName = "progress_bar_normal_wifi";
			barName = "wifi_bar";
			unlimitedIconName = "icon_unlimited_wifi";
			labelName = "wifi_label";
			textDataName = "wifi_text_data";
			warnBarName = "";
			textDaysName = "wifi_text_days_left";
			largeIconName = "ic_widget_wifi";
			daysBarName = "";
			break;
		default:
			overageBarName = "progress_bar_overage_mobile";
			normalBarName = "progress_bar_normal_mobile";
			barName = "home_bar";
			unlimitedIconName = "icon_unlimited_mobile";
			labelName = "home_label";
			textDataName = "mobile_text_data";
			warnBarName = "progress_bar_warn_mobile";
			textDaysName = "mobile_text_days_left";
			largeIconName = "ic_widget_mobile";
			daysBarName = "progress_bar_days_mobile";
			break;
		}

		// Large plan icon
		int largeIconSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources()
						.getDisplayMetrics()); // 90dp
		views.setImageViewBitmap(ResourceUtil.getResourceIdByName(context,
				largeIconName), buildIconBitmap(context,
				ResourceUtil.getStringResourceByName(context, largeIconName),
				largeIconSizePx, -1, 0, 0));

		int barId = ResourceUtil.getResourceIdByName(context, barName);
		int labelId = ResourceUtil.getResourceIdByName(context, labelName);
		int unlimitedIconId = ResourceUtil.getResourceIdByName(context,
				unlimitedIconName);
		int normalBarId = ResourceUtil.getResourceIdByName(context,
				normalBarName);
		int overageBarId = ResourceUtil.getResourceIdByName(context,
				overageBarName);
		int warnBarId = ResourceUtil.getResourceIdByName(context,
				warnBarName);
		int daysBarId = ResourceUtil.getResourceIdByName(context,
				daysBarName);

		CharSequence usageString = buildDataUsedString(context,
				mobileDataUsed, mobileDataCap);
		views.setTextViewText(
				ResourceUtil.getResourceIdByName(context, textDataName),
				usageString);
		int remainingTextId = ResourceUtil.getResourceIdByName(context,
				textDaysName);

		// Branch order matters: unlimited (cap -1) is handled before any usage comparison, because
		// a cap of -1 would make every usage look like overage.
		if (planConf.getPlanModeType() == PlanModeTypeEnum.Wifi) {

			views.setViewVisibility(unlimitedIconId, View.GONE);

		} else if (planConf.getIsConfigured() == false) {
			// An unconfigured plan shows only an empty normal bar.
			views.setViewVisibility(labelId, View.VISIBLE);
			views.setViewVisibility(barId, View.VISIBLE);
			views.setViewVisibility(unlimitedIconId, View.GONE);
			views.setViewVisibility(normalBarId, View.VISIBLE);
			views.setViewVisibility(overageBarId, View.GONE);
			views.setViewVisibility(warnBarId, View.GONE);
			views.setViewVisibility(daysBarId, View.GONE);
			views.setProgressBar(normalBarId, MAX_PERCENT, 0, false);
		} else if (mobileDataCap == -1) { // in infinite mode

			// unlimited plans show a full overage bar
			views.setViewVisibility(normalBarId, View.GONE);
			views.setViewVisibility(overageBarId, View.VISIBLE);
			views.setProgressBar(overageBarId, MAX_PERCENT,
					MAX_PERCENT, false);

			int iconTextSizePx1 = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
							.getDisplayMetrics()); // 50dp
			views.setImageViewBitmap(unlimitedIconId, buildIconBitmap(
					context, ResourceUtil.getStringResourceByName(context,
							"ic_infinite"),
					iconTextSizePx1, -1, 0, 0));

			views.setViewVisibility(labelId, View.VISIBLE);
			views.setViewVisibility(barId, View.VISIBLE);
			views.setViewVisibility(unlimitedIconId, View.VISIBLE);

		} else {

			// In overage the bar shows the cap's share of the usage: 1,500 used against a 1,000
			// cap gives 67.
			if (mobileDataUsed > mobileDataCap) {

				views.setViewVisibility(normalBarId, View.GONE);
				views.setViewVisibility(overageBarId, View.VISIBLE);
				views.setProgressBar(overageBarId, MAX_PERCENT,
						Math.round(((float) (mobileDataCap)
								/ mobileDataUsed * 100.0f)), false);

			} else {
				views.setViewVisibility(overageBarId, View.GONE);
				long dataLimit = mobileDataCap;
				long dataUsage = mobileDataUsed;
				// In this branch usage never exceeds the cap, so the percent is at most 100. A
				// zero cap with zero usage gives 0/0 = NaN, which Math.round turns into 0.
				int usagePercent = Math.round(((float) dataUsage)
						/ dataLimit * 100.0f);

				if (!PlanModeTypeEnum.Wifi.equals(pmte)) {
					long timeSinceStart = timestamp
							- currentMonthStart.getTime();
					long planPeriodDuration = series.getBasePlanConfig()
							.getPlanPeriodDuration();
					int daysPercent = getPercentage(timeSinceStart,
							planPeriodDuration);

					// The warn bar replaces the day and normal bars when usage runs ahead of
					// elapsed time, for example 60% used at 40% of the period.
					if (usagePercent > daysPercent) {
						views.setViewVisibility(daysBarId, View.GONE);
						views.setViewVisibility(warnBarId, View.VISIBLE);
						views.setViewVisibility(normalBarId, View.GONE);
						views.setProgressBar(warnBarId, MAX_PERCENT,
								usagePercent, false);
					} else {
						views.setViewVisibility(daysBarId, View.VISIBLE);
						views.setViewVisibility(warnBarId, View.GONE);
						views.setViewVisibility(normalBarId, View.VISIBLE);
						views.setProgressBar(daysBarId, MAX_PERCENT,
								daysPercent, false);
					}

				} else {
					views.setViewVisibility(normalBarId, View.VISIBLE);
					views.setViewVisibility(overageBarId, View.GONE);

				}
				// This runs after the branch above, so the normal bar carries the usage percent
				// even while the warn bar hides it.
				views.setProgressBar(normalBarId, MAX_PERCENT, usagePercent, false);

			}

			views.setViewVisibility(labelId, View.VISIBLE);
			views.setViewVisibility(barId, View.VISIBLE);
			views.setViewVisibility(unlimitedIconId, View.GONE);

		}
		// Time text appears only for configured plans. Before the start it counts down to the
		// period start, otherwise to the period end.
		if (planConf.getIsConfigured()) {
			// Time
			boolean isBeforePlanStart = (timestampDate
					.compareTo(currentMonthStart) < 0);
			long duration;
			if (isBeforePlanStart) {
				// Time until the beginning of the new month
				duration = currentMonthStart.getTime()
						- timestampDate.getTime();
			} else {
				// Time until the end of the current month
				duration = currentMonthEnd.getTime() - timestampDate.getTime();
			}

			CharSequence timeText = buildTimeRemainingString(context,
					isBeforePlanStart, duration);
			views.setTextViewText(remainingTextId, timeText);
			views.setViewVisibility(remainingTextId, View.VISIBLE);

		} else {
			views.setViewVisibility(remainingTextId, View.GONE);
		}

		// Show or hide the roaming and wifi plan views
		if (planConf.getPlanModeType() == PlanModeTypeEnum.Roaming) {
			setRoamingProgressbarVisible(context, views,
					series.getIsVisible());
		} else if (planConf.getPlanModeType() == PlanModeTypeEnum.Wifi) {
			setWifiProgressbarVisible(context, views, series.getIsVisible());
		}

	}

	/**
	 * 
	 * any customizations on Static Notification based upon checkbox changes
	 * related to ROAMING MODE are dealt with in this method.
	 * 
	 * 
	 * @param context
	 * @param views
	 * @param isVisible
	 */
	private static void setRoamingProgressbarVisible(Context context,
			RemoteViews views, boolean isVisible) {
		// GONE rather than INVISIBLE, so hidden rows and their spacers give up their layout space.
		int visibility = isVisible == true ? View.VISIBLE : View.GONE;
		int barId1 = ResourceUtil.getResourceIdByName(context,
				"roam_bar");
		int barId2 = ResourceUtil.getResourceIdByName(context,
				"bar_space_roam_wifi");
		int labelId1 = ResourceUtil.getResourceIdByName(context,
				"roam_label");
		int labelId2 = ResourceUtil.getResourceIdByName(context,
				"text_space_roam_wifi");

		views.setViewVisibility(barId1, visibility);
		views.setViewVisibility(labelId1, visibility);
		views.setViewVisibility(barId2, visibility);
		views.setViewVisibility(labelId2, visibility);

	}

	/**
	 * 
	 * any customizations on Static Notification based upon checkbox changes
	 * related to WIFI MODE are dealt with in this method.
	 * 
	 * 
	 * @param context
	 * @param views
	 * @param isVisible
	 */

	private static void setWifiProgressbarVisible(Context context,
			RemoteViews views, boolean isVisible) {
		int visibility = isVisible == true ? View.VISIBLE : View.GONE;
		int barId1 = ResourceUtil.getResourceIdByName(context,
				"wifi_bar");
		int barId2 = ResourceUtil.getResourceIdByName(context,
				"bar_space_wifi");
		int labelId1 = ResourceUtil.getResourceIdByName(context,
				"wifi_label");
		int labelId2 = ResourceUtil.getResourceIdByName(context,
				"text_space_wifi");

		views.setViewVisibility(barId1, visibility);
		views.setViewVisibility(labelId1, visibility);
		views.setViewVisibility(barId2, visibility);
		views.setViewVisibility(labelId2, visibility);

	}

	/**
	 * Updates widget views with provided series data.
	 * 
	 * @see WidgetSeries
	 * @see WidgetData
	 * @param context
	 * @param views
	 * @param series
	 * @param timestamp
	 */
	private static void updateWidgetPlanViews(Context context,
			RemoteViews views, WidgetSeries series, long timestamp) {
		long usage = series.getTotalUsage();
		long quota = series.getUsageLimit();
		IPlanConfig planConf = series.getBasePlanConfig();
		int color = ResourceUtil.getColorResourceByName(context, "widget_text");
		int shadowColor = ResourceUtil.getColorResourceByName(context,
				"widget_drop_shadow");

		// MC Icon
		int iconTextSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources()
						.getDisplayMetrics()); // 60dp
		views.setImageViewBitmap(ResourceUtil.getResourceIdByName(context,
				"icon_app"), buildIconBitmap(context,
				ResourceUtil.getStringResourceByName(context,
						"ic_app_logo"), iconTextSizePx, color,
				0, 0));

		// Plan Icon
		String planIconText;
		switch (planConf.getPlanModeType()) {
		case Roaming:
			planIconText = "ic_widget_roaming";
			break;
		case Wifi:
			planIconText = "ic_widget_wifi";
			break;
		default:
			planIconText = "ic_widget_mobile";
			break;
		}
		int planIconTextSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources()
						.getDisplayMetrics()); // 90dp
		views.setImageViewBitmap(ResourceUtil.getResourceIdByName(context,
				"icon_plan"), buildIconBitmap(context,
				ResourceUtil.getStringResourceByName(context, planIconText),
				planIconTextSizePx, color, 0, 0));
		boolean isBeforePlanStart = false;
		long duration = 0;
		if (planConf.getIsConfigured()) {
			// Date of the new timestamp asked for
			Date timestampDate = new Date(timestamp);
			Date currentMonthStart = planConf.clampToPeriodBoundary(
					timestampDate, BoundaryTypeEnum.StartBoundary);
			Date currentMonthEnd = planConf.clampToPeriodBoundary(
					timestampDate, BoundaryTypeEnum.EndBoundary);

			// Time
			isBeforePlanStart = (timestampDate.compareTo(currentMonthStart) < 0);

			if (isBeforePlanStart) {
				// Time until the beginning of the new month
				duration = currentMonthStart.getTime()
						- timestampDate.getTime();
			} else {
				// Time until the end of the current month
				duration = currentMonthEnd.getTime() - timestampDate.getTime();
			}

		}

		// Update dynamic elements: Header Text, progress bar/unlimited icon,
		// data remaining text, time progress text
		// set header text/progress bar/unlimited icon visibility
		int progressBarContainerId = ResourceUtil.getResourceIdByName(context,
				"progress_bar_container");
		int iconUnlimitedId = ResourceUtil.getResourceIdByName(context,
				"icon_unlimited");
		boolean showProgressBar = false;
		boolean showUnlimitedIcon = false;
		String messageId = "";
		if (planConf.getPlanModeType() == PlanModeTypeEnum.Wifi) {
			messageId = "Widget_WifiUsage";
		} else if (planConf.getIsConfigured()) {
			// A quota of -1 marks an unlimited plan. It is resolved here before usage is compared
			// with the quota.
			boolean isUnlimitedPlan = (quota == -1);

			// Once the plan has started, a negative duration means the period end has passed,
			// which leads to the expired header below.
			if (isBeforePlanStart || duration >= 0) {
				if (isBeforePlanStart) {
					messageId = "Widget_PlanNotStarted";
					// Before the start, a limited plan still shows its bar, and an unlimited one
					// shows neither bar nor icon.
					showProgressBar = (!isUnlimitedPlan);
				} else if (isUnlimitedPlan) {
					messageId = "Widget_UnlimitedData";
					showUnlimitedIcon = true;
				} else {
					showProgressBar = true;
					if (usage > quota) {
						messageId = "Alarm_Title_PlanLimitExceeded";
					} else {
						// If the usage is > 80% of the plan limit
						if (((float) usage) / quota > 0.8f) {
							// The test is strictly above 0.8: 800 of 1,000 still reads as normal
							// usage, and 801 reads as nearing the limit.
							messageId = "Widget_NearingPlanLimit";
						} else {
							switch (planConf.getPlanModeType()) {
							case Roaming:
								messageId = "Widget_RoamingUsage";
								break;
							default:
								messageId = "Widget_MobileUsage";
								break;
							}
						}
					}
				}
			} else {
				messageId = "Summary_Plan_Expired_Plan";
				showProgressBar = (!isUnlimitedPlan);
			}
		} else {
			messageId = "Widget_NoPlanSet";
		}
		// set container on widget view to visibility
		views.setViewVisibility(progressBarContainerId,
				(showProgressBar ? View.VISIBLE : View.INVISIBLE));
		// The bar container uses INVISIBLE so it keeps its space in the layout, while the
		// unlimited icon uses GONE and frees it.
		views.setViewVisibility(iconUnlimitedId, (showUnlimitedIcon ? View.VISIBLE
				: View.GONE));
		views.setTextViewText(ResourceUtil.getResourceIdByName(context,
				"text_header"), ResourceUtil.getStringResourceByName(
				context, messageId));

		// Unlimited icon
		if (showUnlimitedIcon) {
			int iconTextStrokeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
							.getDisplayMetrics()); // 1dp
			int iconTextSizePx1 = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
							.getDisplayMetrics()); // 50dp
			views.setImageViewBitmap(iconUnlimitedId, buildIconBitmap(
					context, ResourceUtil.getStringResourceByName(context,
							"ic_infinite"),
					iconTextSizePx1, color, iconTextStrokeWidth, shadowColor));
		}

		// Progress bar
		if (showProgressBar) {
			int normalId = ResourceUtil.getResourceIdByName(context,
					"progress_bar_normal");
			int overageId = ResourceUtil.getResourceIdByName(context,
					"progress_bar_overage");
			int dayProgressId = ResourceUtil.getResourceIdByName(context,
					"progress_bar_days");
			int warnId = ResourceUtil.getResourceIdByName(context,
					"progress_bar_warn");

			// The quota is never -1 here, since showProgressBar is only set for limited plans.
			if (usage > quota) {
				views.setViewVisibility(normalId, View.GONE);
				views.setViewVisibility(overageId, View.VISIBLE);
				views.setProgressBar(overageId, MAX_PERCENT,
						Math.round((((float) quota) / usage * 100.0f)), false);
			} else {
				views.setViewVisibility(normalId, View.VISIBLE);
				views.setViewVisibility(overageId, View.GONE);
				long dataLimit = quota;
				long dataUsage = usage;
				int usagePercent = Math.round(((float) dataUsage)
						/ dataLimit * 100.0f);

				// Elapsed time is measured from the period start of the same timestamp, so the day
				// bar and the usage percent share one period.
				long timeSinceStart = timestamp
						- planConf.clampToPeriodBoundary(new Date(timestamp),
								BoundaryTypeEnum.StartBoundary).getTime();
				long planPeriodDuration = series.getBasePlanConfig()
						.getPlanPeriodDuration();
				int daysPercent = getPercentage(timeSinceStart,
						planPeriodDuration);

				if (usagePercent > daysPercent) {
					views.setViewVisibility(dayProgressId, View.GONE);
					views.setViewVisibility(warnId, View.VISIBLE);
					views.setViewVisibility(normalId, View.GONE);
					views.setProgressBar(warnId, MAX_PERCENT, usagePercent,
							false);
				} else {
					views.setViewVisibility(dayProgressId, View.VISIBLE);
					views.setViewVisibility(warnId, View.GONE);
					views.setViewVisibility(normalId, View.VISIBLE);
					views.setProgressBar(dayProgressId, MAX_PERCENT,
							daysPercent, false);
					// The normal bar's progress is set only in this case. When the warn bar is
					// shown, the normal bar is hidden and is not updated.
					views.setProgressBar(normalId, MAX_PERCENT, usagePercent,
							false);
				}
			}
		}

		// Usage
		CharSequence usageString = buildDataUsedString(context, usage, quota);
		views.setTextViewText(ResourceUtil.getResourceIdByName(context,
				"text_usage"), usageString);

		// Time remaining (and the divider)
		int progressTextId = ResourceUtil.getResourceIdByName(context,
				"text_progress");
		int progressDividerId = ResourceUtil.getResourceIdByName(context,
				"text_progress_divider");
		if (planConf.getIsConfigured()) {
			CharSequence timeText = buildTimeRemainingString(context,
					isBeforePlanStart, duration);
			views.setTextViewText(progressTextId, timeText);

			views.setViewVisibility(progressTextId, View.VISIBLE);
			views.setViewVisibility(progressDividerId, View.VISIBLE);
		} else {
			// INVISIBLE keeps the row's layout in place when no time text applies.
			views.setViewVisibility(progressTextId, View.INVISIBLE);
			views.setViewVisibility(progressDividerId, View.INVISIBLE);
		}
	}

	/**
	 * Generates a bitmap of provided icon font text
	 * 
	 * @return bitmap
	 */
	private static Bitmap buildIconBitmap(Context context, String text,
			int textSizePx, int textColor, int strokeWidth, int strokeColor) {
		// Create a blank working canvas to draw the icon into
		Bitmap bitmap = Bitmap.createBitmap(textSizePx + strokeWidth,
				textSizePx + strokeWidth, Bitmap.Config.ARGB_4444);// "Config.ARGB_8888"
																	// is
																	// preferred
																	// but uses
																	// more
																	// memory
		Canvas canvas = new Canvas(bitmap);

		// Draw icon text
		Paint paint = new Paint();
		paint.setTypeface(CustomFonts.getFont(context,
				CustomFontTypeEnum.Icomoon));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSizePx);
		// With null text the new bitmap is returned as created, with nothing drawn into it.
		if (text != null) {
			// Stroke
			if (strokeWidth > 0) {
				paint.setColor(strokeColor);
				// The y coordinate is the text baseline. The shadow pass sits strokeWidth right of
				// and below the fill. With 1dp at density 2, a 50dp icon gets a 102×102 bitmap,
				// with the shadow at x 2, baseline 100, and the fill at x 0, baseline 98.
				canvas.drawText(text, strokeWidth, textSizePx, paint);
			}
			// Fill
			paint.setColor(textColor);
			canvas.drawText(text, 0, textSizePx - strokeWidth, paint);
		}
		return bitmap;
	}

	/**
	 * Generates data used string from the lower-cased plan used amount
	 * format. Byte count converted into its most significant, human-readable
	 * metric. Emboldens usage amount.
	 * 
	 * @return data used formatted char sequence
	 */
	private static CharSequence buildDataUsedString(Context context, long usage,
			long limit) {
		// Format usage string
		String usageString = BinaryUnitType.byteCountToString(context, usage);

		// Format full string
		String formatString = ResourceUtil.getStringResourceByName(context,
				USED_THIS_PLAN).toLowerCase();

		// Embolden number used
		SpannableStringBuilder dataUsedString = new SpannableStringBuilder(
				String.format(formatString, usageString));
		// The bold span covers the first usageString.length() characters, so it lands on the
		// amount only when the plan-used format begins with its placeholder. Because the format
		// was lowercased before the amount went in, the amount keeps its own case.
		dataUsedString.setSpan(new StyleSpan(Typeface.BOLD), 0,
				usageString.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return dataUsedString;
	}

	/**
	 * Generates the lower-cased time remaining string. An expired plan gets
	 * the expired text. More than a day of time remaining uses the day
	 * phrasing, up to 90 minutes the minute phrasing and otherwise the hour
	 * phrasing, each with the text until plan start when the plan has not
	 * started yet.
	 * 
	 * @return time remaining formatted char sequence
	 */
	private static CharSequence buildTimeRemainingString(Context context,
			boolean isBeforePlanStart, long duration) {
		String messageId;
		long timeRemaining = -1;
		// A negative duration counts as expired only after the plan has started; before the start,
		// the duration is the positive gap up to the start. The day phrasing needs strictly more
		// than 86,400,000 ms, so exactly one day falls to the hour phrasing and reads as 25.
		if (!isBeforePlanStart && duration < 0) {
			messageId = PLAN_EXPIRED;
		} else if (duration > 24 * 60 * 60 * 1000) {
			// If there is more than one day left
			int timeRemainingDays = (int) (duration / 1000 / 60 / 60 / 24);
			// The shown count is the floored day count plus one, so 36 hours left shows 2 days and
			// 3 days 1 hour shows 4.
			timeRemaining = timeRemainingDays + 1;
			if (timeRemainingDays == 0) {
				messageId = isBeforePlanStart ? PLAN_1_DAY_TO_START
						: PLAN_1_DAY_REMAINING;
			} else {
				messageId = isBeforePlanStart ? PLAN_X_DAYS_TO_START
						: PLAN_X_DAYS_REMAINING;
			}
		} else if (duration <= 90 * 60 * 1000) {
			// Floored minutes plus one: 45 min 30 s shows 46, and exactly 90 minutes shows 91. The
			// singular message is picked when the floored value is 0, that is, under 60
			// seconds left.
			int timeRemainingMins = (int) (duration / 1000 / 60);
			timeRemaining = timeRemainingMins + 1;
			if (timeRemainingMins == 0) {
				messageId = isBeforePlanStart ? PLAN_1_MIN_TO_START
						: PLAN_1_MIN_REMAINING;
			} else {
				messageId = isBeforePlanStart ? PLAN_X_MINS_TO_START
						: PLAN_X_MINS_REMAINING;
			}
		} else {
			// Floored hours plus one: 3 h 30 min shows 4. This branch covers just over 90 minutes
			// up to exactly one day.
			int timeRemainingHours = (int) (duration / 1000 / 60 / 60);
			timeRemaining = timeRemainingHours + 1;
			if (timeRemainingHours == 1) {
				messageId = isBeforePlanStart ? PLAN_1_HOUR_TO_START
						: PLAN_1_HOUR_REMAINING;
			} else {
				messageId = isBeforePlanStart ? PLAN_X_HOURS_TO_START
						: PLAN_X_HOURS_REMAINING;
			}
		}

		// Add the time remaining to the message
		String formatString = ResourceUtil.getStringResourceByName(context,
				messageId);

		// The count is formatted before lowercasing, so the whole resulting text is lower case.
		// String.format ignores unused arguments, so the expired text works without a placeholder
		// even though the count stays -1.
		SpannableStringBuilder timeRemainingString = new SpannableStringBuilder(
				String.format(formatString, timeRemaining).toLowerCase());
		return timeRemainingString;

	}
}
