/*
 * Holds process-wide connection settings and session state as static members: fixed client
 * constants, a shared Android Context and the current user ID. The host and service-domain getters
 * return a fixed value unless the debug flag is set. When it is set and setContext has stored a
 * Context, they ask a content provider for the test-environment value instead, so setContext
 * should run before either getter.
 */
package com.ctrip.im;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class Config {

	public static final String CLIENT_TYPE = "phone";
	public static final int CLIENT_PRIORITY = 100;
	public static final String CLIENT_RESOURCE = "ANDROID_1.0.0";
	public static final String CTRIP_APP_ID = "1";
	public static final String DEFAULT_MUC_NAME = "CREATE_NEW_GROUP";
	public static final int NOTIFY_STATUS_ID = 100;
	public static final int PORT = 5222;
	public static final String PROTOCOL = "XMPP";
	/**
	 * 15 * 1000 gives 15000 milliseconds, that is fifteen seconds.
	 */
	public static final int PACKET_REPLY_TIMEOUT_MILLISECONDS = 15 * 1000;
	public static final int PULL_PORT = 5280;
	private static boolean isDebug = false;
	/**
	 * Static, so one Context is shared by every caller and stays referenced for the life of the
	 * process.
	 */
	private static Context context = null ;
	public static String currentUID = "";

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context mcontext) {
		context = mcontext;

	}

	public static String getHOST() {
		if (isDebug) {
			if (context == null) {
				return "im.test.chat.example";
			}
			else {
				// In debug builds the test environment host is read from the shared-preferences provider
				Uri sUri = Uri.parse("content://com.ctrip.im.sdk.provider.sp/sp") ;
				Bundle bundle = new Bundle() ;
				bundle.putString("key", "test_environment") ;
				bundle.putString("default_value", "im.chat.example") ;
				// The extras pass the preference key to look up and the fallback value to use. The
				// provider must answer "get_string" with a non-null Bundle, because the next line
				// reads it without a check.
				Bundle result =  context.getContentResolver().call(sUri, "get_string", null, bundle) ;
				return result.getString("value") ;
			}
		}
		else {
			return "im.chat.example";
		}
	}

	/**
	 * Follows the same branches and the same provider lookup as getHOST, so both return the same
	 * value for a given state.
	 */
	public static String getServiceDomain() {
		if (isDebug) {
			if (context == null) {
				return "im.test.chat.example";
			}
			else {
				Uri sUri = Uri.parse("content://com.ctrip.im.sdk.provider.sp/sp") ;
				Bundle bundle = new Bundle() ;
				bundle.putString("key", "test_environment") ;
				bundle.putString("default_value", "im.chat.example") ;
				Bundle result =  context.getContentResolver().call(sUri, "get_string", null, bundle) ;
				return result.getString("value") ;
			}
		}
		else {
			return "im.chat.example";
		}
	}

	public static void setCurrentUID(String uid) {
		currentUID = uid;
	}
}
