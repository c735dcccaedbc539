/*
 * Hides the soft keyboard by asking the InputMethodManager to close it for the window of the
 * focused view, returning an AIR Boolean that is false only when a step throws.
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

public class ForceHideKeyboardFunction implements FREFunction {

	private static String TAG = "ForceHideKeyboardFunction ";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		boolean success = true;

		if (args.length != 0) {
			Log.e(TAG, "Invalid number of args");
		}

		try {

			View view = context.getActivity().getCurrentFocus();
			// With nothing focused, a new View built on the activity stands in, so there is still
			// a view whose window token can be passed.
			if (view == null) {
				view = new View(context.getActivity());

			}
			if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Flags 0 asks for a plain hide with no extra conditions.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

		} catch (Exception e) {
			Log.d(TAG, "unable to get set hide keyboard");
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
