/*
 * Lays out adapter rows left to right, rebuilding every child on each layout pass from position 0
 * and leaving out those scrolled off the left. A drag changes scrollOffset and requests a layout;
 * onLayout then places the visible rows and records firstPosition, which onSingleTapUp adds to a
 * child's index to get the tapped adapter position. Data changes reach the view through
 * dataObserver, which also requests a layout.
 */
package com.talrato.masalarecipes.activities.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its rows out left to right, scrolled by a horizontal drag. A tap on a
 * row calls the OnItemClickListener with that row's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int scrollOffset;
    /** Adapter position of the first child laid out. */
    private int firstPosition;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set may hold quite different rows, so scrolling goes back to the
            // start.
            scrollOffset = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector only sees the later moves and taps if the down event is claimed,
                // since onTouchEvent returns what the detector returns.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old x minus the new one, so dragging left by 30 px adds 30; the
                // offset never drops below 0.
                scrollOffset = Math.max(0, scrollOffset + (int) distanceX);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are dropped and fetched again from the adapter on every pass, with no
        // convertView, so each layout calls getView once per row up to the right edge.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = 0;
        // x is each row's left edge in content coordinates; the loop stops once a row would start
        // past the view's right edge on screen.
        for (int position = 0; position < adapter.getCount() && x - scrollOffset < width; position++) {
            View child = adapter.getView(position, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            child.measure(widthSpec, heightSpec);
            int childWidth = child.getMeasuredWidth();
            // Rows ending at or before scrollOffset are measured but not added: with rows 100 wide
            // and an offset of 250, rows 0 and 1 are skipped, row 2 goes at -50 and firstPosition
            // becomes 2.
            if (x + childWidth > scrollOffset) {
                if (getChildCount() == 0) {
                    firstPosition = position;
                }
                addViewInLayout(child, -1, params, true);
                child.layout(x - scrollOffset, 0, x - scrollOffset + childWidth, child.getMeasuredHeight());
            }
            x += childWidth;
        }
        // Keeps the last row at the right edge when the drag went past the end.
        if (x - scrollOffset < width && scrollOffset > 0) {
            // With five rows of 100 in a 300-wide view and an offset of 400, x ends at 500, so the
            // offset becomes 200 and the next pass shows rows 2 to 4.
            scrollOffset = Math.max(0, x - width);
            requestLayout();
        }
    }
}
