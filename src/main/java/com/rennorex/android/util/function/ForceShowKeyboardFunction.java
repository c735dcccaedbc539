/*
 * Asks the InputMethodManager to show the soft keyboard for the focused view. One Boolean argument
 * chooses forced showing, and the result is an AIR Boolean telling whether the steps ran without
 * throwing.
 */
package com.rennorex.android.util.function;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class ForceShowKeyboardFunction implements FREFunction {

	private static String TAG = "ForceShowKeyboardFunction ";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		boolean success = true;

		// A wrong count is only logged; with no arguments, reading args[0] throws inside the try
		// below and the result becomes false.
		if (args.length != 1) {
			Log.e(TAG, "Invalid number of args");
		}

		try {

			boolean flagForced = args[0].getAsBool();

			int flags = 0;
			// A true argument selects SHOW_FORCED; false passes 0.
			if (flagForced) {
				flags = InputMethodManager.SHOW_FORCED;
			}

			View view = context.getActivity().getCurrentFocus();

			if (view == null) {
				// With no focused view, a new View on the activity stands in so showSoftInput has
				// a target.
				view = new View(context.getActivity());
			}
			if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, flags);
			}

		} catch (Exception e) {
			Log.d(TAG, "unable to get set force show keyboard");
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
