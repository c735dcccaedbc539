package com.rennorex.android.util.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class SetSoftInputModeFunction implements FREFunction {

	private static String TAG = "SetSoftInputModeFunction ";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		int inputMode = 0;
		boolean success = true;

		if (args.length != 1) {
			Log.e(TAG, "Invalid number of args");
			success = false;
		} else {

			try {
				inputMode = args[0].getAsInt();
			} catch (Exception e) {
				success = false;
			}
		}


		try {

			// Replaces the window's whole soft input mode with the given int; a bad or missing
			// argument leaves it unchanged and the result is false.
			if (success) {
				context.getActivity().getWindow().setSoftInputMode(inputMode);
			}

		} catch (Exception e) {
			Log.d(TAG, "unable to get set SoftInputMode");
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
