/*
 * Calls onLoadMore once when the last item comes into view, then stays quiet until
 * finishLoadingMore clears loadingMore; the grid is its own scroll listener, so these checks run
 * on every scroll step. adjustGridColumns sets the column count from the screen width.
 */
package com.talrato.masalarecipes.activities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView that asks its listener for more items when it is scrolled to its last item.
 */
public class OverScrollGridView extends GridView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;

    public OverScrollGridView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public OverScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public OverScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /**
     * Fits as many columns of the given width as the screen width holds, at least one.
     */
    public void adjustGridColumns(int columnWidthDp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Density turns dp into pixels: on a 1080-pixel-wide screen at density 3, a 120 dp column
        // is 360 px, giving 3 columns, and the cast drops any remainder.
        int columns = (int) (metrics.widthPixels / (columnWidthDp * metrics.density));
        setNumColumns(Math.max(1, columns));
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void finishLoadingMore() {
        loadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 keeps an empty grid from asking for more, and loadingMore lets the
        // request fire once per load although onScroll keeps running while the end is in view.
        if (loadMoreEnabled && !loadingMore && onLoadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
