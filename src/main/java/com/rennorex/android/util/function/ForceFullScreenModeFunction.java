/*
 * Switches the activity window to full-screen by setting the full-screen window flag, and reports
 * as an AIR Boolean whether that call ran without throwing.
 */
package com.rennorex.android.util.function;

import android.util.Log;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class ForceFullScreenModeFunction implements FREFunction {

	private static String TAG = "ForceFullScreenModeFunction ";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		boolean success = true;

		// Extra arguments are only logged; the flag is still set.
		if (args.length != 0) {
			Log.e(TAG, "Invalid number of args");
		}

		try {

			int fullscreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// The second argument is the mask, so only the full-screen bit changes and other
			// window flags stay as they were.
			context.getActivity().getWindow()
					.setFlags(fullscreenFlag, fullscreenFlag);

		} catch (Exception e) {
			Log.d(TAG, "unable to get set FullScreenMode");
			success = false;
		}

		try {
			result = FREObject.newObject(success);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, e.getMessage());
		}

		return result;

	}
}
