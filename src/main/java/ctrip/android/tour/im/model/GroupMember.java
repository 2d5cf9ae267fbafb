/*
 * Group member record that Android can pass between components as a Parcelable. writeToParcel and
 * createFromParcel handle the same eight fields in the same order: three strings, two ints, two
 * strings, one int. Adding or moving a field means changing both methods in step, or every later
 * field is read with the wrong value.
 */
package ctrip.android.tour.im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMember implements Parcelable {
	/**
	 * 用户id
	 */
	public String uid;
	/**
	 * 用户的昵称
	 */
	public String nick;

	public String avatar;

	public int type;

	/**
	 * 消息屏蔽权限
	 */
	public int msgBlock;

	/**
	 * 订单号
	 */
	public String orderId;

	/**
	 * 订单创建时间
	 */
	public String createTime;
	/**
	 * 权重
	 */
	public int weight;

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(nick);
		dest.writeString(avatar);
		dest.writeInt(type);
		dest.writeInt(msgBlock);
		dest.writeString(orderId);
		dest.writeString(createTime);
		dest.writeInt(weight);
	}
	public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {
		@Override
		public GroupMember createFromParcel(Parcel source) {
			GroupMember groupMember = new GroupMember();
			groupMember.uid=source.readString();
			groupMember.nick=source.readString();
			groupMember.avatar=source.readString();
			groupMember.type=source.readInt();
			groupMember.msgBlock=source.readInt();
			groupMember.orderId=source.readString();
			groupMember.createTime=source.readString();
			groupMember.weight= source.readInt();
			return groupMember;
		}
		@Override
		public GroupMember[] newArray(int size) {
			// A negative size gives an empty array instead of throwing NegativeArraySizeException.
			return new GroupMember[Math.max(0, size)];
		}
	};
}
