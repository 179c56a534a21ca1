/*
 * Draws an animated face inside a curved clip region whose size comes from percentages of the
 * view, with a grid bitmap drawn over it in every frame. The face shows one of three contents: a
 * filled eye path, a centred string or one of the shared face bitmaps. The animate methods either
 * swap the content at once when the type is 0, or store it as pending and post one of three
 * Runnables. Each Runnable starts a chain of ValueAnimators whose listeners write shared fields
 * (offsets, scales, arc sweeps, animState) and commit the pending content at a set point in the
 * chain. onDraw reads animState to choose how to transform and clip the face, and isAnimating
 * blocks new requests until a chain ends or cancelAnimation stops it.
 */
package com.velnovel.android.da.client.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.animation.BaseAnimatorListener;
import com.velnovel.android.da.client.common.interfaces.ChartRenderSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Animated robot face that shows a facial expression bitmap, an eye path or text.
 */
public final class RobotFaceView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Content kinds held in displayType and pendingType, and also the transition style codes that
     * scheduleAnimation accepts; in the animate methods, 0 is not one of these and means switch
     * without animation.
     */
    private static final int ANIM_TYPE_PATH = 1;
    private static final int ANIM_TYPE_TEXT = 2;
    private static final int ANIM_TYPE_BITMAP = 3;

    /**
     * Values of animState that choose the onDraw branch, where 0 means plain drawing; pathAction
     * sets BOUNCESTRETCH, textAction sets LEFTEYEBOUNCE and bitmapAction sets BLINK.
     */
    private static final int TEXT_ANIMATION_STATE_BOUNCESTRETCH = 1;
    private static final int TEXT_ANIMATION_STATE_LEFTEYEBOUNCE = 2;
    private static final int TEXT_ANIMATION_STATE_BLINK = 3;

    /**
     * Evaluates to 300 ms, the longest part of the text animation: the left bounce takes 150 ms,
     * the squash ends at 200 ms (100 ms delay plus 100 ms) and the right bounce takes 300 ms.
     */
    private static final int faceDelay = Math.max(Math.max(150, 300), 200);

    /**
     * One instance shared by every view through getRandom, created on first use.
     */
    private static Random random;

    private int fillColor;
    private int strokeColor;
    /**
     * Base text size in pixels (30dp); onSizeChanged multiplies it by the settings scale factor.
     */
    private float textSize;

    private Context context;
    /**
     * Content drawn now; it changes only at the commit points in the animator listeners, in the
     * animate methods with type 0, and in cancelAnimation.
     */
    int displayType = ANIM_TYPE_PATH;
    /**
     * Content to show once the running animation reaches its commit point; pendingBitmap and
     * pendingText carry the matching payload.
     */
    private int pendingType = ANIM_TYPE_PATH;

    private String pendingText;

    /**
     * Static, so the seven decoded faces are shared by all instances; animateFace indexes it with
     * 0 to 6.
     */
    private static Bitmap[] faceBitmaps;
    private Bitmap pendingBitmap;

    // allows us to scale and transform the Path and Bitmap
    Matrix matrix = new Matrix();
    /**
     * Reused each frame as the destination of displayPath transformed by matrix, so drawing the
     * path creates no new Path per frame.
     */
    Path transformedPath = new Path();

    // rect to draw the grid into
    private RectF bounds = new RectF();

    private Paint bitmapPaint;
    private Paint clearPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Fill for the strip drawn over the flattened face; its alpha rises as scaleY falls.
     */
    private Paint squashPaint;
    private Paint textPaint;

    // used to clip drawing to the face area
    private Path clipPath = new Path();

    /**
     * Overlay drawn after the face in every onDraw branch, stretched into bounds, or into clipRect
     * while squashing.
     */
    private Bitmap gridBitmap;

    // actual Paths
    Path eyePath = new Path();
    // closed-eye variant
    Path lidPath = new Path();
    /**
     * Path used for the path content; it is set to eyePath in onSizeChanged and cancelAnimation,
     * so it is null until the first size change.
     */
    Path displayPath;
    private Bitmap currentBitmap;

    /**
     * Arc positions from 0 to 2 written by the bounce animators; drawArc treats 0 to 1 as an arc
     * closing toward the middle line and 1 to 2 as one opening below it.
     */
    private float leftArcSweep;
    private float rightArcSweep;

    /**
     * Set when the left bounce or squashIn starts, and cleared when the left bounce ends; drawArc
     * draws nothing while it is false.
     */
    private boolean leftArcVisible;

    private boolean rightArcVisible;

    /**
     * Copied from the settings in onSizeChanged; it scales the face bitmap and the text size.
     */
    private float scaleFactor = 1.0f;

    ChartRenderSettings settings;
    private String displayText = "";
    /**
     * Horizontal pixel shift for the text animation; squashAnimator jitters it and resets it to 0
     * when it ends.
     */
    private float offsetX = 1.0f;

    /**
     * In the BLINK branch this is a fraction of the bounds height from -1 to 1, but the
     * LEFTEYEBOUNCE branch uses it as a pixel shift.
     */
    private float offsetY = 1.0f;
    /**
     * Squash factors written by the path animation chain; the overshoot in squashBack can carry
     * them briefly above 1.
     */
    private float scaleY = 1.0f;
    private float scaleX = 1.0f;
    /**
     * Rect the grid is drawn into while squashing; only its left and right change per frame, and
     * its top and bottom come from the last rounding of bounds.
     */
    private Rect clipRect = new Rect();
    /**
     * Random delay from computeDrawInterval, chosen once at construction.
     */
    int blinkInterval;

    private Handler handler;
    /**
     * Holds every ValueAnimator built in the constructor, so cancelAnimation can stop whichever is
     * running.
     */
    private List<Animator> animators;
    /**
     * Bounce direction, 0 or 1, chosen again at each bounce start; 1 uses the animated value as it
     * is, and 0 mirrors it as 2 minus the value.
     */
    private int leftBounceDir = -1;
    private int rightBounceDir = -1;
    /**
     * Pixel width of the horizontal jitter, 7% of the view width; offsetX spans half of it on
     * either side of zero.
     */
    private float wobbleRange;
    /**
     * Arc rectangles whose sides are fixed in onSizeChanged and whose top and bottom drawArc
     * rewrites each frame.
     */
    private RectF leftArcBounds = new RectF();
    private RectF rightArcBounds = new RectF();
    /**
     * Slide direction, 0 or 1, chosen at each slideOut start; 0 negates offsetY, so the face
     * leaves upward and comes back from below.
     */
    private int slideDir = -1;
    /**
     * Current onDraw branch: one of the TEXT_ANIMATION_STATE values, or 0 when no animation is
     * running.
     */
    private int animState = 0;
    /**
     * Rect filled with squashPaint while squashing; it is recomputed in each BOUNCESTRETCH frame.
     */
    private Rect innerRect = new Rect();

    /**
     * True from the start of squashIn until the start of squashBack; while it is set, onDraw draws
     * the solid strip and narrows the grid.
     */
    private boolean squashing = false;
    /**
     * Entry points posted by scheduleAnimation; each sets animState and isAnimating, then starts
     * the first animator of its chain.
     */
    private Runnable bitmapAction;
    private Runnable textAction;
    private Runnable pathAction;
    /**
     * Set whenever drawn state changes and cleared at the end of onDraw.
     */
    boolean needsRedraw = false;
    boolean dirty = false;

    /**
     * Builds the paints, decodes the shared faces once, and wires three animator chains whose
     * listeners change this view's fields; the settings supply the interval divisor here and the
     * scale factor later in onSizeChanged.
     */
    public RobotFaceView(Context context, ChartRenderSettings settings) {
        super(context);

        this.context = context;
        this.settings = settings;

        // Every animated onDraw branch uses Canvas.clipPath, which hardware acceleration supports
        // only from API 18, so older devices draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        fillColor = Color.argb(255, 23, 104, 125);
        // Same colour as the fill but with alpha 180 of 255, so the bounce arcs are partly
        // transparent.
        strokeColor = Color.argb(180, 23, 104, 125);

        bitmapPaint = new Paint();

        clearPaint = new Paint();
        clearPaint.setColor(0x00000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // 7dp converted to pixels for the density of the current display.
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics()));

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        squashPaint = new Paint();
        squashPaint.setColor(fillColor);
        squashPaint.setStyle(Paint.Style.FILL);

        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        textPaint = new Paint();
        textPaint.setColor(fillColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(textSize);

        // expensive
        if (faceBitmaps == null) {
            // The slots are filled out of order, but all seven from 0 to 6 get a bitmap; the array
            // is written only while it is null, so later instances reuse it.
            faceBitmaps = new Bitmap[7];
            faceBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.robot_face_satisfied);
            faceBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.robot_face_happy_tears);
            faceBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.robot_face_big_laugh);
            faceBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.robot_face_blush);
            faceBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.robot_face_dizzy);
            faceBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.robot_face_sad);
            faceBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.robot_face_overjoyed);
        }

        // Decoded for each instance, unlike the faces.
        gridBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.robot_grid_trim);

        // initial face is the big laugh
        currentBitmap = faceBitmaps[1];

        blinkInterval = computeDrawInterval(this.settings.getDrawInterval());

        animators = new ArrayList<Animator>();
        handler = new Handler();

        // Each bounce runs from 0 to 2 so one pass can close the upper arc down to the middle line
        // and then open the lower one; direction 0 plays the same pass in reverse.
        final ValueAnimator leftBounceAnimator = ValueAnimator.ofFloat(0, 2);
        final ValueAnimator rightBounceAnimator = ValueAnimator.ofFloat(0, 2);

        // Its update listener picks a fresh random offsetX each frame instead of reading the
        // animated value, so this animator only times the jitter and the commit of pending
        // content.
        final ValueAnimator squashAnimator = ValueAnimator.ofFloat(0, 1);

        animators.add(leftBounceAnimator);
        animators.add(rightBounceAnimator);
        animators.add(squashAnimator);

        leftBounceAnimator.setDuration(150);
        leftBounceAnimator.setInterpolator(new BounceInterpolator());
        leftBounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Example: at animated value 0.5, direction 1 gives a sweep of 0.5 and direction 0
                // gives 1.5.
                leftArcSweep = leftBounceDir == 1 ? (Float) animator.getAnimatedValue() : 2 - (Float) animator.getAnimatedValue();
            }
        });
        leftBounceAnimator.addListener(new BaseAnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);

                // Same result as randomInRange(0, 1) itself: 0 or 1 with equal chance.
                leftBounceDir = randomInRange(0, 1) == 0 ? 0 : 1;
                leftArcVisible = true;
            }

            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);
                leftArcVisible = false;
                needsRedraw = true;
            }
        });

        rightBounceAnimator.setDuration(300);
        rightBounceAnimator.setInterpolator(new BounceInterpolator());
        rightBounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rightArcSweep = rightBounceDir == 1 ? (Float) animator.getAnimatedValue() : 2 - (Float) animator.getAnimatedValue();
            }
        });
        rightBounceAnimator.addListener(new BaseAnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);

                rightBounceDir = randomInRange(0, 1) == 0 ? 0 : 1;
                rightArcVisible = true;
            }

            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);

                rightArcVisible = false;
                // At 300 ms the right bounce is the longest of the three text animators started
                // together, so its end marks the whole text animation as finished.
                isAnimating = false;
                animState = 0;
                needsRedraw = true;
            }
        });

        squashAnimator.setDuration(100);
        // With this delay the content swap happens at 200 ms, before the 300 ms right bounce has
        // ended.
        squashAnimator.setStartDelay(100);
        squashAnimator.addListener(new BaseAnimatorListener() {

            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);

                // Zeroing both offsets makes the new content draw unshifted for the rest of the
                // bounce.
                offsetX = 0;
                offsetY = 0;

                // Commit point of the text animation, where the pending content becomes the shown
                // content; for the path type only displayType changes.
                displayType = pendingType;

                switch (displayType) {
                case ANIM_TYPE_BITMAP:
                    currentBitmap = pendingBitmap;
                    break;
                case ANIM_TYPE_TEXT:
                    displayText = pendingText;
                    break;
                }

                needsRedraw = true;
            }
        });
        squashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Example: with wobbleRange 14, offsetX is -7 plus a random value in [0, 14), so
                // the shift falls in [-7, 7).
                offsetX = (float) ((wobbleRange * -0.5) + (Math.random() * wobbleRange));
            }
        });

        // Starts all three animators in the same call; the squash then waits through its own 100
        // ms start delay.
        textAction = new Runnable() {

            @Override
            public void run() {
                animState = TEXT_ANIMATION_STATE_LEFTEYEBOUNCE;
                isAnimating = true;
                squashAnimator.start();
                leftBounceAnimator.start();
                rightBounceAnimator.start();
            }
        };

        // Path animation chain: squashIn flattens the face vertically, squashOut then narrows it,
        // and squashBack grows both axes back with overshoot; each animator is started from the
        // end listener of the one before.
        final ValueAnimator squashOut = ValueAnimator.ofFloat(1, 0);
        final ValueAnimator squashIn = ValueAnimator.ofFloat(1, 0);
        final ValueAnimator squashBack = ValueAnimator.ofFloat(0, 1);

        animators.add(squashOut);
        animators.add(squashIn);
        animators.add(squashBack);

        squashIn.setDuration(250);
        squashIn.setInterpolator(new DecelerateInterpolator(2));
        squashIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scaleY = (Float) animator.getAnimatedValue();
            }
        });
        squashIn.addListener(new BaseAnimatorListener() {

            private boolean started = false;

            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);

                squashing = true;
                // Keeps the full width while the height collapses; scaleX only starts shrinking in
                // squashOut.
                scaleX = 1;

                leftBounceDir = randomInRange(0, 1) == 0 ? 0 : 1;
                leftArcVisible = true;
            }

            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);
                // Because each link starts the next, the chain lasts 250 + 50 + 200 + 500 + 300 =
                // 1300 ms, the value scheduleAnimation returns for the path style.
                squashOut.start();
            }
        });

        squashOut.setDuration(200);
        squashOut.setStartDelay(50);
        squashOut.setInterpolator(new AccelerateInterpolator());
        squashOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scaleX = (Float) animator.getAnimatedValue();
            }
        });
        squashOut.addListener(new BaseAnimatorListener() {

            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);
                squashBack.start();
            }
        });

        // The 500 ms delay holds the fully collapsed face before it opens again.
        squashBack.setStartDelay(500);
        squashBack.setDuration(300);
        squashBack.setInterpolator(new OvershootInterpolator());
        squashBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scaleX = (Float) animator.getAnimatedValue();
                scaleY = (Float) animator.getAnimatedValue();
            }
        });
        squashBack.addListener(new BaseAnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);

                // Commit point of the path animation: the swap happens while the face is
                // collapsed, just as it begins to grow back.
                displayType = pendingType;

                switch (displayType) {
                case ANIM_TYPE_BITMAP:
                    currentBitmap = pendingBitmap;
                    break;
                case ANIM_TYPE_TEXT:
                    displayText = pendingText;
                    break;
                }

                // Ends the solid strip and the narrowed grid, so onDraw goes back to drawing the
                // grid over the full bounds.
                squashing = false;
            }

            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);

                isAnimating = false;

                animState = 0;
            }
        });

        // Starts the squash-and-stretch chain for the path style.
        pathAction = new Runnable() {
            @Override
            public void run() {
                animState = TEXT_ANIMATION_STATE_BOUNCESTRETCH;

                isAnimating = true;
                // Rounding bounds into both rects first keeps sizes from a resize or an earlier
                // squash out of this run.
                bounds.round(innerRect);
                bounds.round(clipRect);
                squashIn.start();
            }
        };

        // Bitmap animation: slideOut moves the face out of the clip region by one full bounds
        // height, then slideBack brings it in from the opposite side; the total of 200 + 50 + 300
        // = 550 ms is what scheduleAnimation returns.
        final ValueAnimator slideOut = ValueAnimator.ofFloat(0, 1);
        final ValueAnimator slideBack = ValueAnimator.ofFloat(-1, 0);

        animators.add(slideOut);
        animators.add(slideBack);

        slideOut.setDuration(200);
        slideOut.setInterpolator(new AccelerateInterpolator());
        slideOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                offsetY = (Float) animator.getAnimatedValue();

                // Example with slideDir 0: at value 0.4, offsetY becomes -0.4 and the face moves
                // up by 40% of the bounds height.
                if (slideDir == 0) {
                    offsetY *= -1;
                }
            }
        });
        slideOut.addListener(new BaseAnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);

                slideDir = randomInRange(0, 1) == 0 ? 0 : 1;
            }

            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);
                slideBack.start();
            }
        });

        slideBack.setDuration(300);
        slideBack.setStartDelay(50);
        slideBack.setInterpolator(new OvershootInterpolator());
        slideBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                offsetY = (Float) animator.getAnimatedValue();

                if (slideDir == 0) {
                    offsetY *= -1;
                }
            }
        });
        slideBack.addListener(new BaseAnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);

                // Commit point of the bitmap animation: the new content appears as it enters from
                // the far side, starting one full height away at value -1.
                displayType = pendingType;

                switch (displayType) {
                case ANIM_TYPE_BITMAP:
                    currentBitmap = pendingBitmap;
                    break;
                case ANIM_TYPE_TEXT:
                    displayText = pendingText;
                    break;
                }
            }

            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);

                isAnimating = false;
                animState = 0;
            }
        });

        bitmapAction = new Runnable() {
            @Override
            public void run() {
                animState = TEXT_ANIMATION_STATE_BLINK;
                isAnimating = true;
                // Only clipRect is reset here, because the BLINK branch does not draw innerRect.
                bounds.round(clipRect);
                slideOut.start();
            }
        };
    }

    /**
     * Resets matrix each frame so transforms do not pile up, then builds the animation transform
     * for the current animState. drawFace adds its content transforms with pre operations, so they
     * apply before this one, and the grid is always drawn last over the face. The method is
     * synchronized on the view instance.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        matrix.reset();

        switch (animState) {
        case TEXT_ANIMATION_STATE_BLINK:
            // Limits the face to the curved outline, so the sliding face vanishes at its edge.
            canvas.clipPath(clipPath);
            // offsetY is a fraction of the height here: 1 moves the face down by one full bounds
            // height, out of the clip area.
            matrix.postTranslate(0, offsetY * bounds.height());
            drawFace(canvas);
            canvas.drawBitmap(gridBitmap, null, bounds, bitmapPaint);
            break;
        case TEXT_ANIMATION_STATE_BOUNCESTRETCH:
            canvas.clipPath(clipPath);

            // Example: bounds height 200 and scaleY 0.01 give 2, which is raised to the 4 pixel
            // floor; diffY is (4 - 200) / 2 = -98, so innerRect shrinks to a 4 pixel strip at the
            // vertical centre, and the face is skipped because 4 is not above 8.
            float newHeight = bounds.height() * scaleY;
            float minHeight = 4;

            if (newHeight < minHeight) {
                newHeight = minHeight;
            }

            float diffY = (newHeight - bounds.height()) / 2;
            float diffX = ((bounds.width() * scaleX) - bounds.width()) / 2;

            innerRect.left = (int) (bounds.left - diffX);
            innerRect.top = (int) (bounds.top - diffY);
            innerRect.right = (int) (bounds.right + diffX);
            innerRect.bottom = (int) (bounds.bottom + diffY);

            // Fades the strip in as the face flattens: scaleY 0.25 gives alpha 191, and scaleY 1
            // gives 0.
            squashPaint.setAlpha((int) (255 * (1 - scaleY)));

            // Only the sides move, so the grid narrows with scaleX while keeping the height it was
            // last rounded to.
            clipRect.left = (int) (bounds.left - diffX);
            clipRect.right = (int) (bounds.right + diffX);

            // Scales about the vertical centre of bounds; the x pivot has no effect because the x
            // scale is 1.
            matrix.postScale(1, scaleY, 0, bounds.top + (bounds.height() / 2f));

            if (newHeight > 8) {
                drawFace(canvas);
            }

            if (squashing) {
                canvas.drawRect(innerRect, squashPaint);
                canvas.drawBitmap(gridBitmap, null, clipRect, bitmapPaint);
            } else {
                canvas.drawBitmap(gridBitmap, null, bounds, bitmapPaint);
            }

            break;
        case TEXT_ANIMATION_STATE_LEFTEYEBOUNCE:
            canvas.clipPath(clipPath);
            // Both offsets are pixel shifts here, offsetX being the random jitter.
            matrix.postTranslate(offsetX, offsetY);
            drawFace(canvas);

            drawArc(canvas, leftArcVisible, leftArcSweep, leftArcBounds);
            drawArc(canvas, rightArcVisible, rightArcSweep, rightArcBounds);

            canvas.drawBitmap(gridBitmap, null, bounds, bitmapPaint);
            break;
        default:
            // The idle branch applies no clip, so the face and grid draw unclipped.
            drawFace(canvas);
            canvas.drawBitmap(gridBitmap, null, bounds, bitmapPaint);
            break;
        }

        needsRedraw = false;
    }

    /**
     * Draws one bounce arc inside arcBounds, rewriting its top and bottom from sweep. Sweep 0 to 1
     * gives the upper half of an oval whose top drops from bounds.top to the middle line, and 1 to
     * 2 gives the lower half, whose bottom grows from that line toward bounds.bottom. Example with
     * bounds top 0 and height 100: sweep 0.5 spans 25 to 50, and sweep 1.5 spans 50 to 75.
     */
    private void drawArc(Canvas canvas, boolean visible, float sweep, RectF arcBounds) {
        if (visible) {
            if (sweep <= 1) {
                // drawing down
                arcBounds.top = bounds.top + ((bounds.height() / 2f) * sweep);
                arcBounds.bottom = bounds.top + (bounds.height() / 2f);
                // Starting at -180 with a sweep of 180 runs clockwise from the left, over the top,
                // to the right.
                canvas.drawArc(arcBounds, -180, 180, false, strokePaint);
            } else {
                // drawing up
                arcBounds.top = bounds.top + (bounds.height() / 2f);
                arcBounds.bottom = arcBounds.top + ((sweep - 1) * (bounds.height() / 2f));
                // Starting at 0 with a sweep of 180 runs from the right, under the bottom, to the
                // left.
                canvas.drawArc(arcBounds, 0, 180, false, strokePaint);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        needsRedraw = true;
    }

    /**
     * Rebuilds all geometry from percentages of the new size. Example with a 200 by 200 view:
     * bounds run from (37.2, 84.4) to (161.8, 169.6), both arc rects span x 35 to 165, and
     * wobbleRange is 14.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        scaleFactor = settings.getScaleFactor();
        textPaint.setTextSize(textSize * scaleFactor);

        PointF topLeft = new PointF(scaleToSize(18.6f, w), scaleToSize(42.2f, h));
        PointF bottomRight = new PointF(scaleToSize(80.9f, w), scaleToSize(84.8f, h));

        bounds.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        bounds.round(innerRect); // for squash and stretch
        bounds.round(clipRect);  // for squash and stretch

        float arcOffsetX = scaleToSize(17.5f, w);

        leftArcBounds.set(arcOffsetX, bounds.top, w - arcOffsetX, bounds.bottom);
        rightArcBounds.set(arcOffsetX, bounds.top, w - arcOffsetX, bounds.bottom);

        wobbleRange = scaleToSize(7f, w);

        // Both ends of the clip outline sit at 51.1% of the height; its three curves go over the
        // top, down to the bottom centre and back.
        float midY = scaleToSize(51.1f, h);

        PointF topLeftControl = new PointF(scaleToSize(36f, w), scaleToSize(39f, h));
        PointF topRightControl = new PointF(scaleToSize(64f, w), scaleToSize(39f, h));

        PointF rightUpperControl = new PointF(scaleToSize(82.8f, w), scaleToSize(72.1f, h));
        PointF rightLowerControl = new PointF(scaleToSize(75.6f, w), scaleToSize(85.1f, h));

        PointF leftLowerControl = new PointF(scaleToSize(24.4f, w), scaleToSize(85.1f, h));
        PointF leftUpperControl = new PointF(scaleToSize(16.7f, w), scaleToSize(72.1f, h));

        // outline of the face area, used for clipping
        clipPath.reset();
        clipPath.moveTo(bounds.left, midY);
        clipPath.cubicTo(topLeftControl.x, topLeftControl.y, topRightControl.x, topRightControl.y, bounds.right, midY);
        clipPath.cubicTo(rightUpperControl.x, rightUpperControl.y, rightLowerControl.x, rightLowerControl.y, w / 2, bounds.bottom);
        clipPath.cubicTo(leftLowerControl.x, leftLowerControl.y, leftUpperControl.x, leftUpperControl.y, bounds.left, midY);
        clipPath.close();

        // open eyes: two ovals mirrored around the center, plus the shape below them

        float eyeTop = scaleToSize(54, h);
        float eyeBottom = scaleToSize(66f, h);

        // w / 2 is integer division, so for an odd width the centre rounds down.
        float midX = w / 2;
        float outerSocketX = scaleToSize(17, w);
        float innerSocketX = scaleToSize(8.5f, w);

        eyePath.reset();
        eyePath.addOval(new RectF(midX - outerSocketX, eyeTop, midX - innerSocketX, eyeBottom), Path.Direction.CW);
        eyePath.addOval(new RectF(midX + outerSocketX, eyeTop, midX + innerSocketX, eyeBottom), Path.Direction.CW);
        // Adds the shape below the eyes to the same path, so one fill draws both.
        buildFacePath(eyePath, w, h);

        // closed eyes: two thin bars at the eyes' vertical center, plus the shape below them
        lidPath.reset();
        buildFacePath(lidPath, w, h);

        // Example with h = 200: the eyes span 108 to 132, so each bar starts at 120 and is 2
        // pixels tall.
        float lidHeight = scaleToSize(1, h);
        float offSet = eyeTop + (eyeBottom - eyeTop) / 2f;

        lidPath.addRect(midX - outerSocketX, offSet, midX - innerSocketX, offSet + lidHeight, Path.Direction.CW);
        lidPath.addRect(midX + outerSocketX, offSet, midX + innerSocketX, offSet + lidHeight, Path.Direction.CW);

        // The open-eye path is what shows after each size change.
        displayPath = eyePath;
        dirty = false;
        needsRedraw = true;
    }

    /**
     * Adds the closed shape below the eyes to the given path, built from four cubic bezier curves
     * mirrored around the horizontal center.
     */

    private static void buildFacePath(Path path, int w, int h) {
        // Every point is a percentage of w or h, mirrored about the integer centre w / 2. Both
        // ends sit at 70.5% of the height, the upper edge sags to 71.2% at the centre and the
        // lower edge to 73%, giving a thin curved band.
        int mid = w / 2;

        // important control points first

        float topY = scaleToSize(70.5f, h);
        float baseOffsetX = scaleToSize(8.4f, w);

        float midY = scaleToSize(71.2f, h);
        float dipY = scaleToSize(73.0f, h);

        // middle control points
        float midControlY = scaleToSize(70.8f, h);
        float midBaseX = scaleToSize(7.1f, w);
        float innerDipX = scaleToSize(6.2f, w);

        // outer control points
        float outerMidY = scaleToSize(72.2f, h);
        float outerDipY = scaleToSize(73.0f, h);

        float outerMidOffsetX = scaleToSize(8.0f, w);
        float outerBaseOffsetX = scaleToSize(5.8f, w);

        // start at the left end
        path.moveTo(mid - baseOffsetX, topY);
        // upper edge to the center
        path.cubicTo(mid - midBaseX, midControlY, mid - innerDipX, midY, mid, midY);
        // upper edge to the right end
        path.cubicTo(mid + innerDipX, midY, mid + midBaseX, midControlY, mid + baseOffsetX, topY);

        // lower edge back to the left end
        path.cubicTo(mid + outerMidOffsetX, outerMidY, mid + outerBaseOffsetX, outerDipY, mid, dipY);
        path.cubicTo(mid - outerBaseOffsetX, outerDipY, mid - outerMidOffsetX, outerMidY, mid - baseOffsetX, topY);

        path.close();
    }

    /**
     * Does nothing unless isAnimating is set. Otherwise it commits the pending content at once,
     * drops any posted action that has not run yet, cancels every started animator, then resets
     * the animation state so onDraw goes back to plain drawing.
     */
    public void cancelAnimation() {
        if (isAnimating) {
            displayType = pendingType;

            switch (displayType) {
            case ANIM_TYPE_PATH:
                displayPath = eyePath;
                break;
            case ANIM_TYPE_BITMAP:
                currentBitmap = pendingBitmap;
                break;
            case ANIM_TYPE_TEXT:
                displayText = pendingText;
                break;
            }

            // A null token removes every callback and message on this handler, including any of
            // the three posted actions.
            handler.removeCallbacksAndMessages(null);

            for (Animator animator : animators) {
                if (animator.isStarted()) {
                    animator.cancel();
                }
            }

            // Reset only after the cancel loop, so these values win over anything the cancelled
            // animators' listeners write during cancel.
            isAnimating = false;
            dirty = false;
            animState = 0;
            needsRedraw = true;
        }
    }

    /**
     * Switches to the eye path. It returns 0 and does nothing while an animation runs or when the
     * path already shows; type 0 switches at once and also returns 0. Any other type chooses the
     * transition style, and the method returns that style's length in ms from scheduleAnimation.
     */
    public int animatePath(int type) {
        if (!isAnimating) {
            if ((displayType != ANIM_TYPE_PATH)) {
                if (type != 0) {
                    pendingType = ANIM_TYPE_PATH;
                    return scheduleAnimation(type);
                } else {
                    displayType = ANIM_TYPE_PATH;
                    needsRedraw = true;
                }
            }
        }

        return 0;
    }

    /**
     * Public flag that is true from scheduling until the last animator of a chain ends, or until
     * cancelAnimation; every animate method ignores requests while it is set.
     */
    public boolean isAnimating = false;

    /**
     * Picks the transition style at random from 1 to 3; face must be from 0 to 6.
     */
    public int animateRandomFace(int face) {
        return animateFace(face, getRandomAnimationType());
    }

    /**
     * Skips only when the same decoded bitmap already shows, compared by reference. Indexing
     * faceBitmaps needs face to be from 0 to 6 and at least one view to have been constructed,
     * because the constructor fills the array.
     */
    public int animateFace(int face, int type) {
        if (!isAnimating) {
            if ((displayType != ANIM_TYPE_BITMAP) || (currentBitmap != faceBitmaps[face])) {
                if (type != 0) {
                    pendingType = ANIM_TYPE_BITMAP;
                    pendingBitmap = faceBitmaps[face];
                    return scheduleAnimation(type);
                } else {
                    displayType = ANIM_TYPE_BITMAP;
                    currentBitmap = faceBitmaps[face];
                    needsRedraw = true;
                }
            }
        }

        return 0;
    }

    public int animateRandomText(String text) {
        return animateText(text, getRandomAnimationType());
    }

    /**
     * Unlike the path and face methods, this has no check against the text already shown, so the
     * same text animates again.
     */
    public int animateText(String text, int type) {
        if (!isAnimating) {
            if (type != 0) {
                pendingType = ANIM_TYPE_TEXT;
                pendingText = text;
                return scheduleAnimation(type);
            } else {
                displayType = ANIM_TYPE_TEXT;
                displayText = text;
                needsRedraw = true;
            }
        }

        return 0;
    }

    /**
     * Returns 0 to 6, a valid index for animateFace; faceBitmaps must already exist.
     */
    public static int getRandomFacialExpression() {
        return randomInRange(0, faceBitmaps.length - 1);
    }

    /**
     * Returns a random animation type between 1 and 3.
     */
    public static int getRandomAnimationType() {
        return randomInRange(ANIM_TYPE_PATH, ANIM_TYPE_BITMAP);
    }

    /**
     * Draws the current content through matrix. For the bitmap, the pre operations make the scale
     * apply first and the move to the top-left of bounds next, so the transform from onDraw
     * applies last. The path is transformed into transformedPath, and the text uses the matrix on
     * the canvas with its baseline at the centre of bounds.
     */
    private void drawFace(Canvas canvas) {
        switch (displayType) {
        case ANIM_TYPE_BITMAP:

            matrix.preTranslate(bounds.left, bounds.top);

            if (scaleFactor != 1) {
                matrix.preScale(scaleFactor, scaleFactor);
            }

            canvas.drawBitmap(currentBitmap, matrix, bitmapPaint);
            break;
        case ANIM_TYPE_PATH:
            displayPath.transform(matrix, transformedPath);
            canvas.drawPath(transformedPath, fillPaint);
            break;
        case ANIM_TYPE_TEXT:
            canvas.save();
            canvas.concat(matrix);
            canvas.drawText(displayText, bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2, textPaint);
            canvas.restore();
            break;
        }
    }

    /**
     * Posts the action for the given style, to run on a later pass of the handler, and returns the
     * total length of that chain in ms: 1300 for the path style, 550 for the bitmap style and 300
     * for the text style. Any other value posts nothing, returns 0 and leaves isAnimating false.
     */
    private int scheduleAnimation(int type) {
        int duration = 0;

        switch (type) {
        case ANIM_TYPE_PATH:
            handler.post(pathAction);
            duration = 1300;
            break;
        case ANIM_TYPE_BITMAP:
            handler.post(bitmapAction);
            duration = 500 + 50 + 0;
            break;
        case ANIM_TYPE_TEXT:
            handler.post(textAction);
            duration = faceDelay;
            break;
        }

        isAnimating = duration > 0;
        return duration;
    }

    /**
     * Picks 500 to 2500 ms and divides it by multiplier with integer division; for example, 1501
     * with multiplier 2 gives 750. A multiplier of 0 throws ArithmeticException.
     */
    static int computeDrawInterval(int multiplier) {
        int interval = randomInRange(500, 2500);
        interval = interval / multiplier;
        return interval;
    }

    /**
     * Converts a percentage of a dimension to pixels; for example, 18.6 of 200 gives 37.2.
     */
    private static float scaleToSize(float percent, int dimen) {
        return dimen * (percent / 100f);
    }

    // util
    static int randomInRange(int min, int max) {
        // Both ends are included: for 500 and 2500, nextInt(2001) yields 0 to 2000, which is
        // shifted to 500 to 2500. A max below min gives nextInt a bound of 0 or less, and it
        // throws IllegalArgumentException.
        return (getRandom().nextInt((max - min) + 1)) + min;
    }

    private static Random getRandom() {
        if (random == null) {
            random = new Random();
        }

        return random;
    }
}
