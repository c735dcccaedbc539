/*
 * Exposes the extension's native functions to the AIR runtime by name. GeneralAndroidUtils creates
 * the one instance of this context, and the runtime then asks it for its function table. Each
 * entry binds an ActionScript-side call name to an FREFunction, whose call method receives this
 * context and the caller's arguments. dispose has nothing to release because the context keeps no
 * state of its own.
 */
package com.rennorex.android.util;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.rennorex.android.util.function.CheckAppPresenceFunction;
import com.rennorex.android.util.function.ForceFullScreenModeFunction;
import com.rennorex.android.util.function.ForceHideKeyboardFunction;
import com.rennorex.android.util.function.ForceShowKeyboardFunction;
import com.rennorex.android.util.function.GetCurrentKeyboardDetailsFunction;
import com.rennorex.android.util.function.GetCurrentKeyboardRectFunction;
import com.rennorex.android.util.function.GetDeviceDetailsFunction;
import com.rennorex.android.util.function.GetIconIdFunction;
import com.rennorex.android.util.function.GetResourceIdFunction;
import com.rennorex.android.util.function.GetVersionFunction;
import com.rennorex.android.util.function.GetYearClassFunction;
import com.rennorex.android.util.function.RequestEditTextFocusFunction;
import com.rennorex.android.util.function.SetSoftInputModeFunction;

import java.util.HashMap;
import java.util.Map;

public class ExtensionContext extends FREContext {

	public void dispose() {
	}

	/**
	 * Builds a fresh map with new function objects on every call, so no instance carries state
	 * between lookups. Keys need not match class names: "getKeyboardRect" runs
	 * GetCurrentKeyboardRectFunction and "requestStageTextFocus" runs
	 * RequestEditTextFocusFunction.
	 */
	public Map<String, FREFunction> getFunctions() {

		Map<String, FREFunction> map = new HashMap<String, FREFunction>();

		map.put("checkAppPresence", new CheckAppPresenceFunction());
		map.put("getVersion", new GetVersionFunction());

		map.put("getDeviceDetails", new GetDeviceDetailsFunction());
		map.put("getCurrentKeyboardDetails",
				new GetCurrentKeyboardDetailsFunction());
		map.put("getResourceId", new GetResourceIdFunction());
		map.put("getIconId", new GetIconIdFunction());
		map.put("getYearClass", new GetYearClassFunction());
		map.put("setSoftInputMode", new SetSoftInputModeFunction());
		map.put("forceFullScreenMode", new ForceFullScreenModeFunction());
		map.put("forceHideKeyboard",new ForceHideKeyboardFunction());
		map.put("getKeyboardRect",new GetCurrentKeyboardRectFunction());
		map.put("forceShowKeyboard",new ForceShowKeyboardFunction());
		map.put("requestStageTextFocus",new RequestEditTextFocusFunction());
				
		return map;
	}
}
