/*
 * Looks up the integer id of the app's "drawable.icon" resource through the AIR context and
 * returns it as an AIR int.
 */
package com.rennorex.android.util.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetIconIdFunction implements FREFunction {

	private static String TAG = "GetIconIdFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		int resourceId = 0;

		try {
			// On failure resourceId keeps 0, so 0 means the lookup did not succeed.
			resourceId = context.getResourceId("drawable.icon");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		try {
			result = FREObject.newObject(resourceId);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, e.getMessage());
		}
		return result;

	}

}
