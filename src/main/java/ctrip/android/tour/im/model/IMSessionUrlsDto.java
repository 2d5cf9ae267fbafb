/*
 * Serializable holder for four URLs of a chat session: comment, invite-comment, and the click
 * targets for the user's own avatar and the other party's avatar, each read and written through a
 * plain getter and setter.
 */
package ctrip.android.tour.im.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape.
 */
public class IMSessionUrlsDto implements Serializable {

	private String commentUrl;

	private String inviteCommentUrl;

	private String myAvatarClickUrl;

	private String oppositeAvatarClickUrl;

	public String getOppositeAvatarClickUrl() {
		return oppositeAvatarClickUrl;
	}

	public void setOppositeAvatarClickUrl(String oppositeAvatarClickUrl) {
		this.oppositeAvatarClickUrl = oppositeAvatarClickUrl;
	}

	public String getMyAvatarClickUrl() {
		return myAvatarClickUrl;
	}

	public void setMyAvatarClickUrl(String myAvatarClickUrl) {
		this.myAvatarClickUrl = myAvatarClickUrl;
	}

	public String getInviteCommentUrl() {
		return inviteCommentUrl;
	}

	public void setInviteCommentUrl(String inviteCommentUrl) {
		this.inviteCommentUrl = inviteCommentUrl;
	}

	public String getCommentUrl() {
		return commentUrl;
	}

	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}
}
