/*
 * Stand-in for the XG push SDK, which no reachable registry serves. It keeps
 * the registration in memory and logs each call under the tag "XGPush"; no
 * push server is contacted.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class XGPushManager {
	private static final String UNBIND_ACCOUNT = "*";
	public static boolean deviceRegistered;
	/** The bound account, or null while none is bound. */
	public static String account;
	public static String stoppedActivity;

	public static void registerPush(Context context) {
		deviceRegistered = true;
		Log.i("XGPush", "device registered: " + context.getPackageName());
	}

	public static void registerPush(Context context, String account) {
		registerPush(context);
		XGPushManager.account = UNBIND_ACCOUNT.equals(account) ? null : account;
		Log.i("XGPush", UNBIND_ACCOUNT.equals(account) ? "account unbound"
				: "account bound: " + account);
	}

	public static void onActivityStoped(Activity activity) {
		stoppedActivity = activity.getClass().getName();
		Log.i("XGPush", "activity stopped: " + stoppedActivity);
	}
}
