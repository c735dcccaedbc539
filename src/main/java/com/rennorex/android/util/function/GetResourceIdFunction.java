/*
 * Resolves a resource identifier string passed from AIR to its integer id through the AIR context,
 * and returns it as an AIR int.
 */
package com.rennorex.android.util.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetResourceIdFunction implements FREFunction {

	private static String TAG = "GetResourceIdFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		int resourceId = 0;
		String identifier = null;

		if (args.length != 1) {
			Log.e(TAG, "Invalid number of args");
		} else {

			try {
				identifier = args[0].getAsString();
			} catch (Exception e) {
			}
		}

		// A wrong argument count or a non-string argument leaves identifier null, which skips the
		// lookup and returns 0, the same as a failed lookup.
		if (identifier != null) {
			try {
				resourceId = context.getResourceId(identifier);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());

			}
		}

		try {
			result = FREObject.newObject(resourceId);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, e.getMessage());
		}

		return result;

	}

}
