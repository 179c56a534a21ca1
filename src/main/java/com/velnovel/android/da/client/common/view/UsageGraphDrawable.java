package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.BarGraphSeries;
import com.velnovel.android.da.client.common.data.UsageStat;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.utilities.BinaryUnitType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Bar graph of usage over time: one stacked bar per interval of barIntervalSeconds from
 * startTimeSeconds over durationSeconds, each enabled series in its plan mode's colour. Time
 * labels are placed every labelIntervalSeconds, the usage scale runs from 0 to the highest bar.
 * The host fills the public fields; the picture is kept in cachedBitmap until the host drops it.
 */
public class UsageGraphDrawable extends Drawable {
    private static final UsageFilterEnum[] FILTERS = {UsageFilterEnum.All, UsageFilterEnum.ZeroRatedOnly,
            UsageFilterEnum.NonZeroRatedOnly};

    private final Context context;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public final List<BarGraphSeries> seriesList = new ArrayList<BarGraphSeries>();
    public double barIntervalSeconds = 3600.0;
    public double durationSeconds;
    public double labelIntervalSeconds;
    public long startTimeSeconds;
    public IntervalTypeEnum intervalType;
    public Date planStartDate;
    /**
     * Bar totals per series and bar, built on the next draw after being cleared.
     */
    public long[][] cachedBarData;
    public String[] cachedXLabels;
    public String[] cachedYLabels;
    public long cachedMaxUsage;
    public long cachedTotalUsage;
    public Bitmap cachedBitmap;

    public UsageGraphDrawable(Context context) {
        this.context = context;
        textPaint.setColor(Color.GRAY);
        linePaint.setColor(Color.LTGRAY);
    }

    public void clearSeries() {
        seriesList.clear();
        cachedBarData = null;
    }

    private int getBarCount() {
        if (barIntervalSeconds <= 0 || durationSeconds <= 0) {
            return 0;
        }
        // durationSeconds counts the end second of the range too
        return (int) Math.ceil((durationSeconds - 1) / barIntervalSeconds);
    }

    private void buildBarData() {
        int barCount = getBarCount();
        cachedBarData = new long[seriesList.size()][barCount];
        cachedTotalUsage = 0;
        long[] stacks = new long[barCount];
        // The engine buckets usage by calendar hour or day; a bucket goes to the bar holding its middle
        long halfBucketSeconds = intervalType == IntervalTypeEnum.Hourly ? 1800L : 43200L;
        for (int s = 0; s < seriesList.size(); s++) {
            BarGraphSeries series = seriesList.get(s);
            if (!series.isEnabled()) {
                continue;
            }
            for (UsageFilterEnum filter : FILTERS) {
                for (IUsageStat stat : series.getUsageStats(filter)) {
                    long seconds = ((UsageStat) stat).getTimestamp() / 1000L + halfBucketSeconds;
                    int bar = (int) Math.floor((seconds - startTimeSeconds) / barIntervalSeconds);
                    if (bar >= 0 && bar < barCount) {
                        cachedBarData[s][bar] += stat.getTotalUsage();
                        stacks[bar] += stat.getTotalUsage();
                        cachedTotalUsage += stat.getTotalUsage();
                    }
                }
            }
        }
        cachedMaxUsage = 0;
        for (long stack : stacks) {
            cachedMaxUsage = Math.max(cachedMaxUsage, stack);
        }
        cachedYLabels = new String[]{BinaryUnitType.byteCountToString(context, 0),
                BinaryUnitType.byteCountToString(context, cachedMaxUsage)};
        cachedXLabels = null;
    }

    private void buildXLabels() {
        String pattern = intervalType == IntervalTypeEnum.Hourly ? "HH:mm" : "d MMM";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        int labelCount = labelIntervalSeconds <= 0 ? 0 : (int) Math.ceil(durationSeconds / labelIntervalSeconds);
        cachedXLabels = new String[labelCount];
        for (int i = 0; i < labelCount; i++) {
            long seconds = startTimeSeconds + (long) (i * labelIntervalSeconds);
            cachedXLabels[i] = format.format(new Date(seconds * 1000L));
        }
    }

    private int getSeriesColor(BarGraphSeries series) {
        switch (series.getPlanModeType()) {
            case Wifi:
                return ThemeAttributes.resolveColor(context, R.attr.wifi);
            case Roaming:
                return ThemeAttributes.resolveColor(context, R.attr.roaming);
            default:
                return ThemeAttributes.resolveColor(context, R.attr.mobile);
        }
    }

    private void render(Canvas canvas, int width, int height) {
        if (cachedBarData == null) {
            buildBarData();
        }
        if (cachedXLabels == null) {
            buildXLabels();
        }
        float textSize = Math.max(10f, height / 20f);
        textPaint.setTextSize(textSize);
        float bottom = height - textSize * 1.5f;
        float top = textSize * 1.5f;
        canvas.drawLine(0, bottom, width, bottom, linePaint);

        int barCount = getBarCount();
        if (barCount > 0 && cachedMaxUsage > 0) {
            float slot = (float) width / barCount;
            float[] stackTops = new float[barCount];
            for (int b = 0; b < barCount; b++) {
                stackTops[b] = bottom;
            }
            for (int s = 0; s < cachedBarData.length; s++) {
                barPaint.setColor(getSeriesColor(seriesList.get(s)));
                for (int b = 0; b < barCount; b++) {
                    long usage = cachedBarData[s][b];
                    if (usage > 0) {
                        float barHeight = (bottom - top) * usage / cachedMaxUsage;
                        canvas.drawRect(b * slot + slot * 0.15f, stackTops[b] - barHeight,
                                (b + 1) * slot - slot * 0.15f, stackTops[b], barPaint);
                        stackTops[b] -= barHeight;
                    }
                }
            }
        }

        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < cachedXLabels.length; i++) {
            float x = (float) (i * labelIntervalSeconds / durationSeconds * width);
            canvas.drawText(cachedXLabels[i], x, height - textSize * 0.3f, textPaint);
        }
        canvas.drawText(cachedYLabels[cachedYLabels.length - 1], 0, textSize, textPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        if (cachedBitmap == null || cachedBarData == null || cachedXLabels == null) {
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
            }
            cachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            render(new Canvas(cachedBitmap), bounds.width(), bounds.height());
        }
        canvas.drawBitmap(cachedBitmap, bounds.left, bounds.top, null);
    }

    @Override
    public void setAlpha(int alpha) {
        barPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        barPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
