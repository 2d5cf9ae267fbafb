/*
 * Keeps static bookkeeping for conversation sync: a duplicate-free list of conversations waiting
 * to sync, the current sync status, the status listeners, and a timestamp that limits syncs to one
 * every 30 seconds. getIntance() must run first because it creates the pending list used by the
 * add and remove methods. getActivityConversationList() drains that list. startSync() and
 * stopSync() set the status and notify each listener. stopSync() also clears the timestamp and
 * removes the key from ConversationManager's retry map.
 */
package ctrip.android.imlib.manager;

import ctrip.android.imlib.listener.OnSyncMessagsStatusChangedListener;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话同步管理器
 * 
 */
public class ConversationSyncManager {
	/* 需要sync的CTConversationInfo集合 */
	private static List<CTConversationInfo> activityConversationList = null;
	/* 当前同步状态 */
	private static OnSyncMessagsStatusChangedListener.SyncStatus currentSyncStatus;
	/**
	 * Created lazily by setSyncStatusChangedListener; while it is null, status changes are
	 * recorded but nobody is notified.
	 */
	private static List<OnSyncMessagsStatusChangedListener> syncStatusListenerList;
	private static ConversationSyncManager conversationSyncManager = null;
	/**
	 * sync时间间隔
	 */
	private static final long MIN_SYNC_TIME = 30 * 1000;

	/**
	 * 上次同步的时间
	 */
	private static long lastSyncTimestamp = 0;

	/**
	 * Because the method is synchronized, only one instance and one pending list are ever created.
	 */
	public synchronized static ConversationSyncManager getIntance() {
		if (conversationSyncManager == null) {
			conversationSyncManager = new ConversationSyncManager();
			activityConversationList = new ArrayList<CTConversationInfo>();
		}
		return conversationSyncManager;
	}

	/**
	 * 增加需要同步的会话
	 * 
	 * @param ctConversationInfo
	 */
	public synchronized static void addActivityCTConversationInfo(CTConversationInfo ctConversationInfo) {
		// contains() compares by equals, so adding an equal conversation twice keeps one entry;
		// any exception, including one from a list that getIntance() has not yet created, is
		// printed and swallowed.
		try {
			if (!activityConversationList.contains(ctConversationInfo)) {
				activityConversationList.add(ctConversationInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除需要同步的会话
	 * 
	 * @param ctConversationInfo
	 */
	public synchronized static void removeActivityCTConversationInfo(CTConversationInfo ctConversationInfo) {
		try {
			if (activityConversationList.contains(ctConversationInfo)) {
				activityConversationList.remove(ctConversationInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static OnSyncMessagsStatusChangedListener.SyncStatus getCurrentSyncStatus() {
		return currentSyncStatus;
	}

	/**
	 * 获取所有处于activity状态的conversation
	 */
	public static List<CTConversationInfo> getActivityConversationList() {
		// Returns null, not an empty list, when nothing is pending or the list is not yet created,
		// so callers must check for null.
		List<CTConversationInfo> resultList = null;
		synchronized (ConversationSyncManager.class) {
			if (activityConversationList != null && activityConversationList.size() > 0) {
				resultList = new ArrayList<CTConversationInfo>();
				resultList.addAll(activityConversationList);
				// Sorting uses the natural ordering of CTConversationInfo.
				Collections.sort(resultList);
				// The list is replaced rather than copied back, so each pending conversation is
				// handed out once and later additions go into the fresh list.
				activityConversationList = new ArrayList<CTConversationInfo>();
			}
		}
		return resultList;
	}

	/**
	 * 开始同步
	 * 
	 */
	public synchronized static void startSync(String key) {
		// 记录上次同步的时间
		lastSyncTimestamp = DateUtil.getCurrentCalendar().getTimeInMillis();
		// The status is set before the listener check, so getCurrentSyncStatus() is correct even
		// when no listener exists.
		currentSyncStatus = OnSyncMessagsStatusChangedListener.SyncStatus.LOADING;
		if (syncStatusListenerList == null) {
			return;
		}

		for (OnSyncMessagsStatusChangedListener syncStatusListener : syncStatusListenerList) {
			syncStatusListener.onChanged(OnSyncMessagsStatusChangedListener.SyncStatus.LOADING);
		}

	}

	/**
	 * 停止同步
	 * 
	 */
	public synchronized static void stopSync(String key) {
		try {
			// Zeroing the timestamp makes the next isCanSync() return true, since the current time
			// minus 0 is far above 30,000.
			lastSyncTimestamp = 0;
			currentSyncStatus = OnSyncMessagsStatusChangedListener.SyncStatus.FINISHED;
			ConversationManager.conversationReTryMap.remove(key);
			if (syncStatusListenerList == null) {
				return;
			}
			for (OnSyncMessagsStatusChangedListener syncStatusListener : syncStatusListenerList) {
				syncStatusListener.onChanged(OnSyncMessagsStatusChangedListener.SyncStatus.FINISHED);
			}
		} catch (Exception e) {
			// A listener that throws stops the remaining listeners from being notified, and the
			// exception is only logged.
			LogUtil.e("error when stopSync", e);
		}

	}

	/**
	 * 设置同步监听
	 * 
	 * @param listener
	 */
	public void setSyncStatusChangedListener(OnSyncMessagsStatusChangedListener listener) {
		if (listener == null) {
			return;
		}
		if (syncStatusListenerList == null) {
			syncStatusListenerList = new ArrayList<OnSyncMessagsStatusChangedListener>();
		}
		if (!syncStatusListenerList.contains(listener)) {
			syncStatusListenerList.add(listener);
		}
	}

	/**
	 * 移除同步监听
	 * 
	 * @param listener
	 */
	public void removeConnectionStatusChangedListener(OnSyncMessagsStatusChangedListener listener) {
		if (listener == null) {
			return;
		}
		if (syncStatusListenerList == null) {
			return;
		}
		if (syncStatusListenerList.contains(listener)) {
			syncStatusListenerList.remove(listener);
		}
	}

	/**
	 * 判断上次同步的时间距当前时间是否足够，决定是否可以开始同步
	 */
	public static boolean isCanSync() {
		// Example: if the last sync was at 100,000 ms, a check at 125,000 gives 25,000, which is
		// not over 30,000, so the result is false; at 131,000 the difference is 31,000, so the
		// result is true and the timestamp becomes 131,000, starting a new window.
		if (DateUtil.getCurrentCalendar().getTimeInMillis() - lastSyncTimestamp > MIN_SYNC_TIME) {
			lastSyncTimestamp = DateUtil.getCurrentCalendar().getTimeInMillis();
			return true;
		}
		return false;
	}

}
