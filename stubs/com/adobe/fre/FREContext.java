// Stand-in for the AIR runtime's Java API (com.adobe.fre): an extension context. The host hands it
// the app's Activity and a listener for the status events, which AIR raises as StatusEvents in
// ActionScript.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {

	private Activity activity;
	private BiConsumer<String, String> statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setStatusEventListener(BiConsumer<String, String> statusEventListener) {
		this.statusEventListener = statusEventListener;
	}

	/**
	 * The id of the app's resource named "type.name", e.g. "drawable.icon".
	 *
	 * @throws IllegalArgumentException when the app has no such resource
	 */
	public int getResourceId(String resourceName) {
		int dot = resourceName.indexOf('.');
		int id = dot < 0 ? 0 : activity.getResources().getIdentifier(resourceName.substring(dot + 1),
				resourceName.substring(0, dot), activity.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("No resource " + resourceName);
		}
		return id;
	}

	/**
	 * Calls the listener at once, on the caller's thread, whereas AIR queues the event.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		if (statusEventListener != null) {
			statusEventListener.accept(code, level);
		}
	}
}
