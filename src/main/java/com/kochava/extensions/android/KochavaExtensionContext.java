/*
 * Connects an Adobe AIR native extension to the Kochava Android tracker library. getFunctions maps
 * ActionScript function names to inner FREFunction classes. Each one unpacks its FREObject
 * arguments, calls the matching ffi method, wraps any result back into an FREObject, and on an
 * exception logs it and returns null. ffiConfigure must succeed first: it builds the Feature
 * tracker from a JSON configuration and can register an AttributionHandler, which pushes
 * attribution data back to ActionScript as a status event. Of the methods that use kTracker, only
 * the two session methods check it for null.
 */
package com.kochava.extensions.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kochava.android.tracker.Feature;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KochavaExtensionContext class manages the different functions available to
 * Kochava's Air Extension and houses the implementation methods for the native
 * Android code library:
 *
 * ffiConfigure()
 *		Configures the Kochava Extension and Library.
 *
 * ffiIsKochavaAvailable()
 *		Returns TRUE if the Kochava Android Library is available.
 *
 * ffiSendEventWithInfoString() / ffiSendEventWithInfoDictionary()
 *		Sends an ActionScript equivelent event.
 *
 * ffiSendEventGooglePlayReceipt()
 *		Sends an ActionScript equivelent event with purchase receipt data.
 *
 * ffiGetAttribution()
 *		Retrieves the attribution data from previous attribution event responses
 *
 * ffiGetDeviceId()
 *		Get KochavaDeviceId.
 *
 * ffiOnActivated()
 *		Kochava activated->session.
 *
 * ffiOnDeactivated()
 *		Kochava deactivated->session.
 */
public class KochavaExtensionContext extends FREContext {
	/**
	 * Set from getActivity() in ffiConfigure, passed to the Feature constructor, and cleared by
	 * dispose.
	 */
	public Context activity = null;
	/**
	 * Overwritten with this context on every ffiConfigure call that passes the availability check,
	 * so the most recent call wins.
	 */
	public static FREContext freContext = null;
	/**
	 * Null until ffiConfigure parses its JSON, then replaced by a new Feature on every later
	 * successful configure.
	 */
	private Feature kTracker;

	public static final String TAG = "[KochavaEx]";
	/**
	 * Event code under which AttributionHandler dispatches attribution data to ActionScript.
	 */
	public static final String CAPS_ATTRIBUTION_EVENT_TYPE = "ATTRIBUTION_EVENT_TYPE";

	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	KochavaExtensionContext() {
	}

