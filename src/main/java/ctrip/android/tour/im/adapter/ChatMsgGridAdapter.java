/*
 * Supplies an AdapterView with one cell per ChatMsgModel, drawing its icon resource and label
 * text. getView inflates a cell only when no recycled one is offered, and keeps the looked-up
 * views in a ViewHolder stored as the cell's tag.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.tour.R;
import ctrip.android.tour.im.model.ChatMsgModel;

import java.util.List;

/**
 * The "+" grid under the chat input: one icon with its label per entry. The list is kept by
 * reference, so entries added later show after notifyDataSetChanged.
 */
public class ChatMsgGridAdapter extends BaseAdapter {
    /**
     * A null list reads as empty only in getCount; getItem and getView index the list directly, so
     * they need it non-null.
     */
    private final List<ChatMsgModel> data;
    private final LayoutInflater inflater;

    public ChatMsgGridAdapter(Context context, List<ChatMsgModel> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated without attaching it to parent, because the AdapterView adds it,
        // and its views are looked up once. A recycled cell gets its holder back from the tag and
        // skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_grid_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.cttour_chat_grid_item_icon);
            holder.label = (TextView) convertView.findViewById(R.id.cttour_chat_grid_item_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon and label are set on every call, so a recycled cell never keeps the previous
        // entry's content.
        ChatMsgModel model = data.get(position);
        holder.icon.setImageResource(model.getIconRes());
        holder.label.setText(model.getLabel());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
