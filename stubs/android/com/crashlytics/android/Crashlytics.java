// Stand-in for the Crashlytics crash-reporting SDK, which is not served by any registry: it keeps
// the calls the app makes and writes them to the Android log instead of a reporting service.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void start(Context context) {
		Log.i(TAG, "started for " + context.getPackageName());
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "exception", throwable);
	}
}
