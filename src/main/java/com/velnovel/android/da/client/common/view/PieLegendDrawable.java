package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.velnovel.android.da.client.common.data.UsageSample;
import com.velnovel.android.da.client.common.interfaces.Countable;
import com.velnovel.android.da.common.utilities.BinaryUnitType;

/**
 * Legend page of the pie chart: the current sample's label and usage in the middle in the
 * highlight colour, the previous and next samples' labels faded at the sides.
 */
public class PieLegendDrawable extends Drawable {
    private final Context context;
    private final Countable counter;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int highlightColor = Color.BLACK;
    public UsageSample currentSample;
    public UsageSample previousSample;
    public UsageSample nextSample;

    public PieLegendDrawable(Context context, Countable counter) {
        this.context = context;
        this.counter = counter;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float textSize = bounds.height() / 4f;
        textPaint.setTextSize(textSize);
        float centerY = bounds.exactCenterY();
        if (currentSample != null) {
            textPaint.setColor(highlightColor);
            textPaint.setAlpha(255);
            canvas.drawText(currentSample.label == null ? "" : currentSample.label, bounds.exactCenterX(), centerY, textPaint);
            canvas.drawText(BinaryUnitType.byteCountToString(context, currentSample.bytes), bounds.exactCenterX(),
                    centerY + textSize * 1.2f, textPaint);
        }
        // Neighbours are drawn only when there is more than one sample to page through.
        if (counter.getCountValue() > 1) {
            textPaint.setColor(highlightColor);
            textPaint.setAlpha(96);
            textPaint.setTextSize(textSize * 0.75f);
            if (previousSample != null && previousSample.label != null) {
                canvas.drawText(previousSample.label, bounds.left + bounds.width() / 8f, centerY, textPaint);
            }
            if (nextSample != null && nextSample.label != null) {
                canvas.drawText(nextSample.label, bounds.right - bounds.width() / 8f, centerY, textPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
