package com.velnovel.android.da.client.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rays of light turning behind the robot or a chest. The speed is the angle in radians the rays
 * advance per frame; a negative speed turns them backwards.
 */
public class RobotShineView extends View {
    private static final int RAY_COUNT = 12;
    private static final long FRAME_MILLIS = 16;

    private final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path rayPath = new Path();
    private Activity activity;
    private float speed;
    private float rotation;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                rotation = (rotation + (float) Math.toDegrees(speed)) % 360f;
                invalidate();
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public RobotShineView(Context context) {
        super(context);
        rayPaint.setColor(Color.argb(96, 255, 255, 255));
    }

    public RobotShineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rayPaint.setColor(Color.argb(96, 255, 255, 255));
    }

    /**
     * Starts turning the rays while the activity is running; stop ends it.
     */
    public void start(Activity activity) {
        boolean running = this.activity != null;
        this.activity = activity;
        if (!running) {
            post(frame);
        }
    }

    public void stop() {
        activity = null;
        removeCallbacks(frame);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (float) Math.hypot(cx, cy);
        double half = Math.PI / RAY_COUNT / 2;
        for (int i = 0; i < RAY_COUNT; i++) {
            double angle = Math.toRadians(rotation) + i * 2 * Math.PI / RAY_COUNT;
            rayPath.reset();
            rayPath.moveTo(cx, cy);
            rayPath.lineTo(cx + (float) (radius * Math.cos(angle - half)), cy + (float) (radius * Math.sin(angle - half)));
            rayPath.lineTo(cx + (float) (radius * Math.cos(angle + half)), cy + (float) (radius * Math.sin(angle + half)));
            rayPath.close();
            canvas.drawPath(rayPath, rayPaint);
        }
    }
}