	/************************************************************
	 * ffiConfigure
	 *
	 * Kochava Configuration
	 ************************************************************/
	public boolean ffiConfigure (String inputJSONString) {
		Log.d(TAG, "input JSON:");
		Log.d(TAG, inputJSONString);

		// ffiIsKochavaAvailable returns true, so setup always proceeds to the assignments and JSON
		// parsing below.
		boolean isAvailable = ffiIsKochavaAvailable();

		if (isAvailable) {
			// These run before parsing, so malformed JSON still updates activity and freContext
			// while kTracker keeps its previous value.
			activity = getActivity();
			freContext = this;

			HashMap<String, Object> datamap = new HashMap<String, Object>();

			JSONObject inputJSONObject;

			try {
				inputJSONObject = new JSONObject(inputJSONString);
			} catch (JSONException e) {
				// Malformed JSON yields false and no tracker; KCConfigure hands that false back to
				// ActionScript.
				return false;
			}			

            // Iterate through all inputs that you pass potentially and map them appropriately by rejecting certain reserved items.
            Iterator<?> iter = inputJSONObject.keys();
            // Every key outside the reserved list is copied into datamap unchanged, and reserved
            // keys are translated below. Example: {"androidAppGUIDString":"x","foo":1} copies foo
            // as-is and turns the GUID into KOCHAVA_APP_ID.
            while( iter.hasNext() ){
                String key = (String)iter.next();
                Object value = inputJSONObject.opt(key);

                // opt returns null only for a missing key; a JSON null arrives as JSONObject.NULL
                // and is passed through like any other value.
                if (value != null) {
					// Matching is case-insensitive, so "LOGLEVELENUM" is rejected just as
					// "logLevelEnum" is.
					boolean rejected = false;
					
					/* Please note the following inputs are pulled apart before being passed on potentially, and thus rejected. */
					if ("iOSAppGUIDString".equalsIgnoreCase(key)) {
						rejected = true;
					}

					if ("androidAppGUIDString".equalsIgnoreCase(key)) {
						rejected = true;
					}

					if ("kindleAppGUIDString".equalsIgnoreCase(key)) {
						rejected = true;
					}

					if ("retrieveAttribution".equalsIgnoreCase(key)) {
						rejected = true;
					}

					if ("logLevelEnum".equalsIgnoreCase(key)) {
						rejected = true;
					}

					if ("limitAdTracking".equalsIgnoreCase(key)) {
						rejected = true;
					}

					if ("identityLink".equalsIgnoreCase(key)) {
						rejected = true;
					}

					if ("versionExtension".equalsIgnoreCase(key)) {
						rejected = true;
					}
					
					if ("trackerHostname".equalsIgnoreCase(key)) {
						rejected = true;
					}

					// A rejected key can still reach datamap, but only through the explicit
					// translation steps that follow.
					if (!rejected) {
						datamap.put(key, value);
					}

                }
            }

			// optString returns an empty string for a missing key, so the isEmpty test is what
			// skips an absent Android GUID.
			String androidAppGuid = inputJSONObject.optString("androidAppGUIDString");

			if ( ! (androidAppGuid == null || androidAppGuid.isEmpty()) ) {
				datamap.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, androidAppGuid);
			}

			// On Kindle devices the Kindle app GUID takes precedence.
			if (isKindleDevice()) {
				// On Kindle hardware a non-empty Kindle GUID overwrites the Android one. If the
				// Kindle GUID is empty, the Android GUID put above stays.
				String kindleAppGuid = inputJSONObject.optString("kindleAppGUIDString");

				if ( ! (kindleAppGuid == null || kindleAppGuid.isEmpty()) ) 
					datamap.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, kindleAppGuid);
			}

			// Always present in datamap, defaulting to false when retrieveAttribution is missing.
			datamap.put("request_attribution", inputJSONObject.optBoolean("retrieveAttribution", false));

			// The handler is registered statically on Feature before the tracker is constructed
			// below.
			if (inputJSONObject.optBoolean("retrieveAttribution", false)) {
				setAttributionHandler();
            }
			// The default INFO falls into the final branch. "NONE" gives debug=false, "TRACE"
			// gives debug and internal_debug true, and any other value, such as "warn", gives only
			// debug=true.
			String logLevelEnumNameString = inputJSONObject.optString("logLevelEnum", "INFO");
			if ("NONE".equalsIgnoreCase(logLevelEnumNameString)) {
				datamap.put("debug", false);
			}
			else if ("TRACE".equalsIgnoreCase(logLevelEnumNameString)) {
				// TRACE also turns on the library's internal debug output.
				datamap.put("debug", true);
				datamap.put("internal_debug", true);
			}
			else {
				datamap.put("debug", true);
			}

			// This is the initial value; ffiSetAppLimitAdTracking can change it later on the live
			// tracker.
			datamap.put("app_limit_tracking", inputJSONObject.optBoolean("limitAdTracking", false));

			// If identityLink is a nested object, optString returns its JSON text, which is
			// reparsed below. If the key is absent, the empty string fails to parse and the catch
			// leaves identity_link out.
			String identityLinkString = inputJSONObject.optString("identityLink");

			if ( identityLinkString != null ) {
				try {
					JSONObject identityLinkJson = new JSONObject(identityLinkString);

					HashMap<String, String> identityLinkMap = new HashMap<String, String>();

					Iterator<?> iterIDLink = identityLinkJson.keys();

					while (iterIDLink.hasNext()) {
						String key = (String)iterIDLink.next();
						// optString turns every value into text, so {"id":5} becomes the entry
						// id="5".
						String value = identityLinkJson.optString(key);

						if (value != null) {
							identityLinkMap.put(key, value);
						}
					}

					datamap.put("identity_link", identityLinkMap);
				} catch (JSONException e) {
					//do nothing... If there is a problem with identity link being passed, we skip it.
				}
			}

			// Always written, as an empty string when versionExtension is absent.
			datamap.put("version_extension", inputJSONObject.optString("versionExtension"));
			
			// Sessions are always driven by ffiOnActivated/ffiOnDeactivated.
			datamap.put("override_automatic_sessions", true);

