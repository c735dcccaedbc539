// Stand-in for the attribution tracker SDK, an ad-attribution service that is not rebuilt here.
// It sends nothing anywhere: each call logs what it would send, so a run shows what reached the
// tracker. Asked for attribution, it answers as for an install that no campaign brought.
package com.kochava.android.tracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Feature {

	private static final String TAG = "KochavaTracker";

	private static String deviceId;
	private static String attributionData;
	private static Handler attributionHandler;

	public static class INPUTITEMS {
		public static final String KOCHAVA_APP_ID = "kochava_app_id";
	}

	public Feature(Context context, HashMap<String, Object> settings) {
		Log.i(TAG, "settings: " + settings);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
		}
		if (Boolean.TRUE.equals(settings.get("request_attribution"))) {
			try {
				attributionData = new JSONObject()
						.put("app_id", settings.get(INPUTITEMS.KOCHAVA_APP_ID))
						.put("attribution", "false").toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			if (attributionHandler != null) {
				Bundle data = new Bundle();
				data.putString("attribution_data", attributionData);
				Message message = attributionHandler.obtainMessage();
				message.setData(data);
				attributionHandler.sendMessage(message);
			}
		}
	}

	public static void setAttributionHandler(Handler handler) {
		attributionHandler = handler;
	}

	public static String getAttributionData() {
		return attributionData;
	}

	public static String getKochavaDeviceId() {
		return deviceId;
	}

	public void setAppLimitTracking(boolean limitTracking) {
		Log.i(TAG, "app limit tracking: " + limitTracking);
	}

	public void event(String name, String info) {
		Log.i(TAG, "event: " + name + " " + info);
	}

	public void eventWithReceipt(String name, String info, Map<String, String> receipt) {
		Log.i(TAG, "event with receipt: " + name + " " + info + " " + receipt);
	}

	public void linkIdentity(Map<String, String> identity) {
		Log.i(TAG, "identity link: " + identity);
	}

	public void deepLinkEvent(String deepLink) {
		Log.i(TAG, "deep link: " + deepLink);
	}

	public void startSession() {
		Log.i(TAG, "session start");
	}

	public void endSession() {
		Log.i(TAG, "session end");
	}
}
