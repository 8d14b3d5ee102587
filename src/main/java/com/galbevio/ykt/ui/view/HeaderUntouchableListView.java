package com.galbevio.ykt.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list over a map whose first header is blank: a gesture that starts on that header does not
 * scroll the list, so the header (or the map under the list) gets it.
 */
public class HeaderUntouchableListView extends ListView {

    private boolean gestureOnHeader;

    public HeaderUntouchableListView(Context context) {
        super(context);
    }

    public HeaderUntouchableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderUntouchableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderViewDivider(View v, Object data, boolean isSelectable) {
        addHeaderView(v, data, isSelectable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureOnHeader = isOnBlankHeader(ev);
        }
        return !gestureOnHeader && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !gestureOnHeader && super.onTouchEvent(ev);
    }

    private boolean isOnBlankHeader(MotionEvent ev) {
        if (getHeaderViewsCount() == 0 || getFirstVisiblePosition() != 0) {
            return false;
        }
        View header = getChildAt(0);
        return header != null && ev.getY() < header.getBottom();
    }
}
