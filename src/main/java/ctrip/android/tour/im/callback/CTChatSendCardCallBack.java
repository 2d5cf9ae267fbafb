/*
 * Hands a chat message to a card click handler and to an avatar click handler.
 */
package ctrip.android.tour.im.callback;

import ctrip.android.imlib.service.CTChatMessage;

public interface CTChatSendCardCallBack {
	public void myOnClick(CTChatMessage message);
	public void onAvatarClick(CTChatMessage message);
}
