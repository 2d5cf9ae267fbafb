/*
 * Builds tabs from a list of strings each time setTabItemArrayText is called, replacing any
 * earlier tabs. The selected tab is blue with white text and the others the reverse. The selected
 * index survives a rebuild when it still fits the new list. A click updates the selection before
 * reporting the index, so a listener reading getSelectedIndex sees the new value.
 */
package ctrip.base.logical.component.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs; one is selected at a time (the first at the start). A click selects a tab and
 * reports its index.
 */
public class CtripTabGroupButton extends LinearLayout {

    public interface OnTabItemSelectedListener {
        void onTabItemClicked(int whichButton);
    }

    private final List<TextView> mTabs = new ArrayList<TextView>();
    private OnTabItemSelectedListener mListener;
    /**
     * Starts at 0, so the first tab is selected after the first build.
     */
    private int mSelectedIndex = 0;

    public CtripTabGroupButton(Context context) {
        this(context, null);
    }

    public CtripTabGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabItemArrayText(List<String> texts) {
        removeAllViews();
        mTabs.clear();
        // Null leaves the group empty, with the old tabs already removed.
        if (texts == null) {
            return;
        }
        int pad = WidgetAttrs.dp(getContext(), 10);
        for (int i = 0; i < texts.size(); i++) {
            // A final copy of the loop index for the click listener to capture.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (mListener != null) {
                        mListener.onTabItemClicked(index);
                    }
                }
            });
            mTabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The selection is kept if it still fits, otherwise it resets: index 2 with two new tabs
        // becomes 0.
        setSelectedIndex(mSelectedIndex < mTabs.size() ? mSelectedIndex : 0);
    }

    public void setOnTabItemSelectedListener(OnTabItemSelectedListener listener) {
        mListener = listener;
    }

    public void setSelectedIndex(int index) {
        // No range check: an index outside the tabs is stored as given and leaves every tab
        // unselected.
        mSelectedIndex = index;
        for (int i = 0; i < mTabs.size(); i++) {
            TextView tab = mTabs.get(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.WHITE : Color.rgb(0x33, 0x99, 0xff));
            tab.setBackgroundColor(selected ? Color.rgb(0x33, 0x99, 0xff) : Color.WHITE);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }
}
