/*
 * Rebuilds a row of text items from a list of names each time setCategorys runs, and keeps mItems
 * in step with the row so select can recolour by index. A tap marks its item selected first and
 * only then tells the listener, so the listener sees the new selection in place.
 */
package ctrip.android.view.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of image categories; one is selected at a time. A tap selects a
 * category and reports its name and index.
 */
public class CategoryContainer extends HorizontalScrollView {

    public interface OnCategoryChangeListener {
        void onCategoryChange(String name, int index);
    }

    /**
     * The scroll view's single child, holding one TextView per category in list order.
     */
    private final LinearLayout mRow;
    private final List<TextView> mItems = new ArrayList<TextView>();
    private OnCategoryChangeListener mListener;

    public CategoryContainer(Context context) {
        this(context, null);
    }

    public CategoryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow wider than the screen so it can scroll.
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
        mListener = listener;
    }

    public void setCategorys(List<String> categories, int selectedIndex) {
        // Old items and their click handlers are dropped before the new list is built; a null list
        // leaves the row empty.
        mRow.removeAllViews();
        mItems.clear();
        if (categories == null) {
            return;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < categories.size(); i++) {
            // index and name are copied into finals so each click handler reports its own
            // category.
            final int index = i;
            final String name = categories.get(i);
            TextView item = new TextView(getContext());
            item.setText(name);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (mListener != null) {
                        mListener.onCategoryChange(name, index);
                    }
                }
            });
            mItems.add(item);
            mRow.addView(item);
        }
        // An index outside 0..size-1, such as -1, leaves every item unselected and white.
        select(selectedIndex);
    }

    private void select(int index) {
        for (int i = 0; i < mItems.size(); i++) {
            TextView item = mItems.get(i);
            // Only the item with i == index is selected, so selecting one clears the others; its
            // text takes the highlight colour.
            boolean selected = i == index;
            item.setSelected(selected);
            item.setTextColor(selected ? Color.rgb(0x33, 0x99, 0xff) : Color.WHITE);
        }
    }
}
