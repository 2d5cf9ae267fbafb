/*
 * Turns horizontal drags into a sideways offset of the last child, uncovering the first child,
 * whose width is the drag range. onInterceptTouchEvent takes the gesture from the children once
 * movement passes the touch slop and is more horizontal than vertical. onTouchEvent then moves the
 * surface within [-range, 0] and on release snaps it through open or close, which report real
 * changes to the SwipeListener. open and close only set translation, so onLayout reapplies the
 * open offset. Taps that are not drags close an open row or become an item click on the enclosing
 * AdapterView.
 */
package ctrip.android.tour.im.ui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A list row that slides sideways. Its first child is the bottom view (the actions, laid at the
 * right edge), its last child the surface. Dragging the surface left uncovers the bottom view;
 * released past half of it the row stays open, otherwise it closes. A tap that is not a drag
 * closes an open row, or else counts as a click on the row of the enclosing list.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    /**
     * Minimum movement in pixels before a gesture counts as a drag, from the platform's scaled
     * touch slop.
     */
    private final int touchSlop;
    private SwipeListener swipeListener;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * Surface translation at ACTION_DOWN; the drag adds dx to it, so an open row can be dragged
     * closed from its open offset.
     */
    private float startTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * With fewer than two children there is no bottom view, so the range is 0 and onTouchEvent
     * leaves touches to FrameLayout.
     */
    private int getDragRange() {
        if (getChildCount() < 2) {
            return 0;
        }
        return getChildAt(0).getWidth();
    }

    public void open(boolean notify) {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(-getDragRange());
        }
        // The listener fires only on a real change and only with notify true; getView passes false
        // to restore state without feedback.
        boolean changed = !open;
        open = true;
        if (notify && changed && swipeListener != null) {
            swipeListener.onOpen(this);
        }
    }

    public void close(boolean notify) {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(0);
        }
        boolean changed = open;
        open = false;
        if (notify && changed && swipeListener != null) {
            swipeListener.onClose(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keep an open row open once the bottom view's width is known.
        if (open && getSurfaceView() != null) {
            getSurfaceView().setTranslationX(-getDragRange());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Recorded here as well because when a child handles the DOWN, onTouchEvent never
                // sees it.
                startTranslation = getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Example with slop 16: dx 20, dy 5 takes the gesture; dx 20, dy 25 leaves it to
                // the list for vertical scrolling.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops the enclosing list from taking the gesture for a vertical scroll once the drag
            // has begun.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null || getDragRange() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                startTranslation = surface.getTranslationX();
                // Returning true makes the later MOVE and UP events come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                }
                if (dragging) {
                    // Example with range 200: an open row (start -200) dragged 50 px right gives
                    // -150; dragged further left it stays at -200.
                    float t = Math.max(-getDragRange(), Math.min(0, startTranslation + dx));
                    surface.setTranslationX(t);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Past half the range opens: with range 200, -120 opens and -80 closes.
                    if (surface.getTranslationX() < -getDragRange() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                } else if (open) {
                    close(true);
                } else {
                    performRowClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps like a release, but a cancelled tap does nothing.
                if (dragging) {
                    if (surface.getTranslationX() < -getDragRange() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Passes a plain tap on to the enclosing list as an item click on this row.
     */
    private void performRowClick() {
        View row = this;
        ViewParent parent = getParent();
        // Climbs to the nearest AdapterView and keeps its direct child as row, since
        // getPositionForView works on the list's own rows.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Outside a list, or for a row the list cannot place, the tap becomes this view's own
        // click.
        performClick();
    }
}
