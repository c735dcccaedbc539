// The start: plays the AIR runtime and the app, under Robolectric, the Android host here.
// Run by name (mvn -q test -Dtest=AirHost -Dcalls=example/calls.txt); it reads the calls file, one
// step a line, fields separated by tabs:
//   stagetext<TAB>text     shows that text in the Activity's EditText, as AIR's StageText would
//   load<TAB>class         creates that FREExtension as the runtime does and takes its context
//   function<TAB>arg...    calls that function of the last context loaded; true or false passes a
//                          Boolean, a whole number an int, anything else a String
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AirHost {

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, such as the tracker's lines, to the console along with
		// the results.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText stageText = new EditText(activity);
		activity.setContentView(stageText);

		List<FREExtension> extensions = new ArrayList<FREExtension>();
		List<FREContext> contexts = new ArrayList<FREContext>();
		List<String> events = new ArrayList<String>();
		FREContext context = null;

		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// Trailing empty fields are dropped, so "f<TAB>" passes no arguments. An empty line is
			// skipped.
			String[] fields = line.split("\t");
			if (line.isEmpty()) {
				continue;
			} else if (fields[0].equals("stagetext")) {
				stageText.setText(fields[1]);
			} else if (fields[0].equals("load")) {
				// The class needs a public no-argument constructor. An unknown class name throws
				// and ends the run.
				FREExtension extension = (FREExtension) Class.forName(fields[1]).getDeclaredConstructor().newInstance();
				extension.initialize();
				context = extension.createContext("");
				context.setActivity(activity);
				context.setStatusEventListener((code, level) -> events.add("event " + code + " " + level));
				extensions.add(extension);
				contexts.add(context);
			} else {
				// A function line that comes before any load finds context null and throws.
				FREFunction function = context.getFunctions().get(fields[0]);
				if (function == null) {
					System.out.println(fields[0] + ": the context has no such function");
					continue;
				}
				FREObject[] args = new FREObject[fields.length - 1];
				for (int i = 1; i < fields.length; i++) {
					args[i - 1] = argument(fields[i]);
				}
				FREObject result = function.call(context, args);
				// Runs what the call posted to the main thread, so the events it raises are
				// printed with this call.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println(fields[0] + " -> " + result);
				events.forEach(System.out::println);
				events.clear();
			}
		}

		// Contexts are disposed before their extensions.
		contexts.forEach(FREContext::dispose);
		extensions.forEach(FREExtension::dispose);
	}

	private static FREObject argument(String field) throws FREWrongThreadException {
		// The match is exact, so "True" passes a String.
		if (field.equals("true") || field.equals("false")) {
			return FREObject.newObject(Boolean.parseBoolean(field));
		}
		// Only plain decimals become ints: "3.5" stays a String, and a number beyond int range
		// makes parseInt throw.
		if (field.matches("-?\\d+")) {
			return FREObject.newObject(Integer.parseInt(field));
		}
		return FREObject.newObject(field);
	}
}
