/*
 * Answers whether a package, named by one string argument, is installed, by asking the
 * PackageManager for its ApplicationInfo and returning the outcome as an AIR Boolean.
 */
package com.rennorex.android.util.function;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class CheckAppPresenceFunction implements FREFunction {

	private static String TAG = "CheckAppPresenceFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		String packageNameToQuery = null;
		boolean isAppInstalled = false;

		// A wrong argument count skips the lookup and still returns false, not null.
		if (args.length != 1) {
			Log.e(TAG, "Invalid number of args");
		} else {

			try {
				packageNameToQuery = args[0].getAsString();
			} catch (Exception e) {
				// A non-string argument returns null rather than false, so the caller must handle
				// both.
				return result;
			}

			try {
				PackageManager pm = context.getActivity()
						.getApplicationContext().getPackageManager();
				// Flags 0 requests no extra data; an absent package throws NameNotFoundException,
				// which leaves isAppInstalled false.
				ApplicationInfo info = pm.getApplicationInfo(
						packageNameToQuery, 0);

				// if we are here, the package was found..
				isAppInstalled = info != null;

			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG, "not found");
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.d(TAG, "IllegalStateException");
			}

		}

		try {
			result = FREObject.newObject(isAppInstalled);
		} catch (FREWrongThreadException e) {
			Log.e(TAG, e.getMessage());
		}

		return result;

	}

}
