package com.velnovel.android.da.client.common.adapters;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.UsageSample;
import com.velnovel.android.da.client.common.interfaces.Countable;
import com.velnovel.android.da.client.common.interfaces.PanelHolderAccess;
import com.velnovel.android.da.client.common.utils.PanelHolder;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.client.common.view.PieLegendDrawable;
import com.velnovel.android.da.client.common.view.PieLegendView;
import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one legend page per usage sample. With two or more samples the pages wrap around, so a
 * pager position is reduced modulo the sample count.
 */
public final class PieLegendPagerAdapter extends PagerAdapter implements Countable, PanelHolderAccess
{
	private PanelHolder dataProvider;
    private LayoutInflater inflater;
    public List<UsageSample> dataItems;
    private List<PieLegendView> recycledViews;

    public PieLegendPagerAdapter(LayoutInflater inflater) {
    	this.inflater = inflater;
        recycledViews = new ArrayList<PieLegendView>();
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {

        int result = 0;
        // A null or empty list gives zero pages, and a single sample gives one page that does not
        // scroll.
        if (dataItems != null && dataItems.size() != 0) {
            if (dataItems.size() == 1) {
                result = 1;
            } else {
                // if circular, report a huge count so the pager can keep scrolling
                result = Integer.MAX_VALUE;
            }
        }
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Called when the pager needs the page for the given position

        PieLegendView pieLegendView = null;
        if (dataItems != null && dataItems.size() != 0) {
            int cyclicCount = dataItems.size();
            // For example, with 3 samples, position 7 maps to index 1.
            int arrayIndex = position % cyclicCount;

            // Views handed back by destroyItem are reused. A new view is inflated only when the
            // pool is empty and then taken from the pool like the others.
            if (recycledViews.size() == 0) {
                pieLegendView = (PieLegendView) this.inflater.inflate(R.layout.apps_pie_title, container, false);
                pieLegendView.legendImage = ((ImageView) pieLegendView.findViewById(R.id.legend));
                pieLegendView.legendDrawable = new PieLegendDrawable(pieLegendView.getContext(), this);
                pieLegendView.legendImage.setImageDrawable(pieLegendView.legendDrawable);
                pieLegendView.legendDrawable.highlightColor = ThemeAttributes.resolveColor(pieLegendView.getContext(), R.attr.color_text_highlight);
                recycledViews.add(pieLegendView);
            }
            pieLegendView = recycledViews.remove(0);

            // Keep track of the index so we can get data the right way for circular
            pieLegendView.setPagerIndex(position);

            UsageSample currentUsageSample = getWrappedItem(arrayIndex);
            // Neighbours wrap around: for index 0 the previous sample is the last one, and for the
            // last index the next sample is the first.
            UsageSample previousUsageSample = getWrappedItem(arrayIndex - 1);
            UsageSample nextUsageSample = getWrappedItem(arrayIndex + 1);

            PieLegendDrawable plDrawable = pieLegendView.legendDrawable;
            plDrawable.currentSample = currentUsageSample;
            plDrawable.previousSample = previousUsageSample;
            plDrawable.nextSample = nextUsageSample;
            plDrawable.invalidateSelf();

            container.addView(pieLegendView, 0);
        }

        return pieLegendView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Log.format("destroyItem [%d]", position);
        ((ViewPager) container).removeView((View) object);
        // A removed page goes back into the pool for the next instantiateItem call.
        if (object != null) {
            recycledViews.add((PieLegendView) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // every page is recreated on a data set change
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Only index -1 and index size are mapped correctly; the caller passes only arrayIndex - 1 and
     * arrayIndex + 1.
     */
    private UsageSample getWrappedItem(int index) {

        return index < 0 ? dataItems.get(dataItems.size() - 1) : index >= dataItems.size() ? dataItems.get(0) : dataItems.get(index);
    }

	/**
	 * Returns the real number of samples, unlike getCount, which may report Integer.MAX_VALUE.
	 */
	@Override
	public final int getCountValue()
	{
		int count = 0;
		if(dataItems != null)
		{
			count = dataItems.size();
		}
		
		Log.format("getRealCount [%d]", count);
		return count;
	}

	@Override
	public final void setPanelHolder(PanelHolder panelHolder)
	{
		this.dataProvider = panelHolder;
	}

	@Override
	public final PanelHolder getPanelHolder()
	{
		return this.dataProvider;
	}
}
