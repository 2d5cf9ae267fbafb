package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.ui.LatestActivity;
import ctrip.android.tour.im.ui.swipe.BaseSwipeAdapter;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the swipeable list of recent conversations. Deleting a row asks the chat client
 * first, then collapses the row with an animation and removes it from the data.
 */
public class LatestAdapter extends BaseSwipeAdapter {

	private static final int DURATION = 300;
	private static final String SUCCESS = "Success";

	private List<CTConversationInfo> data = new ArrayList<CTConversationInfo>();
	private Context context;
	private LayoutInflater inflater;
	private DataObersever obersever;
	private String ownerId;

	/**
	 * A null or empty list keeps the current rows, though the list is still refreshed. A non-empty
	 * list is shared, so the caller's list and the rows stay the same, a deleted row included.
	 */
	public void setDataSource(List<CTConversationInfo> datas) {
		if (datas != null && datas.size() > 0) {
			data = datas;
		}
		notifyDataSetChanged();
	}

	public void setObersever(DataObersever obersever) {
		this.obersever = obersever;
	}

	public LatestAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.ownerId = ChatLoginUtil.getLoginUid();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.chat_swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = inflater.inflate(R.layout.cttour_chat_chat_latest_list_item, parent, false);
		setViewHolder(v);
		return v;
	}

	/**
	 * Binds one row. A null conversation leaves the row as it was last bound.
	 */
	@Override
	public void fillValues(final int position, final View convertView) {
		CTConversationInfo conversationInfo = getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		if (conversationInfo != null) {
			int count = conversationInfo.getUnReadCount();
			if (count > 0) {
				viewHolder.tvUnread.setVisibility(View.VISIBLE);
				// Counts of 100 and above show as "99+". For example, 150 shows "99+" and 42 shows
				// "42".
				if (count >= 100) {
					viewHolder.tvUnread.setText("99+");
				} else {
					viewHolder.tvUnread.setText("" + count);
				}
			} else {
				viewHolder.tvUnread.setVisibility(View.GONE);
			}
			boolean isBlock = conversationInfo.getIsBlock();
			viewHolder.ivImageShielding.setVisibility(isBlock ? View.VISIBLE : View.GONE);
			String title = conversationInfo.getTitle();
			if (TextUtils.isEmpty(title)) {
				// With no title, the partner id passed through encryptUID is shown instead.
				viewHolder.tvTitle.setText(ChatCommonFunction.encryptUID(conversationInfo.getPartnerId()));
			} else {
				viewHolder.tvTitle.setText(title);
			}
			String reminidStr = context.getString(R.string.cttour_chat_somebody_at_me);
			CTChatMessage message = conversationInfo.getChatMessage();
			if (message != null) {
				CTChatMessageContent ctChatMessageContent = message.getContent();
				if (ctChatMessageContent != null && ctChatMessageContent instanceof CTChatTextMessage) {
					String contentMessage = ((CTChatTextMessage) ctChatMessageContent).getContent();
					// Text that starts with the at-me reminder string is shown two ways. While
					// unread, the reminder prefix is drawn red. Once read, only the text after the
					// first ':' is shown, so "x:hi" shows "hi". With no ':', indexOf gives -1 and
					// the whole text is shown.
					if (!TextUtils.isEmpty(contentMessage) && contentMessage.startsWith(reminidStr)) {
						if (message.getReceivedStatus() == MessageReceivedStatus.UNREAD) {
							SpannableStringBuilder builder = new SpannableStringBuilder(contentMessage);
							ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
							// EXCLUSIVE_INCLUSIVE means text inserted at the end of the red prefix
							// also turns red.
							builder.setSpan(redSpan, 0, reminidStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							viewHolder.tvLastMessage.setText(builder);
						} else {
							viewHolder.tvLastMessage.setText(contentMessage.substring(contentMessage.indexOf(":") + 1, contentMessage.length()));
						}
					} else {
						viewHolder.tvLastMessage.setText(contentMessage);
					}
				} else if (ctChatMessageContent != null && ctChatMessageContent instanceof CTChatImageMessage) {
					viewHolder.tvLastMessage.setText("[图片]");
				} else if (ctChatMessageContent != null && ctChatMessageContent instanceof CTChatCardMessage) {
					viewHolder.tvLastMessage.setText("[链接]");
				} else if (ctChatMessageContent != null && ctChatMessageContent instanceof CTChatLocationMessage) {
					viewHolder.tvLastMessage.setText("[位置]");
				} else if (ctChatMessageContent != null && ctChatMessageContent instanceof CTChatAudioMessage) {
					viewHolder.tvLastMessage.setText("[语音]");
				} else {
					// Other message types clear the text so a recycled row does not keep its old
					// message.
					viewHolder.tvLastMessage.setText("");
				}

				// A received time of zero or less shows no timestamp.
				if (message.getReceivedTime() > 0)
					viewHolder.tvTimestamp.setText(TimeUtil.buildSimpleTimeString(convertView.getContext(), message.getReceivedTime()));
				else
					viewHolder.tvTimestamp.setText("");

			} else {
				viewHolder.tvLastMessage.setText("");
				viewHolder.tvTimestamp.setText("");
			}
			String avatarURL = conversationInfo.getAvatarUrl();

			int defaultAvatarResId = R.drawable.chat_icon_user;

			// Group chats default to the group icon. Every other type uses the user icon.
			if ("groupchat".equals(conversationInfo.getType())) {
				defaultAvatarResId = R.drawable.cttour_chat_chat_group_default;
			} else if ("chat".equals(conversationInfo.getType())) {
				defaultAvatarResId = R.drawable.chat_icon_user;
			}
			if (TextUtils.isEmpty(avatarURL)) {
				viewHolder.ivAvatar.setImageResource(defaultAvatarResId);
			} else {
				DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
				// The default icon is used as stub, for an empty url and on failure. RGB_565 uses
				// half the memory per pixel of ARGB_8888.
				optsBuilder.showStubImage(defaultAvatarResId).showImageForEmptyUri(defaultAvatarResId).showImageOnFail(defaultAvatarResId).cacheInMemory(true)
						.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(avatarURL, viewHolder.ivAvatar, optsBuilder.build());
			}

			final String partnerId = conversationInfo.getPartnerId();

			// The listener captures this bind's position and row view, and the delete removes
			// exactly that index. The context must be a LatestActivity, or the cast throws.
			viewHolder.rlDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					((LatestActivity) context).showProgressBar();
					deleteConversation(partnerId, position, convertView);
				}
			});

		}

	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public CTConversationInfo getItem(int position) {
		// Throws for a position outside the list.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Data is removed only when the collapse animation ends, so the row stays bound until then.
	 * The holder is flagged and open swipe items are closed. The observer then gets the new count.
	 */
	private void deleteCell(final View v, final int index) {
		AnimationListener al = new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation amin) {
				data.remove(index);
				ViewHolder vh = (ViewHolder) v.getTag();
				vh.needInflate = true;
				close();
				if (obersever != null) {
					obersever.onDataCountChanged(data.size());
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};

		collapse(v, al);
	}

	/**
	 * True only when at least one item is open and no open position is -1.
	 */
	public boolean isOpen() {
		List<Integer> itemPositions = getOpenItems();
		return itemPositions != null && itemPositions.size() > 0 && !itemPositions.contains(-1);
	}

	public void close() {
		List<Integer> itemPositions = getOpenItems();
		for (Integer i : itemPositions) {
			closeItem(i);
		}
	}

	/**
	 * Shrinks the row from its measured height to zero over DURATION (300 ms). For example, 120 px
	 * at a quarter of the way becomes 90 px. At the end the view is set GONE rather than left at
	 * height zero.
	 */
	private void collapse(final View v, AnimationListener listener) {
		final int initialHeight = v.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		anim.setDuration(DURATION);
		v.startAnimation(anim);
	}

	/**
	 * The result callback is handled through view.post so that every UI call runs on the view's
	 * thread. SUCCESS hides the progress bar and animates the removal. Any other code shows the
	 * failure toast.
	 */
	private void deleteConversation(String partnerId, final int position, final View view) {
		CTChatClientProxy.getInstance("TL01").deleteConversation(partnerId, new CTChatResultCallBack() {

			@Override
			public void onResult(ErrorCode errorCode, Object result, Exception e) {
				if (errorCode == ErrorCode.SUCCESS) {
					view.post(new Runnable() {

						@Override
						public void run() {
							((LatestActivity) context).dissProgressBar();
							deleteCell(view, position);
						}
					});
				} else if (errorCode == ErrorCode.FAILED) {
					view.post(new Runnable() {

						@Override
						public void run() {
							((LatestActivity) context).dissProgressBar();
							toastDelConFail(view);
						}
					});
				} else {
					view.post(new Runnable() {

						@Override
						public void run() {
							((LatestActivity) context).dissProgressBar();
							toastDelConFail(view);
						}
					});
				}
			}
		});
	}

	/**
	 * Posts again, so it can be called from any thread. It hides the progress bar itself before
	 * showing the toast.
	 */
	private void toastDelConFail(View view) {
		view.post(new Runnable() {

			@Override
			public void run() {
				((LatestActivity) context).dissProgressBar();
				Toast toast = Toast.makeText(context, R.string.cttour_chat_del_converation_fail, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Looks up the child views once per inflated row and stores them in the tag, where fillValues
	 * reads them.
	 */
	private void setViewHolder(View v) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.needInflate = false;
		viewHolder.ivAvatar = (ImageView) v.findViewById(R.id.chat_avatar);
		viewHolder.tvTitle = (TextView) v.findViewById(R.id.contact_name);
		viewHolder.tvUnread = (TextView) v.findViewById(R.id.contact_unread_cnt);
		viewHolder.ivImageShielding = (ImageView) v.findViewById(R.id.contact_unread_iamge_shielding);
		viewHolder.tvLastMessage = (TextView) v.findViewById(R.id.contact_last_msg);
		viewHolder.tvTimestamp = (TextView) v.findViewById(R.id.chat_contact_timestamp);

		viewHolder.rlDelete = (RelativeLayout) v.findViewById(R.id.chat_delete);
		v.setTag(viewHolder);

	}

	public static class ViewHolder {
		public boolean needInflate;
		TextView tvUnread = null;
		ImageView ivImageShielding = null;
		TextView tvTitle = null;
		TextView tvLastMessage = null;
		TextView tvTimestamp = null;
		ImageView ivAvatar = null;
		RelativeLayout rlDelete = null;
	}

	public interface DataObersever {
		public void onDataCountChanged(int count);
	}
}