			// Each successful configure creates a new tracker; the previous instance is no longer
			// referenced here.
			kTracker = new Feature(activity, datamap);

			return true;
		} else {
			return false;
		}
	}

	/************************************************************
	 * ffiSetAppLimitAdTracking
	 *
	 * Set the limit ad tracking flag
	 ************************************************************/
	public void ffiSetAppLimitAdTracking (boolean val) {
		Log.d(TAG, "Set limitAdTracking to: "+ val);
		// Requires a prior successful ffiConfigure, because kTracker is dereferenced without a
		// check; KCSetAppLimitAdTracking catches and logs any exception.
		kTracker.setAppLimitTracking(val);
	}

	/**
	 * Same forwarding as ffiSendEventWithInfoDictionary; the two differ only in what they log.
	 */
	public void ffiSendEventWithInfoString (String type, String jsonString) {
		Log.d(TAG, "Sending event with info string: "+ type);
		kTracker.event(type, jsonString);
	}

	public void ffiSendEventWithInfoDictionary (String type, String jsonString) {
		Log.d(TAG, "Sending event with info dictionary: "+ jsonString);
		kTracker.event(type, jsonString);
	}

	/**
	 * The receipt and signature travel as a side map under the keys purchaseData and
	 * dataSignature, separate from the event's JSON info.
	 */
	public void ffiSendEventGooglePlayReceipt (String eventName, String jsonString, String receiptString, String signatureString) {
		Log.d(TAG, "Sending event with receipt string: "+ eventName);
		HashMap<String,String> extraObject = new HashMap<String,String>();
		extraObject.put("purchaseData", receiptString);
		extraObject.put("dataSignature", signatureString);
		kTracker.eventWithReceipt(eventName, jsonString, extraObject);
	}

	public void ffiSendIdentityLink(Map<String,String> identityLinkObject) {
		Log.d(TAG, "ffiSendIdentityLink: Linking identity request...");
		kTracker.linkIdentity(identityLinkObject);
	}

	public void ffiSendDeepLink(String deepLinkString) {
		Log.d(TAG, "Deep link event: " + deepLinkString);
		kTracker.deepLinkEvent(deepLinkString);
	}

	/**
	 * Constant true; ffiConfigure and KCIsKochavaAvailable both depend on it.
	 */
	public boolean ffiIsKochavaAvailable() {
		return true;
	}

	/**
	 * A static Feature call, so it works without kTracker, before or after configure.
	 */
	public String ffiGetAttribution() {
		Log.d(TAG, "Getting attribution data");
		return Feature.getAttributionData();
	}

	/**
	 * Also static on Feature, independent of kTracker.
	 */
	public String ffiGetDeviceId() {
		Log.d(TAG, "Get KochavaDeviceId");
		return Feature.getKochavaDeviceId();
	}

	/**
	 * A no-op until ffiConfigure has created a tracker.
	 */
	public void ffiOnActivated() {
		Log.d(TAG, "ffiOnActivated: Kochava activated->session");

		if ( kTracker != null ) {
			kTracker.startSession();
		}
	}

	/**
	 * Mirrors ffiOnActivated and is likewise a no-op before configure.
	 */
	public void ffiOnDeactivated() {
		Log.d(TAG, "ffiOnDeactivated: Kochava deactivated->session");

		if ( kTracker != null ) {
			kTracker.endSession();
		}
	}

	/*
	 * Map Flash function names to Java methods
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map is built on every call. Keys must match the ActionScript call names exactly.
		// ffiIsAndroid has no ffi method and is answered directly by KCIsAndroid.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("ffiConfigure", new KCConfigure());
		functionMap.put("ffiSendIdentityLink", new KCSendIdentityLink());
		functionMap.put("ffiGetAttribution", new KCGetAttribution());
		functionMap.put("ffiSetAppLimitAdTracking", new KCSetAppLimitAdTracking());
		functionMap.put("ffiSendDeepLink", new KCSendDeepLink());
		functionMap.put("ffiGetDeviceId", new KCDeviceId());
		functionMap.put("ffiOnActivated", new KCOnActivated());
		functionMap.put("ffiOnDeactivated", new KCOnDeactivated());
		functionMap.put("ffiIsAndroid", new KCIsAndroid());
		functionMap.put("ffiIsKochavaAvailable", new KCIsKochavaAvailable());
		functionMap.put("ffiSendEventWithInfoString", new KCSendEventWithInfoString());
		functionMap.put("ffiSendEventWithInfoDictionary", new KCSendEventWithInfoDictionary());
		functionMap.put("ffiSendEventGooglePlayReceipt", new KCSendEventGooglePlayReceipt());

		return functionMap;
	}

	/*
	 * Shutdown the extension & free up all resources
	 */
	@Override
	public void dispose() {
		// Only activity is cleared; kTracker, the static freContext and any registered attribution
		// handler keep their references.
		activity = null;
	}

	/**
	 * Returns the Boolean from ffiConfigure, or null if args[0] is missing or a conversion throws.
	 * ActionScript therefore sees false only for unparseable JSON.
	 */
	private class KCConfigure implements FREFunction {
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			String inputJSONString;
			FREObject retorno = null;

			try {
				inputJSONString = args[0].getAsString();
				retorno = FREObject.newObject(ffiConfigure(inputJSONString));
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return retorno;
		}
	}

	/**
	 * Expects one JSON-object string and flattens it into a string map, the same way ffiConfigure
	 * does. Returns null whether or not it succeeds.
	 */
	private class KCSendIdentityLink implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				String identityLinkString = args[0].getAsString();

				JSONObject identityLinkJson = new JSONObject(identityLinkString);

				HashMap<String, String> identityLinkMap = new HashMap<String, String>();

				Iterator<?> iter = identityLinkJson.keys();

				while (iter.hasNext()) {
					String key = (String)iter.next();
					String value = identityLinkJson.optString(key);

					if (value != null) {
						identityLinkMap.put(key, value);
					}
				}

    			ffiSendIdentityLink(identityLinkMap);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return null;
		}

	}

	/**
	 * Wraps the attribution string from Feature. Conversion failures return null.
	 */
	private class KCGetAttribution implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			String retString = ffiGetAttribution();
			FREObject retorno = null;

			try {
				retorno = FREObject.newObject(retString);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return retorno;
		}

	}
	
	/**
	 * Reads one boolean argument; any failure, including a missing tracker, is logged and null
	 * returned.
	 */
	private class KCSetAppLimitAdTracking implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			boolean flag;

			try {
				flag = args[0].getAsBool();

				ffiSetAppLimitAdTracking(flag);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return null;
		}

	}

	/**
	 * Passes the deep-link string through unchanged; always returns null.
	 */
	private class KCSendDeepLink implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			String uri;

			try {
				uri = args[0].getAsString();

				ffiSendDeepLink(uri);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return null;
		}

	}

	/**
	 * Returns the device id string from Feature, or null if wrapping it fails.
	 */
	private class KCDeviceId implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			String retString = ffiGetDeviceId();
			FREObject retorno = null;

			try {
				retorno = FREObject.newObject(retString);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return retorno;
		}

	}

	private class KCOnActivated implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				ffiOnActivated();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return null;
		}

	}

	private class KCOnDeactivated implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				ffiOnDeactivated();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return null;
		}

	}

	/**
	 * Always answers true on this platform, with no call into the tracker.
	 */
	private class KCIsAndroid implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject retorno = null;

			try {
				retorno = FREObject.newObject(true);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return retorno;
		}

	}

	/**
	 * Reports ffiIsKochavaAvailable wrapped as an ActionScript Boolean.
	 */
	private class KCIsKochavaAvailable implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			boolean kAvailableReturnFlag = ffiIsKochavaAvailable();
			FREObject returnObject = null;

			try {
				Log.d(TAG, "trying to return 'isAvailable', ="+ kAvailableReturnFlag);

				returnObject = FREObject.newObject(kAvailableReturnFlag);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
			return returnObject;
		}

	}

	/**
	 * args[0] is the event type and args[1] the info string. Logging e.toString() keeps the
	 * exception class even when the message is null.
	 */
	private class KCSendEventWithInfoString implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				String type = args[0].getAsString();
				String infoString = args[1].getAsString();
				ffiSendEventWithInfoString(type, infoString);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}

			return null;
		}
	}

	/**
	 * Same argument layout as KCSendEventWithInfoString.
	 */
	private class KCSendEventWithInfoDictionary implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				String type = args[0].getAsString();
				String infoString = args[1].getAsString();
				ffiSendEventWithInfoDictionary(type, infoString);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}

			return null;
		}
	}

	/**
	 * Four arguments in order: event name, info JSON, receipt data, signature. A missing argument
	 * throws and is logged.
	 */
	private class KCSendEventGooglePlayReceipt implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				String type = args[0].getAsString();
				String infoString = args[1].getAsString();
				String receiptDataString = args[2].getAsString();
				String receiptDataSignatureString = args[3].getAsString();
				ffiSendEventGooglePlayReceipt(type, infoString, receiptDataString, receiptDataSignatureString);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}

			return null;
		}
	}

	/*-------------------------------------------------------*/
	/* [Util] Helpers */
	/*-------------------------------------------------------*/
	/**
	 * Pairs up the keys and values arrays into a map; stops at the first failure.
	 */
	static Map<String, String> encodeDictionaryPairs(FREArray keysArray, FREArray valuesArray) {
		// Pairs are matched by index, and keysArray's length drives the loop. Keys [a,b,c] with
		// values [1,2] give {a=1,b=2} before the third lookup throws. A duplicate key keeps the
		// later value.
		Map<String, String> extraObjectPairs = new HashMap<String, String>();

		// loop through items and add to hashmap
		try {
			for (int i = 0; i < keysArray.getLength(); ++i) {
				String key = keysArray.getObjectAt(i).getAsString();
				String value = valuesArray.getObjectAt(i).getAsString();
				extraObjectPairs.put(key, value);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}

		return extraObjectPairs;
	}

	private void setAttributionHandler() {
		// The handler holds this context only weakly, so registering it does not keep the context
		// alive.
		AttributionHandler callback = new AttributionHandler(this);

		Log.d(TAG, "setting attribution Handler");

		Feature.setAttributionHandler(callback);
	}

	/**
	 * Returns a boxed Boolean, which is unboxed where ffiConfigure tests it. Any exception during
	 * detection results in false.
	 */
	public Boolean isKindleDevice() {
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;

			// Detect by user agent first, then by Amazon-built hardware.
			String agent = System.getProperty("http.agent");

			// The user agent is checked case-insensitively, so an agent containing "Silk" matches.
			if (agent != null && (agent.toLowerCase().contains("kff") || agent.toLowerCase().contains("kindle") || agent.toLowerCase().contains("silk")))
				return true;

			// Both conditions must hold: manufacturer "Amazon" with model "KFFOWI" matches through
			// "kff", while an Amazon model lacking "kindle" or "kff" does not.
			if (manufacturer != null && manufacturer.toLowerCase().contains("amazon") && model != null && ( model.toLowerCase().contains("kindle") || model.toLowerCase().contains("kff")))
				return true;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}

		return false;
	}

	/*-------------------------------------------------------*/
	/* [Handler] Attribution */
	/*-------------------------------------------------------*/
	/**
	 * Handler to update on Attribution.
	 */
	private static final class AttributionHandler extends Handler {
		// Set up our reference to the containing object so we can use its context.
		private final WeakReference<KochavaExtensionContext> context;

		/**
		 * Construction only records the weak reference; the handler is used once
		 * Feature.setAttributionHandler receives it.
		 */
		AttributionHandler(KochavaExtensionContext context) {
			this.context = new WeakReference<KochavaExtensionContext>(context);

			Log.d(TAG, "AttributionHandler created");
		}

		/**
		 * Handle Message
		 */
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "OnAttributionHandler callback - msg"+ msg);

			// Null once the extension context has been garbage-collected, and then the data is
			// dropped.
			KochavaExtensionContext ctx = context.get();

			try {
				if (ctx != null) {
					// Bundle.getString returns null if the message lacks attribution_data, and
					// that null is dispatched as-is.
					String data = msg.getData().getString("attribution_data");

					Log.d(TAG, "trying to fire Attribution callback: "+ data);

					// Delivered asynchronously to ActionScript, with CAPS_ATTRIBUTION_EVENT_TYPE
					// as the status code and the attribution text as the level.
					ctx.dispatchStatusEventAsync(CAPS_ATTRIBUTION_EVENT_TYPE, data);

					Log.d(TAG, "fired Attribution callback");

				} else {
					Log.d(TAG, "Extension Context reference has leaked.");
				}
			} catch (Exception ex) {
				Log.d(TAG, "Error in attribution callback send: "+ ex.toString());
			}
		}
	}

}
