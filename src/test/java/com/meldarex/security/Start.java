/*
 * An interactive driver run as a Robolectric test. It keeps its own stack of activity controllers
 * with their request codes: settle launches screens the app starts and removes finished ones, and
 * print walks the top window and any showing dialog, listing views by name. Commands refer to
 * those printed names or texts, so each command runs against the map built by the last print, in
 * the order command, settle, print. Without the start system property the test returns at once and
 * passes.
 */
package com.meldarex.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: boots the app with the stand-in cloud, opens the launcher screen and prints it, then
 * runs the commands read from standard input (click ID, type ID TEXT, back, quit) until their end.
 * Runs only with -Dstart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudApp.class)
public class Start {
	/**
	 * Parallel lists: entry i of requestCodes is the request code that the controller at index i
	 * was started with, -1 for the launcher. Both lists are always added to and removed from
	 * together.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/**
	 * Keeps insertion order, so a lookup by text in find returns the first printed match.
	 */
	private final Map<String, View> shown = new LinkedHashMap<String, View>();
	/* The rows of lists and grids: their list and position. */
	private final Map<View, Object[]> items = new HashMap<View, Object[]>();
	/**
	 * Number of toasts already reported, so print mentions only a toast shown since its previous
	 * call.
	 */
	private int toasts = 0;

	@Test
	public void run() throws Exception {
		if (System.getProperty("start") == null) {
			return;
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.meldarex.security", BDMain.class.getName());
		// -1 marks a start without a result, so nothing is delivered when this screen closes.
		push(launcher, -1);
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Ends when the app has closed every screen, input runs out, or quit is read.
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			try {
				command(line);
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			settle();
			print();
		}
		System.out.println("(end)");
		System.out.flush();
	}

	private void command(String line) {
		// Splits into at most three parts so the typed text may hold spaces: "type name John
		// Smith" gives name and "John Smith".
		String[] words = line.split(" ", 3);
		if (words[0].equals("back")) {
			Dialog dialog = dialog();
			// Back is sent as a down then an up event, to the showing dialog if there is one,
			// otherwise to the top screen.
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (dialog != null) {
					dialog.dispatchKeyEvent(key);
				} else {
					top().dispatchKeyEvent(key);
				}
			}
		} else if (words[0].equals("click") && words.length > 1) {
			// Drops the six characters of "click " and trims, so everything after it, inner spaces
			// included, is the name or text: "click Sign in" looks up "Sign in".
			View view = find(line.substring(6).trim());
			Object[] item = items.get(view);
			// A printed list or grid row is clicked through its AdapterView, so the item listener
			// gets the row's position and id.
			if (item != null) {
				AdapterView<?> list = (AdapterView<?>) item[0];
				int position = ((Integer) item[1]).intValue();
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else {
				view.performClick();
			}
		} else if (words[0].equals("type") && words.length == 3) {
			((EditText) find(words[1])).setText(words[2]);
		} else {
			System.out.println("! commands: click ID, type ID TEXT, back, quit");
		}
	}

	/** A printed view by its name, or by its text. */
	private View find(String name) {
		// An exact name takes precedence over text, and the text search goes in print order.
		if (shown.containsKey(name)) {
			return shown.get(name);
		}
		for (View view : shown.values()) {
			if (view instanceof TextView && name.equals(String.valueOf(((TextView) view).getText()))) {
				return view;
			}
		}
		throw new IllegalArgumentException("no view " + name);
	}

	private Activity top() {
		// Throws on an empty stack; run and print check for that before calling it.
		return stack.get(stack.size() - 1).get();
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog counts only while it is showing, so a dismissed one is neither printed
		// nor sent keys.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void push(Intent intent, int requestCode) {
		if (!stack.isEmpty()) {
			// The current top is paused and stopped first, as when a new screen covers it.
			stack.get(stack.size() - 1).pause().stop();
		}
		// setup takes the new activity through create, start, resume and visible, so it can be
		// printed at once.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
		stack.add(controller);
		requestCodes.add(requestCode);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Only called with intents whose component names a class of the app, since settle
			// checks the package before pushing.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the screens the app started and closes the finished ones, handing on their results. */
	private void settle() {
		// Each round handles a single started or finished screen; the cap of 50 keeps a screen
		// that keeps starting others from hanging the session.
		for (int round = 0; round < 50 && !stack.isEmpty(); round++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Only the top screen's queue is read. A started intent leaves the queue whether it is
			// pushed or only reported.
			ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
			if (started != null) {
				// Intents with no component or for another package, such as a store link, are
				// printed instead of opened.
				if (started.intent.getComponent() != null && started.intent.getComponent().getPackageName().equals("com.meldarex.security")) {
					push(started.intent, started.requestCode);
				} else {
					System.out.println("(opened outside the app: " + started.intent + ")");
				}
				continue;
			}
			int finished = -1;
			// Searches from the top down and takes the highest finishing screen.
			for (int i = stack.size() - 1; i >= 0 && finished < 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					finished = i;
				}
			}
			if (finished < 0) {
				return;
			}
			ActivityController<? extends Activity> done = stack.remove(finished);
			int requestCode = requestCodes.remove(finished);
			Activity activity = done.get();
			done.pause().stop().destroy();
			// Only when the removed screen was the top does the one below restart, get any result
			// and resume; a finishing screen lower down is just removed.
			if (finished == stack.size() && !stack.isEmpty()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				below.restart();
				// Results are forwarded only to screens started for a result, that is, with a code
				// of 0 or more.
				if (requestCode >= 0) {
					shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
				below.resume();
			}
		}
	}

	private void print() {
		// Names are rebuilt on every print, so commands can use only names from the latest
		// listing.
		shown.clear();
		items.clear();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
		}
		if (stack.isEmpty()) {
			System.out.println("(the app has closed)");
			return;
		}
		System.out.println("== " + top().getClass().getSimpleName());
		collect("", top().getWindow().getDecorView());
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("== dialog");
			// The dialog's views are collected alone so its names win. Names from the screen
			// behind are added back only where they do not clash, so they stay clickable.
			Map<String, View> behind = new LinkedHashMap<String, View>(shown);
			shown.clear();
			collect("", dialog.getWindow().getDecorView());
			for (Map.Entry<String, View> entry : behind.entrySet()) {
				if (!shown.containsKey(entry.getKey())) {
					shown.put(entry.getKey(), entry.getValue());
				}
			}
		}
		System.out.flush();
	}

