package com.velnovel.android.da.client.common.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring chart: one arc per value, sized by its share of the total, in the colour at the same
 * index; the ring is laid on a full circle in the background colour. Slices start at startAngle
 * (degrees, 0 = three o'clock) and run clockwise.
 */
public class PieChartDrawable extends Drawable {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private List<Double> values = new ArrayList<Double>();
    private float strokeWidth = 1f;
    public List<Integer> colors = new ArrayList<Integer>();
    public int backgroundColor;
    public float startAngle = -90f;

    public PieChartDrawable() {
        arcPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStyle(Paint.Style.STROKE);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidateSelf();
    }

    public void setValues(List<Double> values) {
        this.values = new ArrayList<Double>(values);
        invalidateSelf();
    }

    public double getValue(int index) {
        return values.get(index);
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = strokeWidth / 2f;
        arcBounds.set(getBounds());
        arcBounds.inset(inset, inset);
        arcPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
        canvas.drawOval(arcBounds, backgroundPaint);

        double total = 0;
        for (Double value : values) {
            total += value;
        }
        if (total <= 0) {
            return;
        }
        float angle = startAngle;
        for (int i = 0; i < values.size(); i++) {
            float sweep = (float) (values.get(i) / total * 360.0);
            if (sweep > 0 && i < colors.size()) {
                arcPaint.setColor(colors.get(i));
                canvas.drawArc(arcBounds, angle, sweep, false, arcPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
