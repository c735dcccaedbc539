/*
 * Rates the device with the YearClass library, which maps its hardware to a year, and returns that
 * number as an AIR int.
 */
package com.rennorex.android.util.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.facebook.device.yearclass.YearClass;

public class GetYearClassFunction implements FREFunction {

	private static String TAG = "GetYearClassFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		// CLASS_UNKNOWN (-1) is returned when YearClass throws, so callers can tell a failure from a
		// real year.
		int yearClass = YearClass.CLASS_UNKNOWN;

		try {
			// The application context is passed rather than the activity itself.
			yearClass = YearClass.get(context.getActivity()
					.getApplicationContext());

		} catch (Exception e) {
			Log.d(TAG, "unable to get year class");
		}

		try {
			result = FREObject.newObject(yearClass);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, e.getMessage());
		}
		return result;

	}

}
