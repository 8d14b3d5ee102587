/*
 * After the list draws its children, dispatchDraw asks the adapter to fill the pinned header for
 * the first visible adapter position. It then measures and lays out that view by hand and draws it
 * onto the canvas at the top. When the row below starts a different section, the header is shifted
 * up so that the next section's row pushes it out.
 */
package com.galbevio.ykt.ui.view.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a header pinned at its top, showing the section of the first visible row
 * (set by the {@link PinnedHeaderAdapter}). The next section's header row pushes it up.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * This view is never added as a child; it is measured, laid out and drawn manually in
     * dispatchDraw.
     */
    private View mHeaderView;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // Forces a redraw so the new header appears without waiting for a scroll.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedHeaderAdapter<?> adapter = getPinnedHeaderAdapter();
        // Subtracts the list's own header views to convert to adapter positions. While such a
        // header is still the first visible row, the result is negative and nothing is pinned.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mHeaderView == null || adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        adapter.configurePinnedHeader(mHeaderView, position, 255);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Width is fixed to the list's inner width. Height is exact when the layout params give a
        // positive value, and otherwise comes from the content.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mHeaderView.getMeasuredHeight();
        mHeaderView.layout(0, 0, width, height);

        int top = getPaddingTop();
        // Child 1 is the row just below the first visible one.
        View next = getChildAt(1);
        if (next != null && position + 1 < adapter.getCount()
                && adapter.getSectionForPosition(position + 1) != adapter.getSectionForPosition(position)) {
            // With header height 40 and the next row's top at 30, top becomes -10, so the header
            // is drawn 10 px above the edge. When the next row is farther down, the min keeps top
            // at the padding.
            top = Math.min(top, next.getTop() - height);
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mHeaderView.draw(canvas);
        canvas.restore();
    }

    private PinnedHeaderAdapter<?> getPinnedHeaderAdapter() {
        ListAdapter adapter = getAdapter();
        // addHeaderView makes ListView wrap the adapter, so the wrapper is unwrapped to reach the
        // PinnedHeaderAdapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter<?>) adapter : null;
    }
}
