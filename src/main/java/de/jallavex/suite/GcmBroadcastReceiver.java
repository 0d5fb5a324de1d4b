/*
 * Reacts to push broadcasts carrying an "aps" JSON string, but only while the application's suite
 * service exists. A "SESSION_STOPPED" loc-key clears the suite's current time and notifies
 * MainActivity if an instance is live. "SESSION_STARTED" reinitialises the suite's timer. Other
 * keys are ignored, and malformed JSON only has its stack trace printed.
 */
package de.jallavex.suite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SuiteApplication.getSuiteApplication().suite != null && intent.hasExtra("aps")) {

			try {
				JSONObject root = new JSONObject(intent.getStringExtra("aps"));
				if (root.has("alert")) {
					JSONObject alert = root.getJSONObject("alert");
					if (alert.has("loc-key")) {
						if (alert.getString("loc-key").equals("SESSION_STOPPED")) {
							Log.e("STOPPED", "STOPPED");
							SuiteApplication.getSuiteApplication().suite.currentTime = null;
							if(MainActivity.mThis != null){
								MainActivity.mThis.timerStoppedPush();
							}
						} else if (alert.getString("loc-key").equals(
								"SESSION_STARTED")) {
							Log.e("STARTED", "STARTED");
							SuiteApplication.getSuiteApplication().suite.reinitTimer();
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
