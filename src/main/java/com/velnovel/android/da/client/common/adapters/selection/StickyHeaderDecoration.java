/*
 * Draws a pinned copy of one list item over a RecyclerView whose layout manager is a
 * LinearLayoutManager and whose adapter implements ItemPositionProvider. On each frame, onDraw
 * asks the adapter for the header position and decides from the visible range whether the copy is
 * hidden, pinned to the top or pinned to the bottom. It builds the copy through updateHeader and
 * clips the list's own drawing away from its area, and onDrawOver then paints the copy at the
 * computed offset. Header view, side, offset and clip rectangle are shared between the two passes,
 * and HeaderTouchListener reads the same header to detect taps.
 */
package com.velnovel.android.da.client.common.adapters.selection;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{
    private static final String TAG = StickyHeaderDecoration.class.getSimpleName();

    private RecyclerView.Adapter adapter = null;
    private LinearLayoutManager layoutManager = null;
    private boolean stickToBottom = false;
    private Rect clipBounds;
    /**
     * Null whenever nothing is pinned, which onDrawOver and the tap test both check.
     */
    public View header = null;
    /**
     * Vertical draw offset of the header, set in onDraw and read by onDrawOver.
     */
    private int stickyOffset;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        final RecyclerView.Adapter itemAdapter = parent.getAdapter();
        // A new or replaced adapter drops the built header so it is rebuilt from that adapter; an
        // adapter that doesn't implement ItemPositionProvider is not kept.
        if (adapter != itemAdapter)
        {
            header = null;
            if (itemAdapter instanceof ItemPositionProvider)
            {
                adapter = itemAdapter;
            }
            else
            {
                adapter = null;
            }
        }

        final int firstVisiblePosition = findLayoutManager(parent).findFirstVisibleItemPosition();
        final int lastVisiblePosition = findLayoutManager(parent).findLastVisibleItemPosition();
        final int lastCompletelyVisiblePosition = findLayoutManager(parent).findLastCompletelyVisibleItemPosition();
        final int headerPosition = ((ItemPositionProvider) adapter).getHeaderPosition();
        final int lastItemIndex = parent.getAdapter().getItemCount() - 1;

        // The header is hidden while its item sits strictly inside the visible range, or when it
        // is the last item and fully shown. Example with first visible 3 and last visible 10:
        // header 5 is hidden, header 2 pins to the top, header 12 pins to the bottom, and header
        // 10 also pins to the bottom unless it is the last item and completely visible.
        if ((headerPosition > firstVisiblePosition && headerPosition < lastVisiblePosition)
                || (headerPosition == lastItemIndex && headerPosition == lastCompletelyVisiblePosition))
        {
            // don't show it
            header = null;
        }
        else if (headerPosition <= firstVisiblePosition)
        {
            // stick to top
            stickToBottom = false;
            // update header if necessary
            updateHeader(parent, headerPosition);
        }
        else if (headerPosition >= lastVisiblePosition)
        {
            // stick to bottom
            stickToBottom = true;
            updateHeader(parent, headerPosition);
        }

        if (header != null)
        {
            // The bottom offset leaves topMargin of space below the header. With parent height
            // 1000, header height 100 and topMargin 8, the offset is 892 when pinned to the bottom
            // and 8 when pinned to the top.
            stickyOffset =
                    stickToBottom
                            ? parent.getHeight() - header.getHeight() - getHeaderLayoutParams().topMargin
                            : getHeaderLayoutParams().topMargin;

            // update clip area
            clipBounds = c.getClipBounds();
            // List items are clipped so they don't draw under the header: pinned to the top, the
            // clip starts below it (108 in the example above); pinned to the bottom, it ends above
            // it (900).
            clipBounds.top = stickToBottom ? 0 : stickyOffset + header.getHeight();
            clipBounds.bottom = stickToBottom ? parent.getHeight() - header.getHeight() : clipBounds.bottom;
            c.clipRect(clipBounds);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        if (header != null)
        {
            // Saved so the widened clip and the translation are undone once the header is drawn.
            c.save();
            if (stickToBottom)
            {
                clipBounds.bottom = parent.getHeight();
            }
            clipBounds.top = 0;
            // The union widens the clip set in onDraw back over the header area; otherwise the
            // header itself would be clipped away.
            c.clipRect(clipBounds, Region.Op.UNION);

            c.translate(getHeaderLayoutParams().leftMargin, stickyOffset);
            header.draw(c);
            c.restore();
        }
    }

    /**
     * Builds the header once by creating and binding a fresh view holder at the given position.
     * While a header exists it is reused as is, so it is rebuilt only after onDraw sets it to
     * null.
     */
    private void updateHeader(RecyclerView parent, int position)
    {
        // no adapter
        if (adapter == null) return;
        // previous header is still visible
        if (header != null) return;
        // don't show header
        if (position < 0) return;

        final int type = adapter.getItemViewType(position);
        final RecyclerView.ViewHolder headerHolder = adapter.createViewHolder(parent, type);
        adapter.bindViewHolder(headerHolder, position);
        header = headerHolder.itemView;

        // find height we need for header
        final ViewGroup.MarginLayoutParams layoutParams = getHeaderLayoutParams();
        // WRAP_CONTENT measures at most the available height and MATCH_PARENT exactly. A fixed
        // pixel height carries no mode bits, so it gives UNSPECIFIED, which is turned into EXACTLY
        // below.
        int heightMode = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.AT_MOST
                : layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT
                        ? View.MeasureSpec.EXACTLY
                        : View.MeasureSpec.getMode(layoutParams.height);
        // Negative heights, the WRAP_CONTENT and MATCH_PARENT constants, start at
        // Integer.MAX_VALUE and are capped next. With parent height 1000 and padding 20 at top and
        // bottom the cap is 960, while a fixed 120 stays 120.
        int heightSize = layoutParams.height < 0 ? Integer.MAX_VALUE : View.MeasureSpec.getSize(layoutParams.height);

        // fix undefined mode
        if (heightMode == View.MeasureSpec.UNSPECIFIED)
            heightMode = View.MeasureSpec.EXACTLY;

        // fix too large header
        final int maxHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        if (heightSize > maxHeight)
            heightSize = maxHeight;

        // measure and layout
        int w = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        w = w - layoutParams.rightMargin - layoutParams.leftMargin;
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        header.measure(widthSpec, heightSpec);

        // Places the header at the top edge or flush with the parent's bottom; onDraw sets
        // stickToBottom before calling this method.
        if (stickToBottom)
        {
            header.layout(layoutParams.leftMargin,
                    parent.getHeight() - header.getMeasuredHeight(),
                    header.getMeasuredWidth() + layoutParams.leftMargin,
                    parent.getHeight());
        }
        else
        {
            header.layout(
                    layoutParams.leftMargin,
                    0,
                    header.getMeasuredWidth() + layoutParams.leftMargin,
                    header.getMeasuredHeight());
        }
    }

    /**
     * Caches the first LinearLayoutManager it finds; any other layout manager leaves the result
     * null.
     */
    private LinearLayoutManager findLayoutManager(RecyclerView parent)
    {
        if (layoutManager == null)
        {
            final RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof LinearLayoutManager)
            {
                layoutManager = (LinearLayoutManager) lm;
            }
        }
        return layoutManager;
    }

    private ViewGroup.MarginLayoutParams getHeaderLayoutParams()
    {
        // Missing params default to full width and wrapped height and are stored on the header, so
        // later calls get the same object.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
        if (layoutParams == null)
        {
            layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(layoutParams);
        }

        return layoutParams;
    }


    public interface ItemPositionProvider
    {
        /**
         * Gets header position.
         *
         * @return Provide position of item that acts as header for all items below
         * him (or if is last, closest on the bottom). Provided position
         * will be used to create sticky header instance.
         */
        int getHeaderPosition();
    }

    public interface OnHeaderClickListener
    {
        /**
         * Called when sticky header
         * was clicked by user.
         */
        void onHeaderClicked();
    }

    /**
     * Touch listener to add to the RecyclerView. As an inner class, it tests taps against this
     * decoration's current header.
     */
    public final class HeaderTouchListener implements RecyclerView.OnItemTouchListener
    {

        private final GestureDetector gestureDetector;
        private OnHeaderClickListener listener;

        public HeaderTouchListener(RecyclerView recyclerView, OnHeaderClickListener listener)
        {
            this.listener = listener;
            gestureDetector = new GestureDetector(recyclerView.getContext(), new TapGestureListener(recyclerView));
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event)
        {
            // Intercepting when the detector reports the event handled keeps a tap on the header
            // from reaching the list item beneath it.
            return gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {
            // doing nothing
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {
            // doing nothing
        }


        private final class TapGestureListener extends GestureDetector.SimpleOnGestureListener
        {
            private final RecyclerView recyclerView;

            public TapGestureListener(RecyclerView recyclerView)
            {
                this.recyclerView = recyclerView;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return isHeaderHit(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // The listener runs only after the detector confirms a single tap, not on the
                // first tap of a double tap.
                if (listener != null && isHeaderHit(e))
                {
                    listener.onHeaderClicked();
                    return true;
                }

                return false;
            }

            private boolean isHeaderHit(MotionEvent motionEvent)
            {
                if (header == null)
                {
                    return false;
                }

                final Rect headerRegion = new Rect();
                // The hit rectangle comes from the bounds that updateHeader gave the header
                // through layout.
                header.getHitRect(headerRegion);
                return headerRegion.contains((int) motionEvent.getX(), (int) motionEvent.getY());
            }
        }
    }
}