	private void collect(String prefix, View view) {
		show(prefix + idName(view), view, prefix);
	}

	/** Prints a visible view that has an id of the app, a text or a row position, then its children. */
	private void show(String name, View view, String prefix) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = null;
		if (view instanceof WebView) {
			text = "[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]";
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text = "\"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof CompoundButton) {
			text = (text == null ? "" : text + " ") + (((CompoundButton) view).isChecked() ? "[on]" : "[off]");
		}
		// A view is listed if it shows text or an on/off state, is a list row, or has an id whose
		// top byte is 0x7f, the package byte of the app's own resources. Unlisted containers are
		// still walked for their children.
		if (text != null || items.containsKey(view) || (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f)) {
			// A repeated name gets the current map size as a suffix: a second "title" found when 4
			// entries exist becomes "title#4".
			String key = shown.containsKey(name) ? name + "#" + shown.size() : name;
			shown.put(key, view);
			System.out.println(key + (text == null ? "" : ": " + text));
		}
		// Rows come from the adapter rather than the laid-out children, so every row is listed.
		// Each row is a newly made view mapped to its list and position for click.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View item = list.getAdapter().getView(i, null, list);
				items.put(item, new Object[] { list, Integer.valueOf(i) });
				show(name + "[" + i + "]", item, name + "[" + i + "].");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(prefix, group.getChildAt(i));
			}
		}
	}

	private String idName(View view) {
		// Views without an id are named "-", so their printed name is the prefix followed by "-".
		if (view.getId() == View.NO_ID) {
			return "-";
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			// An id with no resource entry falls back to its number after "#".
			return "#" + view.getId();
		}
	}
}
