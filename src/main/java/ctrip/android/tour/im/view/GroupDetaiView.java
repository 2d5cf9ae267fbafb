/*
 * A one-method callback contract; implementers redraw from the CTChatGroupInfo passed to
 * refreshView.
 */
package ctrip.android.tour.im.view;

import ctrip.android.imlib.model.CTChatGroupInfo;

/**
 * The group settings screen as the member-avatar fragment sees it: it is told the group info
 * once the fragment has loaded it.
 */
public interface GroupDetaiView {
    void refreshView(CTChatGroupInfo groupInfo);
}
