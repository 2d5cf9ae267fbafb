/*
 * Integer codes for chat list row layouts, split by message kind and by whether the current user
 * or someone else sent it.
 */
package ctrip.android.tour.im.message;

public class ViewType {
	public static final int TYPE_TIME = 0;// 时间消息
	public static final int TYPE_EVENT = 1;// 事件消息
	public static final int TYPE_SYSTEM = 2;// 系统消息
	public static final int TYPE_TEXT_SELF = 3;// 自己的
	public static final int TYPE_TEXT_OTHER = 4;// 别人的
	public static final int TYPE_IMAGE_SELF = 5;// 自己的
	public static final int TYPE_IMAGE_OTHER = 6;// 别人的
	public static final int TYPE_MIXED_SELF = 7;// 自己的
	public static final int TYPE_MIXED_OTHER = 8;// 别人的

	public static final int TYPE_REMIND_SELF = 9;// 自己的
	public static final int TYPE_REMIND_OTHER = 10;// 别人的

	public static final int TYPE_LOCATION_SELF = 11;// 自己的
	public static final int TYPE_LOCATION_OTHER = 12;// 别人的

	public static final int TYPE_CUSTOM_SELF = 13;// 自己的
	public static final int TYPE_CUSTOM_OTHER = 14;// 别人的
	public static final int TYPE_CUSTOM_SYS = 15;// 别人的

	/**
	 * Unlike the other pairs, the audio pair puts the other party's code first.
	 */
	public static final int TYPE_AUDIO_OTHER = 16;// 别人的
	public static final int TYPE_AUDIO_SELF = 17;// 自己的

	public static final int TYPE_MSG_GOODS = 18;// 商品卡片消息
	/**
	 * One above the largest row code, 18, so it equals the number of distinct codes from 0 to 18.
	 */
	public static final int TYPE_COUNT = 19;

	/**
	 * Equals TYPE_COUNT, so it falls outside the row codes 0 to 18 and cannot be told apart from
	 * TYPE_COUNT by value.
	 */
	public static final int TYPE_LOCATION_CLOSE = 19;
}
