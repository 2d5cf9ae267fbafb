/*
 * Receives the view, chat message and list position of a long-clicked image.
 */
package ctrip.android.tour.im.callback;

import android.view.View;

import ctrip.android.imlib.service.CTChatMessage;

public interface CTChatLongClickImage {
	public void onLongItemImageClick(View view, CTChatMessage message,
			int position);
}
