/*
 * Gives a RecyclerView pull-to-refresh and load-more, drawing the pull through the header TextView
 * that a ChatRecyclerViewAdapter places at position 0. onTouchEvent changes that header's height
 * param while the list is at its top. On release it either holds the header at refreshHeight and
 * calls the refresh listener, or collapses it. onScrollStateChanged calls the load-more listener
 * when scrolling stops at the last row. The refreshing and loadingMore flags block repeat calls
 * until stopRefresh or loadMoreComplete clears them; with any other adapter, or one without a
 * header row, pulling does nothing.
 */
package ctrip.android.tour.im.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import ctrip.android.tour.R;

/**
 * A vertical RecyclerView with pull-to-refresh (through the header row of a
 * ChatRecyclerViewAdapter) and load-more when the last row comes into view. The owner ends each
 * with stopRefresh / loadMoreComplete.
 */
public class ChatRecyclerView extends RecyclerView {

    public interface OnPullRefreshListener {
        void onRefresh();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private static final float OFFSET_RADIO = 1.8f;

    private OnPullRefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private boolean loadingMoreEnabled = false;
    private boolean loadingMore = false;
    private boolean refreshing = false;
    private float lastY = -1;
    /**
     * Release threshold and held height in pixels: 56 dp rounded, so 154 at density 2.75.
     */
    private int refreshHeight;

    public ChatRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        refreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density + 0.5f);
        // A layout manager already set by the super constructor from XML attributes is kept; only
        // a missing one is replaced with a vertical linear one.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
    }

    public void setOnRefreshListener(OnPullRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (!enabled) {
            // Clears the in-progress flag so load-more can run again once it is re-enabled.
            loadingMore = false;
        }
    }

    public void stopRefresh() {
        // Cleared before the header is resized so setHeaderHeight picks the normal text rather
        // than the loading text.
        refreshing = false;
        setHeaderHeight(0);
        ChatRecyclerViewAdapter adapter = chatAdapter();
        // The header view exists only after the adapter has created its row.
        if (adapter != null && adapter.refreshHeader != null) {
            adapter.refreshHeader.setText(R.string.cttour_chat_xlistview_header_hint_normal);
        }
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    private ChatRecyclerViewAdapter chatAdapter() {
        Adapter adapter = getAdapter();
        return adapter instanceof ChatRecyclerViewAdapter ? (ChatRecyclerViewAdapter) adapter : null;
    }

    private int getHeaderHeight() {
        ChatRecyclerViewAdapter adapter = chatAdapter();
        // Reports 0 while there is no header view, so the release branch never fires.
        if (adapter == null || adapter.refreshHeader == null || adapter.refreshHeader.getLayoutParams() == null) {
            return 0;
        }
        return adapter.refreshHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ChatRecyclerViewAdapter adapter = chatAdapter();
        if (adapter == null || adapter.refreshHeader == null) {
            return;
        }
        ViewGroup.LayoutParams params = adapter.refreshHeader.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = Math.max(0, height);
        adapter.refreshHeader.setLayoutParams(params);
        // Text follows state: loading while refreshing, ready once the requested (unclamped)
        // height passes refreshHeight, otherwise normal.
        adapter.refreshHeader.setText(height > refreshHeight || refreshing
                ? (refreshing ? R.string.cttour_chat_xlistview_header_hint_loading : R.string.cttour_chat_xlistview_header_hint_ready)
                : R.string.cttour_chat_xlistview_header_hint_normal);
    }

    private boolean isOnTop() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            // Counts as top when the first visible position is 0 (the header) or below, or the
            // list cannot scroll further up; -1 from an empty layout also counts.
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition() <= 0 || !canScrollVertically(-1);
        }
        return !canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        ChatRecyclerViewAdapter adapter = chatAdapter();
        // Pulling needs a refresh listener, a ChatRecyclerViewAdapter and its header row;
        // otherwise events only pass through to the list.
        boolean pullable = refreshListener != null && adapter != null && adapter.getHeaderCount() > 0;
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pullable && !refreshing && isOnTop() && (deltaY > 0 || getHeaderHeight() > 0)) {
                    // Example: a 27 px move down adds (int)(27 / 1.8) = 15 px; a move up shrinks
                    // the header, clamped at 0.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                }
                break;
            default:
                lastY = -1;
                if (pullable && !refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > refreshHeight) {
                        // Set before setHeaderHeight so the held header shows the loading text.
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        refreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more needs an idle list, the feature enabled, nothing already loading or
        // refreshing, and a listener.
        if (state != SCROLL_STATE_IDLE || !loadingMoreEnabled || loadingMore || refreshing || loadMoreListener == null) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager && getAdapter() != null) {
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            // getItemCount includes the header row, so count - 1 is the last data row; a layout
            // with no children is skipped.
            if (last >= getAdapter().getItemCount() - 1 && manager.getChildCount() > 0) {
                // Stays true until loadMoreComplete or setLoadingMoreEnabled(false).
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    }
}
