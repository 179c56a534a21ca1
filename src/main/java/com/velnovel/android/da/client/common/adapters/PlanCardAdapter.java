/*
 * Lists available plans as cards in a RecyclerView, binding each row from the AvailablePlan at the
 * same index of the plans list. getItemViewType picks a layout per position: the user's chosen
 * plan (priced or unpriced), a set-plan-cost row, a count-indicator row, or an ordinary plan card.
 * The special positions are fields the caller sets, and each still needs an entry in plans because
 * getItemCount is plans.size(). Holders share price formatting set up in the constructor and
 * forward clicks to the CostActionListener.
 */
package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.selection.StickyHeaderDecoration;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.interfaces.CostActionListener;
import com.velnovel.android.da.client.common.utils.DimensionUtils;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public final class PlanCardAdapter extends RecyclerView.Adapter implements StickyHeaderDecoration.ItemPositionProvider {

    private static final String TAG = "PlanCardAdapter";

    /**
     * View types returned by getItemViewType; the values only need to be distinct and to match the
     * cases in onCreateViewHolder.
     */
    private static final int TYPE_PLAN_CARD = 0;

    private static final int TYPE_MY_PLAN = 1;
    private static final int TYPE_MY_PLAN_NO_COST = 2;
    private static final int TYPE_SET_PLAN_COST = 3;

    private static final int TYPE_COUNT_INDICATOR = 4;

    private List<AvailablePlan> plans;

    private Context context;

    private String interval;
    private NumberFormat numberFormat;
    private char decimalSeparator;
    /**
     * 10dp converted to pixels once, then passed to the superscript price formatter for every
     * price.
     */
    private int cardSpacing;

    private String perMonthLabel;
    private String costBasisLabel;

    private CostActionListener listener;

    private LayoutInflater inflater;
    /**
     * Position of the row shown as the user's plan, or -1 when there is none; changed only through
     * setSelectedPosition, which also refreshes the affected rows.
     */
    private int selectedPosition = -1;

    /**
     * Position of the set-plan-cost row, or -1 for none. It is public so the caller places the
     * row, and PlanCardHolder also reads it to renumber cards.
     */
    public int setPlanCostPosition = -1;
    public int countIndicatorPosition = -1;
    /**
     * Values shown by the count-indicator row. They are read at bind time, so after changing them
     * that row must be refreshed to show the new numbers.
     */
    public int currentCount = 0;
    public int totalCount = 0;

    public PlanCardAdapter(Context context, List<AvailablePlan> plans, String interval, NumberFormat numberFormat, String intervalLabel, CostActionListener listener) {
        this.listener = listener;
        this.context = context;
        this.plans = plans;
        this.interval = interval;
        this.cardSpacing = DimensionUtils.dpToPx(context.getResources(), 10);
        this.numberFormat = numberFormat;
        // The NumberFormat passed in is changed in place to show exactly two fraction digits, so
        // any other holder of the same instance sees the change too.
        this.numberFormat.setMinimumFractionDigits(2);
        this.numberFormat.setMaximumFractionDigits(2);
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // The decimal separator comes from the default locale's symbols, not from numberFormat.
        this.decimalSeparator = decimalFormatSymbols.getDecimalSeparator();

        // Only the "month" label sets perMonthLabel and costBasisLabel. Any other value logs an
        // error and leaves both null, and plan cards then set their per-cycle and cost-basis texts
        // to null.
        if (intervalLabel.equals("month")) {
            perMonthLabel = context.getString(R.string.PlanRecommender_PerMonth);
            costBasisLabel = context.getString(R.string.PlanRecommender_MonthlyCostBasedOnUsage);
        } else {
            Log.e(TAG, String.format("Interval %s not supported", intervalLabel));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractPlanHolder holder;
        // Both my-plan types use MyPlanHolder and differ only in layout; any unknown type falls
        // through to an ordinary plan card.
        switch (viewType) {
            case TYPE_MY_PLAN:
                View myPlanCardView = getInflater().inflate(R.layout.available_plan_my_plan_card, parent, false);
                holder = new MyPlanHolder(myPlanCardView);
                break;
            case TYPE_MY_PLAN_NO_COST:
                View myPlanNoCostCardView = getInflater().inflate(R.layout.available_plan_my_plan_card_no_cost, parent, false);
                holder = new MyPlanHolder(myPlanNoCostCardView);
                break;
            case TYPE_SET_PLAN_COST:
                View setPlanCostCardView = getInflater().inflate(R.layout.available_plan_set_plan_cost, parent, false);
                holder = new SetPlanCostHolder(setPlanCostCardView);
                break;
            case TYPE_COUNT_INDICATOR:
                View countIndcatorView = getInflater().inflate(R.layout.available_plan_count_indicator, parent, false);
                holder = new CountIndicatorHolder(countIndcatorView);
                break;
            case TYPE_PLAN_CARD:
            default:
                View planCardView = getInflater().inflate(R.layout.available_plan_card, parent, false);
                holder = new PlanCardHolder(planCardView);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The chosen plan is checked first, so it wins when setPlanCostPosition or
        // countIndicatorPosition holds the same index. A price of zero or less picks the no-cost
        // layout, matching the dash that MyPlanHolder.bindPrice shows.
        if (position == selectedPosition) {
            if (plans.get(position).getPlanPrice() <= 0) {
                return TYPE_MY_PLAN_NO_COST;
            }

            return TYPE_MY_PLAN;
        }

        if (position == setPlanCostPosition) {
            return TYPE_SET_PLAN_COST;
        }

        if (position == countIndicatorPosition) {
            return TYPE_COUNT_INDICATOR;
        }

        return TYPE_PLAN_CARD;
    }

    // Replaces the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AbstractPlanHolder) holder).bind(plans.get(position), position);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Creates the inflater on first use from the adapter's context and reuses it for all view
     * types.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    /**
     * Lets StickyHeaderDecoration pin the user's plan row; a value of -1 means no row is chosen.
     */
    @Override
    public int getHeaderPosition() {
        return selectedPosition;
    }

    // Indicates which position in the dataset is currently chosen to be the
    // users plan.
    public void setSelectedPosition(int position) {
        // The old value is kept so its row can be rebound with an ordinary card layout.
        int previousPosition = selectedPosition;
        selectedPosition = position;
        // Both the previous and the new position are refreshed so only one row shows the my-plan
        // layout.
        if (previousPosition != -1 && previousPosition != position) {
            notifyItemChanged(previousPosition);
        }
        notifyItemChanged(position);
    }

    public abstract class AbstractPlanHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected final View itemView;
        protected AvailablePlan plan;

        public AbstractPlanHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Only stores the plan. Subclasses call this first, and their bind helpers then read
         * this.plan.
         */
        public void bind(AvailablePlan plan, int position) {
            this.plan = plan;
        }

        /**
         * The adapter's interval, card spacing, number format and separator are applied to every
         * price. withCents is passed through unchanged: per-cycle prices use false and the
         * calculated total uses true.
         */
        protected final SpannableString formatPrice(float price, boolean withCents) {
            return ViewHelper.formatSuperscriptNumber(price, withCents, interval, cardSpacing, numberFormat, decimalSeparator);
        }

    }

    public abstract class BasePlanHolder extends AbstractPlanHolder {

        /**
         * Every child view below is found under R.id.root, and root is also the view that receives
         * clicks through bindClickListener.
         */
        protected final View root;
        protected final TextView dataLimitText;
        protected final TextView dataLimitSubscript;
        protected final TextView textLimitText;
        protected final TextView voiceLimitText;
        protected final TextView dataLimitInfinite;
        protected final TextView textLimitInfinite;
        protected final TextView voiceLimitInfinite;
        protected final TextView perCyclePriceText;
        protected final TextView textMinutesText;
        protected final TextView textTextsText;

        public BasePlanHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            dataLimitText = (TextView) root.findViewById(R.id.data_limit);
            dataLimitSubscript = (TextView) root.findViewById(R.id.data_limit_subscript);
            textLimitText = (TextView) root.findViewById(R.id.text_limit);
            voiceLimitText = (TextView) root.findViewById(R.id.voice_limit);
            dataLimitInfinite = (TextView) root.findViewById(R.id.data_limit_infinite);
            textLimitInfinite = (TextView) root.findViewById(R.id.text_limit_infinite);
            voiceLimitInfinite = (TextView) root.findViewById(R.id.voice_limit_infinite);
            perCyclePriceText = (TextView) root.findViewById(R.id.per_cycle_price);
            textMinutesText = (TextView) root.findViewById(R.id.text_minutes);
            textTextsText = (TextView) root.findViewById(R.id.text_texts);
        }

        protected void bindPrice() {
            // For example, a plan that is not the user's, priced 60 and shared by 3 devices, shows
            // 20. The user's own plan always shows the full price.
            float perCyclePrice = plan.getPlanPrice();
            // Shared plans that are not the user's plan show the price per device
            if (!plan.getIsMyPlan() && plan.getDeviceCount() > 1) {
                perCyclePrice = perCyclePrice / plan.getDeviceCount();
            }

            perCyclePriceText.setText(formatPrice(perCyclePrice, false));
        }

        protected final void bindLimits() {
            // A value of -1 from getDataLimit(false) means unlimited: the number is hidden, the
            // infinite view is shown, and the subscript becomes the data title alone.
            if (plan.getDataLimit(false) == -1) {
                dataLimitText.setVisibility(View.GONE);
                dataLimitInfinite.setVisibility(View.VISIBLE);
                dataLimitSubscript.setText(context.getString(R.string.Summary_Usage_Data_Title));
            } else {
                dataLimitText.setVisibility(View.VISIBLE);
                dataLimitInfinite.setVisibility(View.GONE);

                // The shown amount and its unit both come from getDataLimit(true). getBestFitUnit
                // picks the unit, byteCountToString formats the amount in that unit, and the
                // subscript joins the unit with the data title.
                long cachedDataLimit = plan.getDataLimit(true);

                // Determine which unit we are being displayed
                BinaryUnitType binaryUnitType = BinaryUnitType.getBestFitUnit(plan.getDataLimit(true));
                dataLimitText.setText(BinaryUnitType.byteCountToString(context, cachedDataLimit, binaryUnitType, false));
                dataLimitSubscript.setText(String.format("%s %s", binaryUnitType.getUnit(), context.getString(R.string.Summary_Usage_Data_Title)));
            }

            if (plan.getVoiceLimit(false) == -1) {
                voiceLimitText.setVisibility(View.GONE);
                voiceLimitInfinite.setVisibility(View.VISIBLE);
            } else {
                voiceLimitText.setVisibility(View.VISIBLE);
                voiceLimitInfinite.setVisibility(View.GONE);

                // My Plan has voice limits as minutes, available plans have
                // seconds.
                if (plan.getIsMyPlan()) {
                    long voiceMinutes = plan.getVoiceLimit(false);
                    voiceLimitText.setText(String.valueOf(voiceMinutes));
                } else {
                    long voiceSeconds = plan.getVoiceLimit(true);
                    // Rounds down to whole minutes: 330 seconds gives 5.
                    int voiceMinutes = (int) Math.floor(voiceSeconds / 60d);
                    voiceLimitText.setText(String.valueOf(voiceMinutes));
                }
            }

            // Texts follow the same -1 rule for unlimited; otherwise the count from
            // getTextLimit(true) is shown as is.
            if (plan.getTextLimit(false) == -1) {
                textLimitText.setVisibility(View.GONE);
                textLimitInfinite.setVisibility(View.VISIBLE);
            } else {
                textLimitText.setVisibility(View.VISIBLE);
                textLimitInfinite.setVisibility(View.GONE);

                long textLimit = plan.getTextLimit(true);
                textLimitText.setText(String.valueOf(textLimit));
            }
        }

        protected final void bindClickListener() {
            // Each subclass's onClick decides what a click on root does.
            root.setOnClickListener(this);
        }

    }

    public final class MyPlanHolder extends BasePlanHolder {

        public MyPlanHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AvailablePlan plan, int position) {
            super.bind(plan, position);

            // Limits and price are bound before the click listener, all from the plan stored by
            // super.bind.
            bindLimits();
            bindPrice();
            bindClickListener();

            // Quantity 100 fixes which plural form is used, whatever the plan's actual limits are.
            textTextsText.setText(context.getResources().getQuantityString(R.plurals.Summary_Usage_Text_Quantity, 100));
            textMinutesText.setText(context.getResources().getQuantityString(R.plurals.Summary_Usage_Voice_Quantity, 100));
        }

        @Override
        protected final void bindPrice() {
            // An unpriced user plan shows a dash instead of a formatted zero. This is the same
            // case that selected the no-cost layout in getItemViewType.
            if (plan.getPlanPrice() <= 0) {
                perCyclePriceText.setText("-");
            } else {
                super.bindPrice();
            }
        }

        @Override
        public void onClick(final View v) {
            // Tapping the user's plan row asks the listener to add a cost.
            if (listener != null && v == root) {
                listener.onAddCost();
            }
        }

    }

    public final class PlanCardHolder extends BasePlanHolder {

        private final TextView title;
        final ImageView imageView;
        private final TextView position;
        private final TextView calculatedPriceCycle;
        private final TextView calculatedPrice;
        private final TextView perCycle;
        private final View recommendation;
        final TextView carrierName;
        private final TextView deviceCount;
        private final TextView perLine;

        public PlanCardHolder(View itemView) {
            super(itemView);

            title = (TextView) root.findViewById(R.id.title);
            imageView = (ImageView) root.findViewById(R.id.image_view);
            position = (TextView) root.findViewById(R.id.position);
            calculatedPriceCycle = (TextView) root.findViewById(R.id.calculated_price_cycle);
            calculatedPrice = (TextView) root.findViewById(R.id.calculated_price);
            perCycle = (TextView) root.findViewById(R.id.per_cycle);
            // recommendation and deviceCount are looked up from the whole item view; the other
            // children are looked up under root.
            recommendation = itemView.findViewById(R.id.recommendation);
            carrierName = (TextView) root.findViewById(R.id.carrier_name);
            deviceCount = (TextView) itemView.findViewById(R.id.device_count);
            perLine = (TextView) root.findViewById(R.id.per_line);

            // Fit the carrier name text between 8sp and 12sp
            c.a.a.a_2 autoText = new c.a.a.a_2(carrierName);
            autoText.a();
            Context minTextContext = autoText.a.getContext();
            Resources minSystemResources = Resources.getSystem();
            // Converts 8sp to pixels with the display metrics of autoText.a's context, or of the
            // system resources when that context is null. The stored value is replaced, and b()
            // called, only when the size differs; the 12sp bound below follows the same steps.
            float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8.0F,
                    (minTextContext != null ? minTextContext.getResources() : minSystemResources).getDisplayMetrics());
            if (minTextSize != autoText.c) {
                autoText.c = minTextSize;
                autoText.b();
            }
            Context maxTextContext = autoText.a.getContext();
            Resources maxSystemResources = Resources.getSystem();
            float maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F,
                    (maxTextContext != null ? maxTextContext.getResources() : maxSystemResources).getDisplayMetrics());
            if (maxTextSize != autoText.d) {
                autoText.d = maxTextSize;
                autoText.b();
            }
            autoText.a();
            if (autoText.b != 2) {
                autoText.b = 2;
                autoText.b();
            }

            // These labels are set once per holder at creation, so they reflect the interval label
            // given to the adapter's constructor.
            perCycle.setText(perMonthLabel);
            calculatedPriceCycle.setText(costBasisLabel);

            textTextsText.setText(context.getResources().getQuantityString(R.plurals.Summary_Usage_Text_Quantity, 100));
            textMinutesText.setText(context.getResources().getQuantityString(R.plurals.Summary_Usage_Voice_Quantity, 100));
        }

        @Override
        public void bind(AvailablePlan plan, int pos) {
            super.bind(plan, pos);

            carrierName.setText(plan.getCarrierName());

            // If the user's current plan is inserted into the list shift the
            // pos to accommodate.
            if (selectedPosition != -1 && pos > selectedPosition) {
                // For example, with selectedPosition 2 and setPlanCostPosition 3, position 5
                // becomes 4 and then 3. The set-cost row takes one off every card whenever it
                // exists, wherever it sits relative to this card.
                pos--;
            }
            if (setPlanCostPosition != -1) {
                pos--;
            }
            position.setText(String.valueOf(pos));

            title.setText(plan.getPlanName());

            recommendation.setVisibility(plan.getIsRecommended() ? View.VISIBLE : View.GONE);

            // A logo URL is loaded through Glide with the application context, so the load follows
            // the application's lifecycle rather than an activity's.
            if (plan.getCarrierLogo() != null && !plan.getCarrierLogo().isEmpty()) {
                Glide.with(DataAssistantApplication.getInstance().getApplicationContext()).load(plan.getCarrierLogo())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .signature(new StringSignature(String.valueOf(TimeUtils.clampDateToStartOfWeek(new Date()))))
                        .fitCenter().dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                         boolean isFromMemoryCache, boolean isFirstResource) {
                        // Once the logo is ready it replaces the text name; returning false lets
                        // Glide still put the image into the target.
                        imageView.setVisibility(View.VISIBLE);
                        carrierName.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the error is only logged, and the visibility of the image and
                        // name stays as it was before this bind.
                        Log.e("Glide", e == null ? "null" : e.getMessage(), e);
                        return false;
                    }
                }).into(imageView);
            } else {
                // Without a logo URL, the carrier name text is shown instead.
                imageView.setVisibility(View.GONE);
                carrierName.setVisibility(View.VISIBLE);
            }

            bindLimits();
            bindPrice();

            // Shared plans show the device count and the per-line label, which match the
            // per-device price set by bindPrice.
            if (plan.getDeviceCount() > 1) {
                String deviceCountText = String.format(context.getString(R.string.PlanRecommender_Device_Count), plan.getDeviceCount());
                deviceCount.setText(deviceCountText);
                deviceCount.setVisibility(View.VISIBLE);
                perLine.setVisibility(View.VISIBLE);
            } else {
                deviceCount.setVisibility(View.GONE);
                perLine.setVisibility(View.GONE);
            }

            bindClickListener();
        }

        @Override
        protected final void bindPrice() {
            // The base class sets the per-cycle price first; the total from getCost is then shown
            // with cents.
            super.bindPrice();
            float totalPrice = plan.getCost();
            calculatedPrice.setText(formatPrice(totalPrice, true));
        }

        @Override
        public void onClick(final View v) {
            // A tap on a plan card passes that card's plan to the listener.
            if (listener != null && v == root) {
                listener.onPlanClick(plan);
            }
        }

    }

    public final class SetPlanCostHolder extends AbstractPlanHolder {

        public SetPlanCostHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AvailablePlan plan, int position) {
            super.bind(plan, position);
            // The whole row is clickable and always asks the listener to add a cost. There is no
            // null check here, so the listener must be set whenever this row exists.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onAddCost();
        }

    }

    public final class CountIndicatorHolder extends AbstractPlanHolder {

        private final TextView countText;

        public CountIndicatorHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.plan_count_indicator_text);
        }

        @Override
        public void bind(AvailablePlan plan, int position) {
            super.bind(plan, position);
            // Shows currentCount and totalCount from the adapter fields; the plan at this position
            // is stored but not displayed.
            countText.setText(String.format(context.getString(R.string.PlanRecommender_Plan_Count_Indicator), currentCount, totalCount));
        }

        @Override
        public void onClick(View view) {
            // no-op
        }

    }
}
