// Stand-in for Google Cloud Messaging (push service, not served): register returns a registration
// id made on the device, and messages arrive as broadcasts to the app's receiver.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance = null;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		return "device-" + UUID.randomUUID();
	}
}
