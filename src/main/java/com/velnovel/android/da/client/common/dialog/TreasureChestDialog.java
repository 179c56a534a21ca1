/*
 * Shows a closed treasure chest that opens to reveal the total of a list of pending points, then
 * lets the user redeem them through the host activity. Points and an optional analytics page
 * arrive as arguments set by newInstance and read back in onCreate. After the chest's first
 * layout, the dialog either asks the host to clear pending points, when none were passed, or runs
 * setPoints. Those chained animations end by enabling the redeem button, and a tap hands the
 * points to the host. If the host doesn't implement PendingPointsView, nothing is revealed or
 * redeemed.
 */
package com.velnovel.android.da.client.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.interfaces.PendingPointsView;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.utils.DimensionUtils;
import com.velnovel.android.da.client.common.view.RobotShineView;
import com.velnovel.android.da.common.utilities.Log;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TreasureChestDialog extends BaseDialogFragment implements View.OnClickListener {

    RobotShineView shineView;
    ImageView chestImage;
    LinearLayout rewardLayout;
    private Screen pageType;
    private CircularProgressBar progressCircular;
    private CircularProgressBar collectProgress;

    /**
     * Shine speed used once the chest opens, compared with 0.036 while it is closed.
     */
    private final float shineLevel = 0.24f;

    private boolean revealed = false;
    private TextView rewardValue;
    private TextView redeemButton;
    /**
     * Null when no non-empty list was passed. setPoints replaces it, and a redeem tap hands it to
     * the host.
     */
    private List<PendingPoints> points;
    /**
     * The attached activity cast in onAttach. It stays null when the activity does not implement
     * PendingPointsView.
     */
    private PendingPointsView delegate2;

    // Touches the ApiProvider singleton and hands back the given animation time unchanged
    static int animationTime(int millis) {
        ApiProvider.getInstance();
        return millis;
    }

    public static TreasureChestDialog newInstance(PendingPoints currentPendingPoints) {
        // Wraps the single entry in an ArrayList so it passes the cast in the list overload. The
        // page type stays null, so no analytics page is tracked.
        return newInstance(new ArrayList<>(Arrays.asList(currentPendingPoints)), null);
    }

    public static TreasureChestDialog newInstance(List<PendingPoints> currentPending, Screen pageType) {
        // Built by the base factory with the treasure chest type and portrait orientation, and the
        // bundle it returns is then filled in.
        TreasureChestDialog f = (TreasureChestDialog) BaseDialogFragment.createWithOrientation(DialogType.DataBufferTreasureChestDialog, Configuration.ORIENTATION_PORTRAIT, null);
        Bundle args = f.getArguments();

        // Add the data to the arguments bundle
        if (currentPending != null && currentPending.size() > 0) {
            // A null or empty list leaves the key out, so onCreate keeps points null. The cast
            // needs a real ArrayList; any other List type throws ClassCastException.
            args.putParcelableArrayList("argument.points", (ArrayList<PendingPoints>) currentPending);

        }
        if (pageType != null) {
            args.putSerializable("argument.page.enum", pageType);
        }
        // Update the arguments of the fragment
        f.setArguments(args);
        return f;

    }

    public TreasureChestDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("argument.points")) {
                List<PendingPoints> points = arguments.getParcelableArrayList("argument.points");
                // An empty list is treated the same as no list, so points stays null.
                if (points != null && points.size() > 0)
                    this.points = points;
            }
            if (arguments.containsKey("argument.page.enum")) {
                pageType = (Screen) arguments.getSerializable("argument.page.enum");
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_buffer_treasure_chest);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches cannot close the dialog while the chest sequence is pending.
        dialog.setCanceledOnTouchOutside(false);


        this.progressCircular = (CircularProgressBar) dialog.findViewById(R.id.progress_circular);
        this.collectProgress = (CircularProgressBar) dialog.findViewById(R.id.progress_collect);
        ApiProvider.getInstance();

        // The loading circle stays visible until setPoints hides it.
        this.progressCircular.setVisibility(View.VISIBLE);

        redeemButton = (TextView) dialog.findViewById(R.id.redeem_reward_button);
        redeemButton.setOnClickListener(this);
        // The redeem button starts disabled and dimmed, with its label shown.
        setRedeemState(false, false);
        shineView = (RobotShineView) dialog.findViewById(R.id.robot_shine);

        chestImage = (ImageView) dialog.findViewById(R.id.treasure_chest);
        rewardLayout = (LinearLayout) dialog.findViewById(R.id.reward);
        rewardValue = (TextView) dialog.findViewById(R.id.reward_value);

        chestImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = chestImage.getViewTreeObserver();
                // A one-shot listener, removed on the first layout. The removal method was renamed
                // at Jelly Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(this);
                } else {
                    observer.removeGlobalOnLayoutListener(this);
                }

                revealed = true;
                // Sets the closed starting pose: the chest at 60% scale and raised 40 dp, the
                // reward at 20% and hidden. The setPoints animations then undo this pose.
                chestImage.setScaleX(0.6f);
                chestImage.setScaleY(0.6f);
                chestImage.setTranslationY(DimensionUtils.dpToPx(getResources(), -40));

                rewardLayout.setScaleX(0.2f);
                rewardLayout.setScaleY(0.2f);
                rewardLayout.setVisibility(View.GONE);

                // Without a delegate nothing further happens, and the loading circle stays
                // visible.
                if (delegate2 != null) {
                    if (points == null) {
                        delegate2.clearPendingPoints();
                    } else {
                        setPoints(points);
                    }
                }
            }
        });

        return dialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is only logged, so the dialog still shows but cannot reveal or redeem.
            delegate2 = (PendingPointsView) activity;
        } catch (ClassCastException e) {
            Log.w("DBTreasureChestDialog", "Activity must implement ITreasureChestDialogDelegate!");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.redeem_reward_button:
                if (delegate2 != null) {
                    // Dims the button and swaps its label for the collect spinner before handing
                    // the points over. It stays that way until setRedeemState is called again.
                    setRedeemState(false, true);
                    if (delegate2 != null) {
                        delegate2.addPendingPoints(points);
                    }

                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page tracking starts here only when a page type was passed. onStop makes the same check,
        // so startPage and endPage come in pairs.
        if (getActivity() != null && pageType != null) {
            AnalyticsHelper.startPage(getActivity(), pageType);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            // shineView is assigned in onCreateDialog, which runs before the dialog is started.
            shineView.stop();
            if (pageType != null) {
                AnalyticsHelper.endPage(getActivity(), pageType);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Every resume restarts the shine at the slow closed-chest speed, even if the chest is
            // already open.
            shineView.start(getActivity());
            shineView.setSpeed(0.036f);
        }

    }

    /**
     * Wraps one entry in a new list and runs the same reveal as setPoints.
     */
    public void showPoints(PendingPoints currentPendingPoints) {
        setPoints(new ArrayList<PendingPoints>(Arrays.asList(currentPendingPoints)));
    }

    public void setPoints(List<PendingPoints> currentPendingPoints) {

        progressCircular.setVisibility(View.GONE);
        points = currentPendingPoints;
        // This local int shadows the field, so this.points is the list and points is the running
        // total. Entries of 30 and 20 show "50", and a null list shows "0".
        int points = 0;
        if (this.points != null) {
            for (PendingPoints point : this.points) {
                points += point.points;
            }
        }

        rewardValue.setText(Integer.toString(points));
        // Timeline from this call: a 200 ms delay and 1100 ms to return to full size and position,
        // then 500 ms until the chest opens and the shine speeds up. After 500 ms more the reward
        // rises 150 dp over 800 ms, so the button is enabled after about 3100 ms.
        chestImage.animate()
                .setStartDelay(animationTime(200))
                .translationY(0)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(animationTime(1100))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each delayed step checks isShowing, so a dismissal mid-sequence
                                // stops the chain before any later view changes.
                                if (dialog.isShowing()) {
                                    chestImage.setBackgroundResource(R.drawable.ldb_img_bigchest_open);
                                    shineView.setSpeed(shineLevel);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog.isShowing()) {
                                                rewardLayout.setVisibility(View.VISIBLE);
                                                rewardLayout.animate()
                                                        .translationY(DimensionUtils.dpToPx(getResources(), -150))
                                                        .scaleX(1f)
                                                        .scaleY(1f)
                                                        .setInterpolator(new OvershootInterpolator())
                                                        .setDuration(animationTime(800))
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                super.onAnimationEnd(animation);
                                                                setRedeemState(true, false);
                                                            }
                                                        });
                                            }

                                        }
                                    }, animationTime(500));

                                }

                            }
                        }, animationTime(500));
                    }
                });
    }

    /**
     * Three combinations are used: (false, false) while waiting, (true, false) once the reward is
     * shown, and (false, true) while collecting. A disabled button drops to 40% opacity.
     */
    public void setRedeemState(boolean enabled, boolean collecting) {
        redeemButton.setClickable(enabled);
        redeemButton.setEnabled(enabled);
        redeemButton.setAlpha(enabled ? 1f : 0.4f);
        if (collecting) {
            redeemButton.setText("");
            collectProgress.setVisibility(View.VISIBLE);

        } else {
            redeemButton.setText(R.string.DataBuffer_Redeem_Daily_Streak_Reward);
            collectProgress.setVisibility(View.GONE);
        }

    }


}
