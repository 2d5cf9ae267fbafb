/*
 * Lists chat conversations in a RecyclerView and overrides the setItemViewHolder and initItemView
 * hooks of ChatRecyclerViewAdapter, which takes the item layout and pull setting. updateDataSource
 * copies a new list into the adapter's own conversationInfos, hands that same list to the base
 * class through setDataList, and refreshes. initItemView reads the conversation for a position
 * from conversationInfos. It then shows the avatar through the shared ImageLoader or a default
 * icon, fills the title, and routes row clicks to the registered ItemClickListener.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.im.ui.recyclerview.ChatRecyclerViewAdapter;
import ctrip.android.tour.im.utils.ChatCommonFunction;

import java.util.ArrayList;
import java.util.List;

public class NewChatShareAdapter extends ChatRecyclerViewAdapter<CTConversationInfo> {
    /**
     * Static, so the listener set through any instance is the one that the rows of every instance
     * call.
     */
    private static ItemClickListener mItemClickListener;

    /**
     * The same list object is passed to setDataList, so the base class and initItemView read one
     * list.
     */
    private List<CTConversationInfo> conversationInfos = new ArrayList<>();

    /**
     * Display options: the user icon as placeholder, for empty URLs and on failure, with memory
     * and disk caching and RGB_565 bitmaps; each avatar load builds its options from this builder.
     */
    private DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();

    public NewChatShareAdapter(List<CTConversationInfo> dataList, int itemLayout, boolean pullEnable, Context context) {
        super(dataList, itemLayout, pullEnable, context);
        int defaultAvatarResId = R.drawable.chat_icon_user;
        optsBuilder.showStubImage(defaultAvatarResId).showImageForEmptyUri(defaultAvatarResId).showImageOnFail(defaultAvatarResId).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void updateDataSource(List<CTConversationInfo> conversationInfos) {
        // A null or empty list is ignored, so the previous conversations stay shown; a non-empty
        // list replaces the old contents entirely.
        if (conversationInfos != null && conversationInfos.size() > 0) {
            this.conversationInfos.clear();
            this.conversationInfos.addAll(conversationInfos);
            setDataList(this.conversationInfos);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View itemView) {
        return new ChatShareRecyclerViewHolder(itemView);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder itemHolder, final int posion, final CTConversationInfo entity) {
        final ChatShareRecyclerViewHolder holder = (ChatShareRecyclerViewHolder) itemHolder;
        // The list index is posion minus one, so posion 1 reads the first conversation; posion
        // must be at least 1, since 0 would give index -1 and throw.
        CTConversationInfo ctConversationInfo = conversationInfos.get(posion - 1);
        String avatarURL = ctConversationInfo.getAvatarUrl();

        int defaultAvatarResId = R.drawable.chat_icon_user;
        if ("groupchat".equals(ctConversationInfo.getType())) {
            defaultAvatarResId = R.drawable.chat_icon_user;
        } else if ("chat".equals(ctConversationInfo.getType())) {
            defaultAvatarResId = R.drawable.chat_icon_user;
        }
        // An empty URL gets the default icon at once; otherwise ImageLoader shows the stub icon
        // until the image loads, and the same icon on failure.
        if (TextUtils.isEmpty(avatarURL)) {
            holder.ivConversationAvatar.setImageResource(defaultAvatarResId);
        } else {
            ImageLoader.getInstance().displayImage(avatarURL, holder.ivConversationAvatar, optsBuilder.build());
        }

        String title = ctConversationInfo.getTitle();
        // Conversations with an empty title show their partner id passed through
        // ChatCommonFunction.encryptUID.
        if (TextUtils.isEmpty(title)) {
            title = ChatCommonFunction.encryptUID(ctConversationInfo.getPartnerId());
        }
        holder.tvConversationTitle.setText(title);

        // The listener is read at click time, not bind time, so one set after binding still gets
        // clicks; it receives the posion given here, not the list index.
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null){
                    mItemClickListener.onItemClick(holder.rlContent,posion);
                }
            }
        });

    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        NewChatShareAdapter.mItemClickListener = mItemClickListener;
    }

    static class ChatShareRecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView ivConversationAvatar;
        TextView tvConversationTitle;
        RelativeLayout rlContent;


        /**
         * Looks up the avatar, title and clickable container once per holder, so binding only sets
         * values.
         */
        public ChatShareRecyclerViewHolder(View itemView) {
            super(itemView);
            ivConversationAvatar = (ImageView) itemView.findViewById(R.id.chat_share_avatar);
            tvConversationTitle = (TextView) itemView.findViewById(R.id.chat_share_contactid);
            rlContent = (RelativeLayout) itemView.findViewById(R.id.rl_chat_share);
        }
    }
}
