/*
 * Draws a robot by stacking a face view over a head image inside a square frame, and drives the
 * face's blink animation from a background thread. Setup reads the head drawable from XML
 * attributes, uses its intrinsic height as the base size, and adds the head and the face as
 * full-size children. start() launches the refresh thread, which ticks the face's countdown, swaps
 * between eye and lid paths, and posts redraws. stop() clears the shared activity field to end
 * that loop and interrupts its sleep. Measurement sets the scale factor that the face reads back
 * through the ChartRenderSettings interface.
 */
package com.velnovel.android.da.client.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.ChartRenderSettings;

import java.util.Locale;

public class RobotView extends FrameLayout implements ChartRenderSettings {
    /**
     * Sleep time in milliseconds between refresh ticks, also handed to the face through
     * getDrawInterval().
     */
    private int drawInterval;
    /**
     * Intrinsic height of the head drawable, used as the preferred square size; stays 0 if no
     * drawable was given.
     */
    private int headHeight = 0;

    /**
     * Ratio of the measured size to the head height, recomputed on each onMeasure.
     */
    private Float scaleFactor = 1.0f;

    /**
     * Set while the view is started; the refresh loop runs only while this is non-null, so
     * clearing it in stop() ends the loop.
     */
    private Activity activity;
    private Context context;
    private View rootView;
    private ImageView headImage;

    private RobotFaceView face;

    private RefreshThread animThread;

    /**
     * Background loop that runs one animation tick every drawInterval milliseconds until the
     * activity is cleared or the thread is interrupted.
     */
    private final class RefreshThread extends Thread {

        @Override
        public final void run() {
            while (activity != null) {
                final RobotFaceView robotFace = face;

                // Advance the face's frame countdown and switch frames when it runs out
                if (robotFace.displayType == 1) {
                    robotFace.blinkInterval--;
                    if (robotFace.blinkInterval == 0) {
                        // When the countdown ends on a frame other than the eyes, such as the lid,
                        // the face returns to the open eyes and gets a fresh countdown from the
                        // draw interval.
                        if (robotFace.displayPath != robotFace.eyePath) {
                            robotFace.displayPath = robotFace.eyePath;
                            robotFace.dirty = false;
                            robotFace.needsRedraw = true;
                            robotFace.blinkInterval = RobotFaceView.computeDrawInterval(robotFace.settings.getDrawInterval());
                        } else {
                            int countdown;
                            // On the eye frame a random draw decides whether to blink: 0 shows the
                            // lid for 12 ticks, and any other value keeps the eyes open.
                            switch (RobotFaceView.randomInRange(0, 3)) {
                                case 0:
                                    robotFace.displayPath = robotFace.lidPath;
                                    robotFace.dirty = true;
                                    robotFace.needsRedraw = true;
                                    countdown = 12;
                                    break;
                                default:
                                    countdown = -1;
                                    break;
                            }
                            robotFace.blinkInterval = countdown;
                            // A negative countdown marks the no-blink case and is replaced by a
                            // fresh interval.
                            if (robotFace.blinkInterval < 0) {
                                robotFace.blinkInterval = RobotFaceView.computeDrawInterval(robotFace.settings.getDrawInterval());
                            }
                        }
                    }
                }

                // postInvalidate is used because this runs off the UI thread; a redraw is
                // requested only when the face flagged a change or is mid-animation.
                if (robotFace.needsRedraw || robotFace.isAnimating) {
                    robotFace.postInvalidate();
                }

                try {
                    sleep(drawInterval);
                } catch (final InterruptedException ex) {
                    return;
                }
            }
        }
    }

    public RobotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public RobotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        final int defaultDrawInterval = 60;

        // 1000 / 60 is integer division giving 16, so ceil leaves 16 ms per tick.
        drawInterval = (int) Math.ceil(1000 / defaultDrawInterval);

        rootView = this;
        this.context = context;

        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.RobotView);

        // Without a head drawable no children are added.
        final Drawable robotHeadDrawable = ta.getDrawable(0);
        ta.recycle();
        if (robotHeadDrawable == null) {
            Log.e("RobotView", "Define a head drawable");
            return;
        }

        headHeight = robotHeadDrawable.getIntrinsicHeight();

        headImage = new ImageView(context);
        headImage.setImageDrawable(robotHeadDrawable);
        headImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The face gets this view as its settings source for scale and draw interval.
        face = new RobotFaceView(context, this);
        face.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(headImage);
        addView(face);
    }

    public final void start(Activity activity) {
        this.activity = activity;

        // A Thread can be started only once, so a second start() on the same thread throws and is
        // just logged; after stop() a new thread is created.
        if (animThread == null) {
            animThread = new RefreshThread();
        }

        try {
            animThread.start();

        } catch (final IllegalThreadStateException ex) {
            Log.w("RobotView", String.format(Locale.US, "IllegalThreadStateException: %s", ex.getMessage()));

        }
    }

    public final void stop() {
        if (face.isAnimating) {
            face.cancelAnimation();
        }

        // Cleared before the interrupt so the loop condition fails even if the thread is between
        // sleeps.
        this.activity = null;

        if (animThread != null) {
            animThread.interrupt();
        }

        animThread = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int chosenSize;

        /*
         * All heights should be equal, so we measure the robot head aspect
         * ratio and scale the face to the robot head.
         */
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Each side takes the head height when unconstrained, the smaller of head height and the
        // limit under AT_MOST, and the given size when exact.
        final int chosenWidth = widthMode == MeasureSpec.UNSPECIFIED ? headHeight
                : widthMode != MeasureSpec.EXACTLY ? Math.min(headHeight, widthSize) : widthSize;

        final int chosenHeight = heightMode == MeasureSpec.UNSPECIFIED ? headHeight
                : heightMode != MeasureSpec.EXACTLY ? Math.min(headHeight, heightSize) : heightSize;

        // Example: head 200, width AT_MOST 150 and height EXACTLY 300 give 150 and 300, so the
        // view is 150x150 and scaleFactor is 0.75.
        chosenSize = Math.min(chosenHeight, chosenWidth);

        scaleFactor = (float) chosenSize / (float) headHeight;

        setMeasuredDimension(chosenSize, chosenSize);

        /*
         * Our children should all be the same widths and heights but in
         * different forms, for now.
         */
        final int newWidthSpec = MeasureSpec.makeMeasureSpec(chosenSize,
                MeasureSpec.EXACTLY);

        final int newHeightSpec = MeasureSpec.makeMeasureSpec(chosenSize,
                MeasureSpec.EXACTLY);

        int childCount = getChildCount();

        // Both children are forced to the same exact square so the face lines up with the head.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.measure(newWidthSpec, newHeightSpec);
        }
    }

    public RobotFaceView getFace() {
        return face;
    }

    @Override
    public float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public int getDrawInterval() {
        return drawInterval;
    }
}
