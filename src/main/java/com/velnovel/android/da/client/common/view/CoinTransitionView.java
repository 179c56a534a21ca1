package com.velnovel.android.da.client.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.velnovel.android.da.client.common.interfaces.StartStopActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Overlay that flies coins from a source point to a target point. Points are given in window
 * coordinates. Each arriving coin is reported with onCoinStep, the last one also with
 * onCoinTransitionEnd.
 */
public class CoinTransitionView extends View {
    private static final int FLIGHT_MILLIS = 800;
    private static final int COIN_INTERVAL_MILLIS = 100;

    private final Paint coinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final List<float[]> coins = new ArrayList<float[]>();
    private final List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
    private StartStopActions listener;
    private int sourceX, sourceY, targetX, targetY;
    private float sourceRadius, spread;
    private float coinRadius = 12f;
    private int pending;

    public CoinTransitionView(Context context) {
        super(context);
        coinPaint.setColor(Color.rgb(255, 193, 7));
    }

    public CoinTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coinPaint.setColor(Color.rgb(255, 193, 7));
    }

    /**
     * Sets where coins come from (a circle of sourceRadius around the source) and where they go;
     * spread is how far a coin may swing off the straight line.
     */
    public void prepare(Activity activity, StartStopActions listener, int sourceX, int sourceY, float sourceRadius,
                        int targetX, int targetY, float spread) {
        this.listener = listener;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.sourceRadius = sourceRadius;
        this.targetX = targetX;
        this.targetY = targetY;
        this.spread = spread;
    }

    public boolean isAnimating() {
        return pending > 0;
    }

    /**
     * Flies count coins from the prepared source; returns the time until the last arrives, in ms.
     */
    public int animateCoins(int count) {
        return animateCoinsFrom(count, sourceX, sourceY);
    }

    /**
     * Flies count coins from the given point; returns the time until the last arrives, in ms.
     */
    public int animateCoinsFrom(int count, int fromX, int fromY) {
        int[] origin = new int[2];
        getLocationInWindow(origin);
        final float startX = fromX - origin[0];
        final float startY = fromY - origin[1];
        final float endX = targetX - origin[0];
        final float endY = targetY - origin[1];
        for (int i = 0; i < count; i++) {
            final float[] coin = new float[2];
            final float offsetX = (random.nextFloat() * 2 - 1) * sourceRadius;
            final float offsetY = (random.nextFloat() * 2 - 1) * sourceRadius;
            final float swing = (random.nextFloat() * 2 - 1) * spread;
            final boolean last = i == count - 1;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(FLIGHT_MILLIS);
            animator.setStartDelay((long) i * COIN_INTERVAL_MILLIS);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    float arc = (float) Math.sin(Math.PI * t) * swing;
                    coin[0] = startX + offsetX + (endX - startX - offsetX) * t + arc;
                    coin[1] = startY + offsetY + (endY - startY - offsetY) * t;
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    coins.add(coin);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    coins.remove(coin);
                    animators.remove(animation);
                    pending--;
                    invalidate();
                    if (listener != null) {
                        listener.onCoinStep();
                        if (last) {
                            listener.onCoinTransitionEnd();
                        }
                    }
                }
            });
            animators.add(animator);
            pending++;
            animator.start();
        }
        return count <= 0 ? 0 : (count - 1) * COIN_INTERVAL_MILLIS + FLIGHT_MILLIS;
    }

    /**
     * Drops every coin still in flight without reporting it.
     */
    public void stop() {
        StartStopActions current = listener;
        listener = null;
        for (ValueAnimator animator : new ArrayList<ValueAnimator>(animators)) {
            animator.cancel();
        }
        animators.clear();
        coins.clear();
        pending = 0;
        listener = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] coin : coins) {
            canvas.drawCircle(coin[0], coin[1], coinRadius, coinPaint);
        }
    }
}
