/*
 * Explains the usage-access permission and opens the system usage access settings when the user
 * taps the button or the screenshot. On the screenshot's first layout it adds a RevealOverlayView,
 * which dims the screenshot except for a circle around the switch. An intro animation fades the
 * overlay in, widens the circle, and then turns the switch on through the shared Handler.
 * onDismiss drops that pending post.
 */
package com.velnovel.android.da.client.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.utils.DimensionUtils;
import com.velnovel.android.da.common.utilities.Log;

public final class PermissionDialog extends BaseDialogFragment {

    /**
     * Created on the first layout pass and kept; the null check in the layout listener stops a
     * second overlay from being added.
     */
    RevealOverlayView revealView;

    /**
     * Posts to the looper of the thread that constructs the fragment. Only the delayed switch
     * toggle uses it, and onDismiss clears it.
     */
    Handler handler = new Handler();
    SwitchCompat permissionSwitch;
    /**
     * Taken in onCreate, which the fragment lifecycle runs before onCreateDialog inflates the
     * page.
     */
    private LayoutInflater inflater;
    private View.OnClickListener dismissClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = getActivity().getLayoutInflater();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_permission_root);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.view_flipper);
        flipper.setAutoStart(false);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left));

        // Shared by the button and the screenshot, so a tap on either opens settings and then
        // dismisses the dialog.
        dismissClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                    // When no activity handles the usage access action, the code falls back to
                    // naming the settings app's activity directly, and that explicit intent is
                    // started without a further check.
                    if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                        intent = new Intent().setClassName(
                                "com.android.settings",
                                "com.android.settings.Settings$UsageAccessSettingsActivity"
                        );
                    }
                    try {
                        AnalyticsHelper.trackEvent(getActivity(), AnalyticsEvent.AppUsageAccessToSettings);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("DataPermissionDialog", "Caught a ActivityNotFoundException. Can't start app usage settings activity: ", e);
                    } catch (SecurityException e) {
                        Log.e("DataPermissionDialog", "Caught a SecurityException. Can't start app usage settings activity: ", e);
                    }
                    // Runs after success or a caught failure, so a failed launch still closes the
                    // dialog and leaves only a log line.
                    dialog.dismiss();
                }
            };

        View combinedView = inflater
            .inflate(R.layout.dialog_data_permission_combined, flipper, false);
        final View btnPermission = combinedView.findViewById(R.id.btn_permission);
        final ViewGroup screenShot = (ViewGroup) combinedView.findViewById(R.id.screenshot_container);
        btnPermission.setOnClickListener(dismissClickListener);
        screenShot.setOnClickListener(dismissClickListener);
        flipper.addView(combinedView);

        this.permissionSwitch = (SwitchCompat) screenShot.findViewById(R.id.reveal_focus_point);
        // Fixed to true, so every first layout pass plays the intro animation.
        final boolean isInFreshActivity = true;


        final ViewGroup group = screenShot;
        screenShot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so later layout passes, such as the one caused by adding
                // the overlay, don't repeat this setup. The removal method was renamed at Jelly
                // Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (revealView == null && getActivity() != null) {
                    // The focus point is measured from the bottom-right corner, with half the
                    // switch size added to the offsets. For a 1000 px container, a 40 px offset
                    // and a 121 px switch, 121 / 2 is 60 in integer division, so x = 1000 - (40 +
                    // 60) = 900.
                    float switchOffset = getResources().getDimensionPixelSize(R.dimen.usage_access_dialog_icon_offset);
                    float y = 12;
                    int pipWidth = group.getMeasuredWidth();
                    int pipHeight =  group.getMeasuredHeight();
                    PointF pipFocusPoint = new PointF(
                            pipWidth - (switchOffset + permissionSwitch.getMeasuredWidth() / 2),
                            pipHeight - (DimensionUtils.dpToPx(getResources(), (int)y) + permissionSwitch.getMeasuredHeight() / 2)
                    );
                    revealView = new RevealOverlayView(getActivity(), pipWidth, pipHeight, pipFocusPoint);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pipWidth, pipHeight);
                    params.addRule(RelativeLayout.ALIGN_TOP);
                    revealView.setLayoutParams(params);
                    group.addView(revealView);
                }

                if (isInFreshActivity) {
                    // Alpha is zeroed first so the overlay does not show at full dim during the
                    // 1000 ms start delay.
                    revealView.setAlpha(0);
                    ObjectAnimator fadeInPip = ObjectAnimator.ofFloat(revealView, "alpha", 0.f, 1.f);
                    fadeInPip.setInterpolator(new DecelerateInterpolator());
                    fadeInPip.setStartDelay(1000);
                    fadeInPip.setDuration(300);
                    ObjectAnimator pipZoomStart = ObjectAnimator.ofFloat(revealView, "focusRadius", 0.f, 160.f);
                    // Each animated value is written into radius, followed by a redraw, so the
                    // circle grows from 0 to 160 px.
                    pipZoomStart.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            revealView.radius = (Float) animation.getAnimatedValue();
                            revealView.invalidate();
                        }
                    });
                    pipZoomStart.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            revealView.setAntiAliasing(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            revealView.setAntiAliasing(true);
                            revealView.invalidate();
                        }
                    });
                    pipZoomStart.setStartDelay(200);
                    pipZoomStart.setDuration(600);
                    pipZoomStart.setInterpolator(new OvershootInterpolator(0.8F));

                    final AnimatorSet introAnimation = new AnimatorSet();
                    // Played in sequence: a 1000 ms delay plus a 300 ms fade, then a 200 ms delay
                    // plus a 600 ms zoom. The circle settles about 2100 ms after start, and the
                    // switch turns on about 100 ms later.
                    introAnimation.playSequentially(
                            fadeInPip, pipZoomStart
                    );
                    introAnimation.start();

                    introAnimation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionSwitch.setChecked(true);
                                }
                            }, 100);
                        }
                    });
                }
            }
        });

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Draws a dim layer with a transparent circular hole. Each frame is built in an offscreen
     * bitmap because DST_OUT clears the buffer's own pixels, not the screenshot under the view.
     */
    final class RevealOverlayView extends View {

        Paint paint;
        Canvas bufferCanvas;
        Bitmap buffer;

        PointF focusPoint;
        float radius;

        public RevealOverlayView(final android.content.Context context, int width, int height, PointF fp) {
            super(context);
            // An ARGB_8888 buffer costs 4 bytes per pixel, so a 1000 x 600 px container allocates
            // 2,400,000 bytes for the life of the view.
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);

            focusPoint = fp;
            paint = new Paint();
            paint.setAntiAlias(false);

            // DST_OUT keeps the destination only where the source is transparent, so the drawn
            // circle erases the tint inside its radius.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            radius = 0;
        }

        public void setAntiAliasing(boolean antialias) {
            paint.setAntiAlias(antialias);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The buffer is cleared, refilled and cut again on every frame, so a smaller radius on
            // a later frame does not leave the older, larger hole behind.
            buffer.eraseColor(Color.TRANSPARENT);
            bufferCanvas.drawColor(0x33000000);
            bufferCanvas.drawCircle(focusPoint.x, focusPoint.y, radius, paint);
            canvas.drawBitmap(buffer, 0, 0, null);
        }

    }


}
