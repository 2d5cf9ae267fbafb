/*
 * Draws a filled rectangle under each row. getItemOffsets reserves size pixels below every item,
 * and onDraw paints into exactly that gap with the shared Paint. setSize and setColor take effect
 * on later frames; size starts at 1 pixel.
 */
package ctrip.android.tour.im.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line of a given height and colour under every row of a vertical list.
 */
public class ChatRecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private int size = 1;
    private final Paint paint = new Paint();

    public ChatRecyclerViewDecoration() {
        paint.setColor(0xFFDDDDDD);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Divider height in pixels.
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Divider colour as ARGB.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set, so the last row also gets a gap and a divider.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin so the line sits in the reserved offset. For
            // a child bottom of 120, a margin of 4 and a size of 2, the fill covers 124 to 126.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
