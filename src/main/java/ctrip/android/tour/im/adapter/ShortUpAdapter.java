/*
 * Shows a list of strings in a RecyclerView, each row numbered from 1. Clicks on a row's item
 * container go to the MyItemClickListener held by that row's holder, together with the holder's
 * position.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.tour.R;
import ctrip.android.tour.im.utils.MyItemClickListener;

import java.util.List;

public class ShortUpAdapter extends RecyclerView.Adapter<ShortUpAdapter.MViewHolder> {
	private Context context;
	private List<String> listStr;

	public ShortUpAdapter(Context context, List<String> listStr) {
		this.context = context;
		// Kept by reference, not copied, so changes to the caller's list show only after the
		// adapter is notified.
		this.listStr = listStr;
	}

	@Override
	public int getItemCount() {
		return listStr.size();
	}

	@Override
	public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.cttour_chat_shortup_item, parent, false);
		// The listener is captured when the holder is created, so setOnItemClickListener must come
		// before rows are created; holders made earlier keep the old listener, which may be null.
		MViewHolder mViewHolder = new MViewHolder(view,mItemClickListener);
		return mViewHolder;
	}

	@Override
	public void onBindViewHolder(MViewHolder holder, int position) {
		// position + 1 is added as ints before concatenation, so element 2 with text hi shows as
		// 3:hi.
		holder.mTextView.setText(position + 1 + ":" + listStr.get(position));
	}

	public class MViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView mTextView;
		private MyItemClickListener mListener;

		public MViewHolder(View view,MyItemClickListener listener) {
			super(view);
			mTextView = (TextView) view.findViewById(R.id.shortcut_str);
			this.mListener = listener;
			LinearLayout linear_item = (LinearLayout) view.findViewById(R.id.linear_item);
			linear_item.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// With no listener, clicks are ignored.
			if (mListener != null) {
				mListener.onItemClick(v, getPosition());
			}
		}

	}

	private MyItemClickListener mItemClickListener;

	public void setOnItemClickListener(MyItemClickListener listener) {
		this.mItemClickListener = listener;
	}

}
