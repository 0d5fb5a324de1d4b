package de.jallavex.suite.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the API server's answers: {"data":{"result":...}} on success, {"error":"..."} on failure.
 */
public class ApiHelper {

	/**
	 * Wrap the about text, which the server sends as a fragment, into a page for the WebView.
	 */
	public static final String HTML_START = "<html><head><meta charset=\"utf-8\"></head><body>";
	public static final String HTML_END = "</body></html>";

	/**
	 * Returns "" when the answer carries no error, else the server's message.
	 */
	public static String checkForError(JSONObject jo) {
		return jo.optString("error", "");
	}

	public static String getSessionId(JSONObject jo) throws JSONException {
		return jo.getJSONObject("data").getJSONObject("result").getString("session_id");
	}
}
