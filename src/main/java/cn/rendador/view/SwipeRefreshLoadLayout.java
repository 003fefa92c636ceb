/*
 * Adds pull-up loading to the swipe refresh layout by watching touches before passing them on. A
 * press records its height. A later move that has travelled upward past the touch slop, while the
 * last list row is visible, calls the listener. The isLoading flag lets only one call through, so
 * the owner must call setLoadMore(false) after each load finishes. The ListView is looked up
 * lazily among the direct children.
 */
package cn.rendador.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 下拉刷新（继承SwipeRefreshLayout）加上拉加载更多：列表滚到最后一项后向上拉，调用一次loadMore，
 * 直到setLoadMore(false)之后才会再次调用
 */
public class SwipeRefreshLoadLayout extends SwipeRefreshLayout {

    public interface LoadMoreListener {
        void loadMore();
    }

    /**
     * The smallest movement in pixels that counts as a drag, so taps and jitter do not start a
     * load.
     */
    private final int touchSlop;
    private ListView listView;
    private LoadMoreListener loadMoreListener;
    private boolean isLoading = false;
    private float downY;

    public SwipeRefreshLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 加载完成后传false，才能再次上拉加载
     */
    public void setLoadMore(boolean loading) {
        isLoading = loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children may not be attached yet when the constructor runs, so the lookup waits until
        // layout.
        if (listView == null) {
            findListView();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Looked up again here in case a touch arrives before the first layout, or no ListView was
        // found earlier.
        if (listView == null) {
            findListView();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded once per gesture, and every later move in that gesture is measured
                // against it.
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 向上拉且列表已到最后一项
                if (downY - event.getRawY() > touchSlop && isBottom()) {
                    // Every qualifying move reaches this call, but loadMore lets only the first
                    // through while isLoading is true.
                    loadMore();
                }
                break;
            default:
                break;
        }
        // The event is always passed on, so refresh and list scrolling still see it.
        return super.dispatchTouchEvent(event);
    }

    private void findListView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only direct children are searched. A ListView nested deeper is never found, and then
            // loading never triggers.
            if (child instanceof ListView) {
                listView = (ListView) child;
                return;
            }
        }
    }

    private boolean isBottom() {
        // Example: an adapter with 21 rows counts as at the bottom when the last visible position
        // is 20. A QuickAdapter spinner row counts as one of those rows.
        return listView != null && listView.getAdapter() != null && listView.getCount() > 0
                && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
    }

    private void loadMore() {
        if (!isLoading && loadMoreListener != null) {
            // The flag is set before calling out, so a listener that calls setLoadMore(false)
            // straight away arms loading again at once.
            isLoading = true;
            loadMoreListener.loadMore();
        }
    }
}
