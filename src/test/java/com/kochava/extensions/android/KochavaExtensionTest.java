/*
 * Drives a context made by KochavaExtension under Robolectric, calling its functions by key much
 * as ActionScript would. Each test then checks what reached the tracker, read back from the
 * messages logged under the tag KochavaTracker, or the status events collected by the listener set
 * in start. Most tests first call ffiConfigure, since that call creates the tracker that the other
 * functions forward to.
 */
package com.kochava.extensions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.kochava.android.tracker.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KochavaExtensionTest {

	/**
	 * Rebuilt before each test, so no test sees a context another test configured.
	 */
	private FREContext context;
	/**
	 * Holds each status event as "code level", in the order dispatchStatusEventAsync was called.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void start() {
		context = new KochavaExtension().createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// Records events instead of raising them as ActionScript StatusEvents, so a test can
		// assert on the exact list.
		context.setStatusEventListener((code, level) -> events.add(code + " " + level));
	}

	/**
	 * Wraps every argument as a String FREObject, so functions that need a Boolean or an int must
	 * be called directly, as ffiSetAppLimitAdTracking is below.
	 */
	private String call(String key, String... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		// String.valueOf turns a null result into "null" and otherwise gives the FREObject's
		// value; a key the map lacks gives null from get and fails here with a
		// NullPointerException.
		return String.valueOf(context.getFunctions().get(key).call(context, objects));
	}

	/** What reached the tracker, as its stand-in logs it. */
	private static String tracker() {
		StringBuilder log = new StringBuilder();
		// Joins the messages one per line, so a test can check a setting with contains or the
		// order of calls with endsWith.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KochavaTracker")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	@Test
	public void configureHandsTheTrackerTheMappedSettings() throws Exception {
		// The single quotes and unquoted keys rely on org.json's lenient parsing; identityLink is
		// itself a string of JSON that the context must parse into a map.
		assertEquals("true", call("ffiConfigure", "{androidAppGUIDString: 'koapp', retrieveAttribution: true,"
				+ " logLevelEnum: 'TRACE', limitAdTracking: true, identityLink: \"{'User': 'u42'}\", custom: 'c'}"));
		String settings = tracker();

		// The expected mapping is: app GUID to kochava_app_id, retrieveAttribution to
		// request_attribution, TRACE to both debug flags, identityLink to a map, and custom passed
		// through; override_automatic_sessions=true is expected although the settings never ask
		// for it.
		for (String setting : new String[] {"kochava_app_id=koapp", "request_attribution=true", "debug=true",
				"internal_debug=true", "app_limit_tracking=true", "identity_link={User=u42}", "custom=c",
				"override_automatic_sessions=true"}) {
			assertTrue(setting, settings.contains(setting));
		}
		// The settings' own key names must not be forwarded alongside the mapped ones.
		assertFalse(settings.contains("GUIDString"));
		assertFalse(settings.contains("logLevelEnum"));
	}

	@Test
	public void attributionReachesTheAppAsAStatusEvent() throws Exception {
		call("ffiConfigure", "{androidAppGUIDString: 'koapp', retrieveAttribution: true}");
		// Running the main looper delivers the message the tracker posted to its attribution
		// handler; without it, no event would have been dispatched yet.
		shadowOf(Looper.getMainLooper()).idle();
		String attribution = call("ffiGetAttribution");

		assertTrue(attribution.contains("koapp"));
		// Exactly one event is expected, with the attribution data itself as its level.
		assertEquals(Collections.singletonList("ATTRIBUTION_EVENT_TYPE " + attribution), events);
	}

	@Test
	public void getDeviceIdGivesTheTrackersId() throws Exception {
		// An empty object is enough to create the tracker, which gives the device its id.
		call("ffiConfigure", "{}");

		assertNotEquals("null", call("ffiGetDeviceId"));
		// Called twice to show the id stays the same between calls.
		assertEquals(Feature.getKochavaDeviceId(), call("ffiGetDeviceId"));
	}

	@Test
	public void eventsReachTheTracker() throws Exception {
		call("ffiConfigure", "{}");
		call("ffiSendEventWithInfoString", "Level", "3");
		call("ffiSendEventWithInfoDictionary", "Score", "{\"points\":7}");
		call("ffiSendEventGooglePlayReceipt", "Purchase", "{\"sku\":\"gem\"}", "receipt", "signature");
		String tracker = tracker();

		assertTrue(tracker.contains("event: Level 3"));
		assertTrue(tracker.contains("event: Score {\"points\":7}"));
		assertTrue(tracker.contains("event with receipt: Purchase {\"sku\":\"gem\"}"));
		assertTrue(tracker.contains("purchaseData=receipt"));
		assertTrue(tracker.contains("dataSignature=signature"));
	}

	@Test
	public void identityLinkDeepLinkAndLimitFlagReachTheTracker() throws Exception {
		call("ffiConfigure", "{}");
		call("ffiSendIdentityLink", "{\"User\":\"u42\"}");
		call("ffiSendDeepLink", "app://open");
		// Called directly because the flag must arrive as a Boolean, which call cannot build.
		context.getFunctions().get("ffiSetAppLimitAdTracking").call(context, new FREObject[] {FREObject.newObject(true)});
		String tracker = tracker();

		assertTrue(tracker.contains("identity link: {User=u42}"));
		assertTrue(tracker.contains("deep link: app://open"));
		assertTrue(tracker.contains("app limit tracking: true"));
	}

	@Test
	public void activationStartsAndEndsSessionsOnceConfigured() throws Exception {
		// Before ffiConfigure there is no tracker, so both calls return null and nothing is
		// logged.
		assertEquals("null", call("ffiOnActivated"));
		assertEquals("null", call("ffiOnDeactivated"));
		assertEquals("", tracker());

		call("ffiConfigure", "{}");
		call("ffiOnActivated");
		call("ffiOnDeactivated");

		// endsWith checks order as well: the start must come before the end, after the settings
		// line.
		assertTrue(tracker().endsWith("session start\nsession end\n"));
	}

	@Test
	public void isAndroidAndIsKochavaAvailable() throws Exception {
		assertEquals("true", call("ffiIsAndroid"));
		assertEquals("true", call("ffiIsKochavaAvailable"));
	}

	@Test
	public void badOrMissingSettingsAreRefused() throws Exception {
		// Text that does not parse gives false, while a missing argument gives null; neither
		// creates a tracker.
		assertEquals("false", call("ffiConfigure", "not json"));
		assertEquals("null", call("ffiConfigure"));
		assertEquals("", tracker());
	}

	@Test
	public void kindleGuidReplacesTheAndroidOneOnKindles() throws Exception {
		// Makes the device report itself as an Amazon Kindle Fire.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("Kindle Fire");

		call("ffiConfigure", "{androidAppGUIDString: 'koapp', kindleAppGUIDString: 'kokindle'}");
		assertTrue(tracker().contains("kochava_app_id=kokindle"));

		// Clears the first run's log, so the next assertion sees only the second configuration.
		ShadowLog.clear();
		// An empty Kindle GUID counts as absent, so the Android GUID is used instead.
		call("ffiConfigure", "{androidAppGUIDString: 'koapp', kindleAppGUIDString: ''}");
		assertTrue(tracker().contains("kochava_app_id=koapp"));
	}

	@Test
	public void logLevelNoneTurnsDebugOff() throws Exception {
		// NONE turns debug off, where TRACE turned both debug flags on.
		call("ffiConfigure", "{logLevelEnum: 'NONE'}");

		assertTrue(tracker().contains("debug=false"));
	}
}
