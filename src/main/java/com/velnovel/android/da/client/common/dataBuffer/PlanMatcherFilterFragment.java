/*
 * Shows a plan-matcher filter panel with a line-count dropdown for 1 to 10 lines, a collapsible
 * list of carrier rows, and apply and close buttons. Each of these talks to a static
 * RecommendedPlansView delegate, which onAttach takes from the host activity and onDetach clears.
 * onCreateView reads the filter and carrier names from that delegate, so it must run while a host
 * is attached. selectedCarriers starts as a copy of the filter's carriers and then changes as rows
 * are tapped. A carrier in the set is shown unchecked, and one outside it is shown checked.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.PlanMatcherActivity;
import com.velnovel.android.da.client.common.interfaces.RecommendedPlansView;
import com.velnovel.android.da.client.common.utils.HeightAnimation;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class PlanMatcherFilterFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Static, so it is shared by every instance, and an onDetach of any instance sets it to null
     * for all of them.
     */
    public static RecommendedPlansView delegate;
    View rootView4;
    /**
     * A copy of the filter's carrier set. Taps change only this copy, not the filter object.
     */
    public HashSet<String> selectedCarriers;
    public List<View> carrierViews;
    /**
     * Keyed by line count 1 to 10; get returns null for any other key.
     */
    protected SparseArray<String> lineCountLabels = new SparseArray<>();
    private IcomoonIconButton lineCountButton;
    private LayoutInflater inflater;

    public static PlanMatcherFilterFragment newInstance() {
        return new PlanMatcherFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView4 = inflater.inflate(R.layout.fragment_plan_matcher_filter, container, false);

        this.inflater = inflater;
        carrierViews = new ArrayList<>();
        // Reads getMaxLines from the delegate, so the delegate has to be set before this point.
        initLineCountDropdown();

        // Expand or collapse the carrier list when its header is tapped
        rootView4.findViewById(R.id.filter_carrier_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View carrierList = rootView4.findViewById(R.id.carrier_list_scrollView);
                // Anything other than VISIBLE, whether GONE or INVISIBLE, counts as collapsed and
                // is expanded.
                if (carrierList.getVisibility() == View.VISIBLE) {
                    setExpandedVisibility(carrierList, false);
                } else {
                    setExpandedVisibility(carrierList, true);
                }
            }
        });

        // The order matters: the rows and the set are built first, then added to the container,
        // and only then given listeners.
        populateCarriers();
        attachCarrierViews();
        setCarrierClickListeners();

        // Set listeners for action bar buttons
        ((Button) rootView4.findViewById(R.id.filter_apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply and close call different delegate methods: showRecommendations and
                // refreshRecommendations.
                delegate.showRecommendations();
            }
        });
        rootView4.findViewById(R.id.filter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.refreshRecommendations();
            }
        });

        return rootView4;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Uses getActivity rather than the context argument. If the cast fails, only a log
            // entry is written and the static field keeps its earlier value.
            delegate = (PlanMatcherActivity) getActivity();

        } catch (ClassCastException e) {
            Log.e("PlanMatcherActivity", "Activity must implement AvailablePlanDetailsActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate = null;
    }

    /**
     * Initialize line count button with a popup menu for its list of numbers
     */
    private void initLineCountDropdown() {
        //Button
        lineCountButton = (IcomoonIconButton) rootView4.findViewById(R.id.filter_line_count_dropdown);

        //Prep strings to be placed into popupmenu
        for(int i=1; i<=10; i++) {
            // getQuantityString picks the plural pattern for i and String.format puts the number
            // in, so 1 and 2 can read differently, for example singular versus plural "line".
            lineCountLabels.put(i, String.format(
                    getResources().getQuantityString(R.plurals.PlanRecommender_Filter_Lines,i),
                    i));
        }
        // A max-lines value outside 1 to 10 gives a null label.
        int selectedPlanStore = delegate.getRecommendedPlanFilter().getMaxLines();
        lineCountButton.setText(lineCountLabels.get(selectedPlanStore));

        //Popup menu
        final PopupMenu menu = new PopupMenu(getContext(),lineCountButton, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);

        //Adding stuff into popup menu
        for (int i = 1; i <=10; i++) {
            // The group id marks these items for onMenuItemClick, and the item id and order both
            // carry the line count, so the menu lists 1 to 10 in ascending order.
            menu.getMenu().add(
                    R.id.filter_line_count_dropdown,
                    i,
                    i,
                    lineCountLabels.get(i));
        }

        //Set listener and button onclicklistener to show menu
        menu.setOnMenuItemClickListener(this);
        lineCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.show();
            }
        });
    }

    private void populateCarriers() {
        List<String> availableCarriers = delegate.getRecommendedPlanNames();
        RecommendedPlanFilter filter = delegate.getRecommendedPlanFilter();

        selectedCarriers = new HashSet<>(filter.getCarriers());
        for (String serviceProvider : availableCarriers) {
            // Carrier names that fail isNotEmpty get no row.
            if (StringUtil.isNotEmpty(serviceProvider)) {
                boolean isChecked = !selectedCarriers.contains(serviceProvider);
                View view = ThemeAttributes.createCarrierRow(serviceProvider, null, this.inflater);
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                checkbox.setChecked(isChecked);
                // The tag holds the carrier name, which the shared click listener reads back to
                // update the set.
                view.setTag(serviceProvider);
                carrierViews.add(view);
            }
        }
    }

    private void attachCarrierViews() {
        LinearLayout container = (LinearLayout) rootView4.findViewById(R.id.carrier_list_container);
        // Cleared first so that calling this again does not add duplicate rows.
        container.removeAllViews();

        for (View view : carrierViews) {
            container.addView(view);
        }
    }

    private void setCarrierClickListeners() {
        // Turn off listeners for any carriers that are already present
        for (View carrierView : carrierViews) {
            carrierView.setOnClickListener(null);
        }

        // Add listeners to newly created carriers
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View carrierView) {
                // Toggle the checkbox of the tapped carrier
                String serviceProviderName = (String)carrierView.getTag();
                CheckBox checkbox = (CheckBox)carrierView.findViewById(R.id.checkbox);
                checkbox.setChecked(!checkbox.isChecked());
                // Example: tapping a checked row unchecks it, so addCarrier is true and the name
                // goes into the set; tapping it again removes the name.
                boolean addCarrier = !checkbox.isChecked();
                // An unchecked carrier is kept in the set, a checked one is removed from it
                if (addCarrier) {
                    selectedCarriers.add(serviceProviderName);
                }
                else {
                    selectedCarriers.remove(serviceProviderName);
                }
            }
        };
        for (View carrierView : carrierViews) {
            carrierView.setOnClickListener(listener);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;

        // Items from other groups are reported as not handled, so other handlers can still see
        // them.
        switch (item.getGroupId()) {
            case R.id.filter_line_count_dropdown:
                selectLineCount(item.getItemId());
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void selectLineCount(int lineCount) {
        // Sends the chosen count to the delegate first, then shows that count's label on the
        // button.
        delegate.selectRecommendedPlan(lineCount);
        lineCountButton.setText(lineCountLabels.get(lineCount));
    }

    protected static void setExpandedVisibility(View view, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Does nothing when the view is already in the requested state, so repeated taps do not
        // restart the animation.
        if (view.getVisibility() != visibility) {
            // Create the expand/collapse animation
            HeightAnimation animation;
            if (visibility == View.VISIBLE) {
                // Measuring with UNSPECIFIED gives the full content height before expanding; a
                // collapse reuses the last measured height.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                animation = new HeightAnimation(view, 0);
            }
            else {
                animation = new HeightAnimation(view, 1);
            }
            // Set some parameters on the animation
            animation.targetHeight = view.getMeasuredHeight();
            view.startAnimation(animation);
        }
    }



}
