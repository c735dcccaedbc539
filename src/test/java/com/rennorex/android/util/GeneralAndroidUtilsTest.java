/*
 * Tests the functions of a GeneralAndroidUtils context under Robolectric. Each test calls a
 * function by key and compares the string form of its result with what the Android APIs, or
 * Robolectric's shadows of them, report for the same activity. The activity shows two EditTexts,
 * "name" and "password", so that requestStageTextFocus has text views to search. The final test
 * pins the answers for missing, wrongly typed and unknown arguments.
 */
package com.rennorex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GeneralAndroidUtilsTest {

	private Activity activity;
	private FREContext context;
	private EditText name;
	private EditText password;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		name = new EditText(activity);
		name.setText("name");
		password = new EditText(activity);
		password.setText("password");
		// Both fields sit in one layout, in this order, so the first TextView found is name.
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(name);
		layout.addView(password);
		activity.setContentView(layout);

		context = new GeneralAndroidUtils().createContext("");
		context.setActivity(activity);
	}

	/**
	 * Takes ready-made FREObjects, so a test can pass a wrongly typed argument on purpose; a null
	 * result reads "null".
	 */
	private String call(String key, FREObject... args) {
		return String.valueOf(context.getFunctions().get(key).call(context, args));
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Test
	public void checkAppPresenceFindsAnInstalledPackage() throws Exception {
		// The app's own package is always installed, so it serves as a known present app.
		assertEquals("true", call("checkAppPresence", FREObject.newObject(activity.getPackageName())));
	}

	@Test
	public void getVersionGivesTheManifestVersion() {
		// Expects versionName 1.2 and versionCode 3 in the app's manifest, formatted as
		// "Name:<name> Code:<code>".
		assertEquals("Name:1.2 Code:3", call("getVersion"));
	}

	@Test
	public void getDeviceDetailsGivesBuildAndDisplay() throws Exception {
		ShadowBuild.setModel("Pixel 9");
		JSONObject details = new JSONObject(call("getDeviceDetails"));
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		assertEquals("Pixel 9", details.getString("MODEL"));
		// Expects the tests to run at SDK level 35.
		assertEquals(35, details.getInt("SDK_INT"));
		// X_DPI is read back as a double, so a tolerance of 0.01 is allowed against the float from
		// DisplayMetrics.
		assertEquals(metrics.xdpi, details.getDouble("X_DPI"), 0.01);
	}

	@Test
	public void getCurrentKeyboardDetailsDescribesTheDefaultInputMethod() throws Exception {
		// With no default input method set, the function returns an empty JSON object, not null.
		assertEquals("{}", call("getCurrentKeyboardDetails"));

		// The arguments are the package name, the service class, the label and the settings
		// activity.
		InputMethodInfo keyboard = new InputMethodInfo("com.example.keys",
				"com.example.keys.KeyboardService", "Keys", "com.example.keys.Settings");
		shadowOf(inputMethodManager()).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
		// The keyboard must be both enabled and set as the default for the function to describe
		// it.
		Settings.Secure.putString(activity.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
		JSONObject details = new JSONObject(call("getCurrentKeyboardDetails"));

		assertEquals(keyboard.getId(), details.getString("INPUT_ID"));
		assertEquals("com.example.keys", details.getString("PACKAGE_NAME"));
		assertEquals("com.example.keys.Settings", details.getString("SETTINGS_ACTIVITY"));
		// flattenToShortString drops the package from a class name that starts with it, giving
		// "com.example.keys/.KeyboardService".
		assertEquals("com.example.keys/.KeyboardService", details.getString("COMPONENT_SHORT_STRING"));
	}

	@Test
	public void getResourceIdAndGetIconIdGiveTheAppsIcon() throws Exception {
		// getIdentifier gives 0 when there is no such resource, hence the check that the app has
		// an icon at all.
		int icon = activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName());

		assertNotEquals(0, icon);
		// Takes "type.name" in the form the context's getResourceId parses, so "drawable.icon"
		// looks up name icon of type drawable.
		assertEquals(String.valueOf(icon), call("getResourceId", FREObject.newObject("drawable.icon")));
		assertEquals(String.valueOf(icon), call("getIconId"));
	}

	@Test
	public void getYearClassGivesAYear() {
		// Only a lower bound is checked, since the year depends on the device class the emulated
		// hardware falls into.
		assertTrue(Integer.parseInt(call("getYearClass")) >= 2008);
	}

	@Test
	public void setSoftInputModeSetsTheWindowsMode() throws Exception {
		int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

		assertEquals("true", call("setSoftInputMode", FREObject.newObject(mode)));
		assertEquals(mode, activity.getWindow().getAttributes().softInputMode);
	}

	@Test
	public void forceFullScreenModeSetsTheFlag() {
		assertEquals("true", call("forceFullScreenMode"));
		// Tests one bit of the flags mask, so other flags that the window has set do not matter.
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void forceShowKeyboardShowsIt() throws Exception {
		assertEquals("true", call("forceShowKeyboard", FREObject.newObject(true)));
		assertTrue(shadowOf(inputMethodManager()).isSoftInputVisible());
	}

	@Test
	public void forceHideKeyboardHidesIt() {
		// The keyboard is shown first, so that hiding it makes a visible change.
		inputMethodManager().showSoftInput(name, 0);

		assertEquals("true", call("forceHideKeyboard"));
		assertFalse(shadowOf(inputMethodManager()).isSoftInputVisible());
	}

	@Test
	public void getKeyboardRectGivesTheAreaBelowTheVisibleFrame() throws Exception {
		View decor = activity.getWindow().getDecorView();
		Rect visible = new Rect();
		decor.getWindowVisibleDisplayFrame(visible);
		JSONObject rect = new JSONObject(call("getKeyboardRect"));

		assertEquals(visible.left, rect.getInt("x"));
		assertEquals(visible.bottom, rect.getInt("y"));
		assertEquals(visible.width(), rect.getInt("width"));
		// The keyboard is taken to fill the decor view below the visible frame: with a decor 800
		// high and a visible frame ending at 760, y is 760 and height is 40.
		assertEquals(decor.getHeight() - visible.bottom, rect.getInt("height"));
	}

	@Test
	public void requestStageTextFocusFocusesTheTextViewShowingTheText() throws Exception {
		// The password field matches by its text, not by its position in the layout.
		assertEquals("true", call("requestStageTextFocus", FREObject.newObject("password")));
		assertTrue(password.hasFocus());

		// an unreadable text focuses the first TextView
		assertEquals("true", call("requestStageTextFocus", FREObject.newObject(7)));
		assertTrue(name.hasFocus());

		// With no TextView showing the text, the answer is false and focus is left where it was.
		assertEquals("false", call("requestStageTextFocus", FREObject.newObject("nothing shows this")));
	}

	@Test
	public void wrongArgumentsAndUnknownNamesGiveTheDefaultAnswer() throws Exception {
		// With no argument at all, each function gives its default: false, 0 and false.
		assertEquals("false", call("checkAppPresence"));
		assertEquals("0", call("getResourceId"));
		assertEquals("false", call("forceShowKeyboard"));

		// An int where a String is expected gives null from checkAppPresence but 0 from
		// getResourceId.
		assertEquals("null", call("checkAppPresence", FREObject.newObject(1)));
		assertEquals("0", call("getResourceId", FREObject.newObject(1)));

		assertEquals("false", call("checkAppPresence", FREObject.newObject("com.example.absent")));
		assertEquals("0", call("getResourceId", FREObject.newObject("drawable.absent")));
		// A name without a type part finds nothing, so it gives 0 as an absent resource does.
		assertEquals("0", call("getResourceId", FREObject.newObject("icon")));
	}
}
