/*
 * Maps a data list onto RecyclerView rows, optionally with one extra refresh-header row in front
 * that ChatRecyclerView resizes during a pull. getItemCount, getItemViewType and onBindViewHolder
 * all apply the same offset from getHeaderCount, so header and data positions agree. The header is
 * a single TextView, made once and reused for every header holder. Other rows are inflated from
 * itemLayout and wrapped by the subclass's setItemViewHolder.
 */
package ctrip.android.tour.im.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.tour.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base for ChatRecyclerView. With pullEnable, adapter position 0 is the pull-to-refresh
 * header and data item i sits at position i + 1; subclasses bind rows in initItemView, which gets
 * the adapter position and the row's entity.
 */
public abstract class ChatRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemSubViewClick(View view, int position);
    }

    private static final int TYPE_REFRESH_HEADER = -1;
    private static final int TYPE_ITEM = 0;

    protected Context context;
    protected List<T> dataList;
    private final int itemLayout;
    private final boolean pullEnable;

    /**
     * The header's text view, read by ChatRecyclerView to show the pull state and height. Null
     * until the header row is first created.
     */
    TextView refreshHeader;

    public ChatRecyclerViewAdapter(List<T> dataList, int itemLayout, boolean pullEnable, Context context) {
        // A null list becomes an empty one, so getItemCount never fails on null.
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
        this.itemLayout = itemLayout;
        this.pullEnable = pullEnable;
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder setItemViewHolder(View itemView);

    public abstract void initItemView(RecyclerView.ViewHolder itemHolder, int position, T entity);

    public void setDataList(List<T> dataList) {
        // Only swaps the list; the RecyclerView is not notified, so rows change only after a
        // notify call.
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    /**
     * 1 when the refresh header is present, else 0.
     */
    int getHeaderCount() {
        return pullEnable ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: three items with pullEnable give 4 rows, positions 0 (the header) to 3.
        return dataList.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (pullEnable && position == 0) {
            return TYPE_REFRESH_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            if (refreshHeader == null) {
                refreshHeader = new TextView(parent.getContext());
                refreshHeader.setGravity(Gravity.CENTER);
                refreshHeader.setText(R.string.cttour_chat_xlistview_header_hint_normal);
                // Starts at height 0; ChatRecyclerView changes this param's height to show the
                // pull.
                refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            // Because the same TextView is reused when a header holder is created again, it is
            // first detached from any old parent, as a view can have only one parent.
            if (refreshHeader.getParent() instanceof ViewGroup) {
                ((ViewGroup) refreshHeader.getParent()).removeView(refreshHeader);
            }
            return new RecyclerView.ViewHolder(refreshHeader) {
            };
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return setItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_REFRESH_HEADER) {
            return;
        }
        // Example: with the header, position 3 maps to dataList index 2, while initItemView still
        // gets the adapter position 3.
        int index = position - getHeaderCount();
        // Positions outside the current list are left unbound rather than throwing.
        if (index >= 0 && index < dataList.size()) {
            initItemView(holder, position, dataList.get(index));
        }
    }
}
