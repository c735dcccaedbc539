package com.rennorex.android.util.function;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import org.json.JSONObject;

public class GetCurrentKeyboardRectFunction implements FREFunction {

	private static String TAG = "GetCurrentKeyboardRectFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(TAG, "call");

		FREObject result = null;
		JSONObject jsonObject = new JSONObject();

		/* Calculate the keyboard size */

		// get the visible area of the window
		Rect rect = new Rect();
		View decorView = context.getActivity().getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(rect);
		// The visible frame ends where the keyboard begins, so its bottom becomes the keyboard's
		// top edge.
		rect.top = rect.bottom; // keyboard starts where the visible area ends

		// get bottom of window (including system decor, e.g. navigation bar)
		rect.bottom = decorView.getHeight();

		try {
			jsonObject.put("x", rect.left);
			jsonObject.put("y", rect.top);
			jsonObject.put("width", rect.width());
			jsonObject.put("height", rect.height());
		} catch (Exception e) {
		}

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
