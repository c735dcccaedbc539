/*
 * Reports the user's default keyboard as a JSON string. The enabled input methods are scanned for
 * the one whose id equals the DEFAULT_INPUT_METHOD secure setting. That method's id, package,
 * service, settings activity and short component name are written to a JSONObject, which is
 * returned as an AIR String. When no enabled method matches, the string is "{}".
 */
package com.rennorex.android.util.function;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.List;

import org.json.JSONObject;

public class GetCurrentKeyboardDetailsFunction implements FREFunction {

	private static String TAG = "GetCurrentKeyboardDetailsFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		JSONObject jsonObject = new JSONObject();
		String identifier = null;

		/* Keyboard info */

		boolean bIsInputMethodActive = false;

		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only enabled input methods are searched, so a default that is installed but not enabled
		// is never found.
		List<InputMethodInfo> inputMethodProperties = inputMethodManager
				.getEnabledInputMethodList();
		int listMethodSize = inputMethodProperties.size();
		InputMethodInfo currentIME = null;

		/*
		 * Iterate through all of the available IMEs and get currentIMe
		 * InputMethodInfo object if this is the default IME
		 */
		for (int i = 0; i < listMethodSize; i++) {
			currentIME = inputMethodProperties.get(i);
			identifier = currentIME.getId();
			// The setting is read again on each pass; on a match currentIME keeps that entry
			// because the loop breaks.
			if (identifier.equals(Settings.Secure.getString(context
					.getActivity().getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD))) {
				bIsInputMethodActive = true;
				break;
			}
		}

		if (bIsInputMethodActive) // Properly initialised
		{
			ComponentName componentName;
			try {
				jsonObject.put("INPUT_ID", currentIME.getId());
				jsonObject.put("PACKAGE_NAME", currentIME.getPackageName());
				jsonObject.put("SERVICE_NAME", currentIME.getServiceName());
				jsonObject.put("SETTINGS_ACTIVITY",
						currentIME.getSettingsActivity());

				// A null component just leaves out COMPONENT_SHORT_STRING.
				componentName = currentIME.getComponent();
				// check here for null
				if (componentName != null) {

					jsonObject.put("COMPONENT_SHORT_STRING",
							componentName.flattenToShortString());

				}
			} catch (Exception e2) {
			}
		}

		// A failure while filling keeps the keys already put, so the JSON may be partial; a thread
		// error here returns null instead of text.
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
