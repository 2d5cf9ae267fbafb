/*
 * Adds pull-to-refresh and load-more to a ListView by turning touch and scroll events into
 * listener calls. onTouchEvent grows a zero-height header row while the list is at its top and
 * dragged down. On release it either starts a refresh, holding the header at headerHeight, or
 * collapses the header. onScrollStateChanged and a tap on the footer both go through
 * startLoadMore. The refreshing and loadingMore flags keep each action from firing twice and stop
 * load-more during a refresh, and only stopRefresh and stopLoadMore clear them. The footer joins
 * the list only on the first setAdapter call.
 */
package ctrip.android.tour.im.ui.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.tour.R;

/**
 * A ListView with pull-down refresh and load-more. It always has exactly one header row (the
 * refresh header, of zero height while idle), so adapter index = list position - 1. Pulling the
 * header past its full height and releasing calls onRefresh; scrolling to the end (or tapping the
 * footer) calls onLoadMore. The owner ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Pull distance is divided by this, so the header follows the finger at a slower pace.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    /**
     * Set by startRefresh and cleared only by stopRefresh; while it is true, touch moves leave the
     * header at its held height and release does nothing.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    private LinearLayout headerView;
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Full header height in pixels (56 dp). Pulling past it arms a refresh, and the header is held
     * at this height while refreshing.
     */
    private int headerHeight;

    private TextView footerView;
    private boolean footerAdded = false;

    /**
     * Raw Y of the previous touch event, or -1 between gestures; -1 makes the next event only
     * record its Y, so the header does not jump.
     */
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerHeight = dp(context, 56);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText(R.string.cttour_chat_xlistview_header_hint_normal);
        headerHint.setGravity(Gravity.CENTER);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        // Only headerContent's height param changes during a pull; starting at 0 keeps the header
        // invisible, while headerView itself stays in the list as position 0.
        headerView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header so it takes no item clicks; it is added in init, before
        // any adapter is set.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, dp(context, 12), 0, dp(context, 12));
        footerView.setText(R.string.cttour_chat_xlistview_footer_hint_normal);
        // A tap on the footer passes the same guards as a scroll to the end, so it cannot start a
        // second load or one during a refresh.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        // Registers the list as its own scroll listener, which onScrollStateChanged depends on;
        // because setOnScrollListener is not overridden, a later call by the owner replaces it and
        // scroll-triggered load-more stops.
        super.setOnScrollListener(this);
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.75 gives 33 + 0.5 = 33.5, truncated to
        // 33.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer must be present before the adapter is set so the list wraps it.
        if (!footerAdded) {
            // Set before adding, so a second setAdapter call never adds the footer twice.
            footerAdded = true;
            addFooterView(footerView, null, false);
            // Applies a setPullLoadEnable call made before the footer was in the list.
            footerView.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Collapses a header left open by a pull; the refreshing flag is left as it is.
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            // Clears the in-progress flag so load-more can start again once it is re-enabled.
            loadingMore = false;
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setText(R.string.cttour_chat_xlistview_header_hint_normal);
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText(R.string.cttour_chat_xlistview_footer_hint_normal);
    }

    private int getHeaderVisibleHeight() {
        // Reads the height param that setHeaderVisibleHeight writes, not the measured height, so
        // it reflects a change before the next layout pass.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped at 0 so pushing the header upward never produces a negative height.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
    }

    private void startRefresh() {
        // Guards against a second onRefresh before stopRefresh is called.
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerHint.setText(R.string.cttour_chat_xlistview_header_hint_loading);
        // Holds the header open at full height while the listener works.
        setHeaderVisibleHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Load-more never starts while it is disabled, while one is already running, or during a
        // refresh.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerView.setText(R.string.cttour_chat_xlistview_footer_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN was not seen here, so the first delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header changes only when the header row is the first visible position and
                // either it already shows or the finger moves down; a move up then shrinks it by
                // the negative delta.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // Example: a 36 px move down adds (int)(36 / 1.8) = 20 px.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    headerHint.setText(getHeaderVisibleHeight() > headerHeight
                            ? R.string.cttour_chat_xlistview_header_hint_ready
                            : R.string.cttour_chat_xlistview_header_hint_normal);
                    // Keeps the list pinned to its top so the growing header stays in view instead
                    // of the rows scrolling.
                    setSelection(0);
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture.
                lastY = -1;
                if (!refreshing && getHeaderVisibleHeight() > 0) {
                    // Released beyond full height it refreshes, released at or below it collapses:
                    // with headerHeight 168, a height of 170 refreshes and 168 collapses.
                    if (pullRefreshEnable && getHeaderVisibleHeight() > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
        }
        // The list still handles every event, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getAdapter here returns the wrapping adapter, which counts the header and footer, so
        // count - 1 is the footer row; requiring the first visible position above 0 means the
        // header row has scrolled out of view.
        if (scrollState == SCROLL_STATE_IDLE && pullLoadEnable
                && getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1
                && getFirstVisiblePosition() > 0) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
