/*
 * Builds a one-line description of the host app's version from its PackageInfo and returns it as
 * an AIR String.
 */
package com.rennorex.android.util.function;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetVersionFunction implements FREFunction {

	private static String TAG = "GetVersionFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;

		// This stays the answer whenever the package lookup throws.
		String stringToReturn = "[UNAVAILABLE]";
		PackageManager manager = context.getActivity().getPackageManager();

		try {
			// Flags 0 asks for no extra metadata; -1 would include MATCH_FACTORY_ONLY, which
			// misses an app that is not part of the factory image.
			PackageInfo info = manager.getPackageInfo(context.getActivity()
					.getPackageName(), 0);

			String appName = info.versionName;

			// A null or empty versionName is reported as [UNKNOWN] either way, so the code part is
			// still filled in.
			if (appName == null) {
				appName = "[UNKNOWN]";
			} else {
				if (appName.isEmpty()) {
					appName = "[UNKNOWN]";
				}
			}
			int appCode = info.versionCode;

			// For versionName "2.1" and versionCode 14 this gives "Name:2.1 Code:14".
			stringToReturn = "Name:" + appName + " Code:" + appCode;

		} catch (Exception e) {
		}

		try {
			result = FREObject.newObject(stringToReturn);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, e.getMessage());
		}
		return result;

	}

}
