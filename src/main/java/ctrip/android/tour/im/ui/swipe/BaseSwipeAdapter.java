/*
 * Tracks which list rows are slid open and keeps at most one open. getView binds each row's
 * SwipeLayout to its position and gives it a listener that updates openPositions. It then restores
 * the row's open or closed state from that set before fillValues runs. closeItem closes every
 * layout bound to a position and refreshes the list if that position was open. Both collections
 * hold positions, so open state follows the position, not the data item.
 */
package ctrip.android.tour.im.ui.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of list adapters whose rows slide open (SwipeLayout). Subclasses make a row in
 * generateView and bind it in fillValues; this class keeps which positions are open, allows one
 * open row at a time and makes a new row instead of reusing one that was collapsed (hidden) by a
 * delete animation.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final Set<Integer> openPositions = new LinkedHashSet<Integer>();
    /**
     * Weak keys let row views be collected once the list drops them; a recycled layout is put
     * again with its new position.
     */
    private final Map<SwipeLayout, Integer> boundLayouts = new WeakHashMap<SwipeLayout, Integer>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a VISIBLE convertView is reused; a GONE or INVISIBLE one gets a new row.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            v = generateView(position, parent);
        }
        View swipeView = v.findViewById(getSwipeLayoutResourceId(position));
        if (swipeView instanceof SwipeLayout) {
            final SwipeLayout swipeLayout = (SwipeLayout) swipeView;
            // Rebinds the layout to this position, replacing the old position when the view is
            // recycled.
            boundLayouts.put(swipeLayout, position);
            swipeLayout.setSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    Integer pos = boundLayouts.get(layout);
                    if (pos == null) {
                        return;
                    }
                    // Only one row stays open: opening a row closes the others.
                    for (Integer other : new ArrayList<Integer>(openPositions)) {
                        if (!other.equals(pos)) {
                            closeItem(other);
                        }
                    }
                    openPositions.add(pos);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    Integer pos = boundLayouts.get(layout);
                    if (pos != null) {
                        openPositions.remove(pos);
                    }
                }
            });
            // Restores state without notify, so the listener does not touch openPositions here.
            if (openPositions.contains(position)) {
                swipeLayout.open(false);
            } else {
                swipeLayout.close(false);
            }
        }
        fillValues(position, v);
        return v;
    }

    /**
     * The open positions, as a copy, so callers may close items while walking it.
     */
    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(openPositions);
    }

    public void closeItem(int position) {
        boolean wasOpen = openPositions.remove(position);
        Iterator<Map.Entry<SwipeLayout, Integer>> iterator = boundLayouts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SwipeLayout, Integer> entry = iterator.next();
            // Integer unboxed to compare with position; every layout still bound to it is closed
            // silently, and the set was already updated above.
            if (entry.getValue() != null && entry.getValue() == position && entry.getKey() != null) {
                entry.getKey().close(false);
            }
        }
        if (wasOpen) {
            // Rows may have been removed while open (a delete), so the list is told to re-read.
            notifyDataSetChanged();
        }
    }
}
