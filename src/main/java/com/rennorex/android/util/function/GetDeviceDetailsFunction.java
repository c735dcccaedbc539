/*
 * Collects the device's build identifiers and display density into a JSONObject and returns it to
 * AIR as a JSON string. Metrics are read from the activity's default display before any key is
 * written.
 */
package com.rennorex.android.util.function;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import org.json.JSONObject;

public class GetDeviceDetailsFunction implements FREFunction {

	private static String TAG = "GetDeviceDetailsFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		JSONObject jsonObject = new JSONObject();

		DisplayMetrics metrics = new DisplayMetrics();
		context.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		try {
			jsonObject.put("MANUFACTURER", Build.MANUFACTURER);
			jsonObject.put("MODEL", Build.MODEL);
			jsonObject.put("BRAND", Build.BRAND);
			jsonObject.put("PRODUCT", Build.PRODUCT);

			// The user-visible Android version, e.g. "15".
			jsonObject.put("VERSION", Build.VERSION.RELEASE);
			jsonObject.put("CODENAME", Build.VERSION.CODENAME);
			jsonObject.put("INCREMENTAL", Build.VERSION.INCREMENTAL);
			// RELEASE repeats the value already stored under VERSION, so both keys carry the same
			// text.
			jsonObject.put("RELEASE", Build.VERSION.RELEASE);
			// SDK_INT goes in as a number, and the two DPI values as floating-point numbers, not
			// strings.
			jsonObject.put("SDK_INT", Build.VERSION.SDK_INT);

			jsonObject.put("X_DPI", metrics.xdpi);
			jsonObject.put("Y_DPI", metrics.ydpi);
		} catch (Exception e) {
		}

		// A failed put leaves the earlier keys in place; a thread error returns null instead of
		// JSON.
		try {
			result = FREObject.newObject(jsonObject.toString());
		} catch (FREWrongThreadException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		Log.d(TAG, jsonObject.toString());
		return result;

	}

}
