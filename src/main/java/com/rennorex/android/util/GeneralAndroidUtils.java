/*
 * Entry point the AIR runtime calls to get the extension context; it hands out one shared
 * ExtensionContext whatever extension id is passed.
 */
package com.rennorex.android.util;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GeneralAndroidUtils implements FREExtension {

	public static FREContext context;

	public FREContext createContext(String extId) {
		if (context == null) {
			context = new ExtensionContext();
		}
		return context;
	}

	public void initialize() {
	}
	
	public void dispose() {
		
	}
}
