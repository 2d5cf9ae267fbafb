/*
 * Registers the application as the global context in FoundationContextHolder when the app process
 * starts.
 */
package ctrip.android.view;

import android.app.Application;

import ctrip.foundation.FoundationContextHolder;

public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		FoundationContextHolder.setContext(this);// 设置全局上下文
	}
}
