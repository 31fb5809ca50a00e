/*
 * Follows one touch at a time for pull-to-refresh: a press with the list at its top records downY,
 * a move further than pullDistance shows the header, and a release past it sets refreshing and
 * calls onRefresh. Load-more runs from onScroll, which shows the footer and calls onLoadMore when
 * the last real row is reached. Each stays locked by refreshing or loadingMore until the caller
 * runs finishRefreshing or finishLoadingMore.
 */
package com.talrato.masalarecipes.activities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh and load-more: pulling down past the header at the top of the
 * list refreshes it, reaching its end loads more.
 */
public class OverScrollListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        public void onRefresh();

        public void onRefreshAnimationEnd();
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    private static final int PULL_DISTANCE_DP = 60;

    private View headerView;
    private View footerView;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private boolean refreshing;
    /**
     * -1 means no pull is being followed: either the press started away from the top or the
     * gesture has ended.
     */
    private float downY = -1;

    public OverScrollListView(Context context) {
        this(context, null);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setPullToRefreshHeaderView(View view) {
        headerView = view;
        // Added as not selectable, so tapping the header or footer selects nothing.
        addHeaderView(wrap(view), null, false);
    }

    public void setPullToLoadMoreFooterView(View view) {
        footerView = view;
        addFooterView(wrap(view), null, false);
    }

    /**
     * Hidden at first, inside a container so that the hidden view takes no height in the list.
     */
    private View wrap(View view) {
        FrameLayout container = new FrameLayout(getContext());
        container.addView(view);
        // The container always stays visible; only the inner view is shown and hidden, which is
        // why the fields keep the inner view.
        view.setVisibility(GONE);
        return container;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public boolean isLoadingMoreEnabled() {
        return loadMoreEnabled;
    }

    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void finishLoadingMore() {
        loadingMore = false;
        showFooter(false);
    }

    public void finishRefreshing() {
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefreshAnimationEnd();
        }
    }

    public void resetLoadMoreFooterView() {
        loadingMore = false;
        showFooter(false);
    }

    private void showFooter(boolean show) {
        if (footerView != null) {
            footerView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press made at the top can start a pull.
                downY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing && headerView != null) {
                    // Follows the finger both ways, so dragging back above the threshold hides the
                    // header again.
                    headerView.setVisibility(ev.getY() - downY > pullDistance() ? VISIBLE : GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // At density 2 the threshold is 120 px, so a release 150 px below the press starts
                // a refresh.
                if (downY >= 0 && !refreshing && ev.getY() - downY > pullDistance()
                        && onRefreshListener != null) {
                    refreshing = true;
                    if (headerView != null) {
                        headerView.setVisibility(VISIBLE);
                    }
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event always reaches ListView too, so the list still scrolls and clicks during a
        // pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Whether the first row under the header is fully in view; the hidden header has no height,
     * so the list may report it scrolled away.
     */
    private boolean isAtTop() {
        int firstRow = getHeaderViewsCount();
        if (getFirstVisiblePosition() > firstRow) {
            return false;
        }
        View row = getChildAt(firstRow - getFirstVisiblePosition());
        // With one header and position 0 first on screen, child index 1 is the first real row; a
        // null child means no real row is shown, which counts as the top.
        return row == null || row.getTop() >= getPaddingTop();
    }

    private float pullDistance() {
        return PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header and footer rows count in totalItemCount; reaching the last real row starts a
        // load, as the hidden footer may never come into view.
        int lastRow = totalItemCount - getFooterViewsCount();
        if (loadMoreEnabled && !loadingMore && onLoadMoreListener != null
                && lastRow > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= lastRow) {
            loadingMore = true;
            showFooter(true);
            onLoadMoreListener.onLoadMore();
        }
    }
}
