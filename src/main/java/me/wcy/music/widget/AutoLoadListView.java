/*
 * ListView that is its own scroll listener and calls LoadMoreListener.loadNextPage when scrolling
 * stops with the last row visible. A loading flag blocks further calls until reset, which the
 * owner must call after each page, loaded or failed, or no more pages are requested.
 */
package me.wcy.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 用户滚动到最后一行时加载下一页
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    private LoadMoreListener listener;
    private boolean loading;

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling setOnScrollListener again with another listener would replace this one and stop
        // the auto-loading.
        setOnScrollListener(this);
    }

    public void setOnLoadListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * 一页加载完成后，允许再次加载
     */
    public void reset() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 只在用户滚动停止时判断，布局不会触发加载
        if (scrollState == SCROLL_STATE_IDLE && !loading && listener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            listener.loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface LoadMoreListener {
        void loadNextPage();
    }
}
