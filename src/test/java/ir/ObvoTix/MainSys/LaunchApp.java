/*
 * Drives the app from the command line under Robolectric with native graphics. It starts the
 * launcher activity, or the class named by -Dactivity, then runs the steps in -Dsteps one at a
 * time. The screens deque follows activities as they start and finish. Settle handles pending
 * starts and finishes until a round changes nothing. Shown and Show print the texts on the screen,
 * any dialog, and any new toasts and notifications, and Draw saves a PNG of each. Act finds views
 * by their text through Find, Pick and Under, then taps, holds, types, presses back or chooses a
 * menu item.
 */
package ir.ObvoTix.MainSys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as a person would (README: mvn -q test -Dtest=LaunchApp). The backend stand-in
 * runs on a free loopback port and the Server setting points at it. The launcher (or
 * -Dactivity=Class) starts; each screen it opens is followed, shown as text and drawn to
 * target/screenshots/<Activity>.png. -Dsteps="tap:text;row:n;type:id=text;back;wait" acts on the
 * front screen, step by step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {

	/**
	 * The front of the deque is the visible screen. toasts and notices count how many were already
	 * printed. printed records whether a screen was shown during the current step.
	 */
	Application app;
	Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	int toasts, notices;
	boolean printed;

	@Test
	public void launch() throws Exception {
		// Turns off close-guard reporting, so resources the app leaves open do not flood the
		// output.
		dalvik.system.CloseGuard.setEnabled(false);
		app = TestApp.fresh();
		TestApp.serve();
		String name = System.getProperty("activity", "");
		// With no -Dactivity, the package's launcher intent is used. Otherwise the class name is
		// taken relative to the app package.
		Intent first = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, app.getPackageName() + "." + name);
		Open(first);
		Settle();
		Show(false);
		// Steps are separated by ';', and empty ones are skipped.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().isEmpty())
				continue;
			System.out.println("\n> " + step.trim());
			printed = false;
			Act(step.trim());
			Settle();
			// Settling may already have printed a new screen; in that case only the dialog, toasts
			// and notifications are printed again.
			Show(!printed);
		}
	}

	/** Follows started screens and services and finished screens until nothing changes. */
	void Settle() throws Exception {
		// Runs at most 50 rounds. Each round idles 300 ms, then starts every pending service, then
		// handles either one started activity or one finished front screen. A round that changes
		// nothing ends the loop.
		for (int round = 0; round < 50; round++) {
			Idle(300);
			Intent next;
			boolean changed = false;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				// Services are created and given one start command, with flags 0 and start id 1.
				Robolectric.buildService(type, next).create().startCommand(0, 1);
				System.out.println("service started: " + type.getSimpleName());
			}
			if ((next = shadowOf(app).getNextStartedActivity()) != null) {
				// An activity in the app's own package is opened; the current front is stopped, or
				// removed if it is finishing. Anything else is only printed: a chooser's inner
				// intent is unwrapped, and a file URI also shows its size on disk.
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					if (!screens.isEmpty())
						Leave(screens.peek().get().isFinishing());
					Open(next);
				} else {
					Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
					Intent shown = inner != null ? inner : next;
					System.out.println("opens outside the app: " + shown.getAction() + " " + shown.getData()
							+ ("file".equals(shown.getScheme()) ? " (" + new File(shown.getData().getPath()).length() + " bytes on disk)" : ""));
				}
				changed = true;
			} else if (!screens.isEmpty() && screens.peek().get().isFinishing()) {
				Leave(true);
				if (!screens.isEmpty()) {
					screens.peek().restart().resume();
					Idle(100);
					if (!screens.peek().get().isFinishing())
						Shown();
				}
				changed = true;
			}
			if (!changed)
				return;
		}
	}

	void Open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The controller is pushed before Shown, which reads the front of the deque. A screen that
		// finishes during setup, such as a redirect, is not printed.
		screens.push(Robolectric.buildActivity(type, intent).setup());
		Idle(100);
		if (!screens.peek().get().isFinishing())
			Shown();
	}

	/** The front screen goes under the next one, or away when it finished. */
	void Leave(boolean finished) {
		ActivityController<? extends Activity> top = screens.peek();
		if (finished) {
			screens.pop();
			top.pause().stop().destroy();
		} else
			top.pause().stop();
	}

	void Act(String step) throws Exception {
		Activity front = screens.peek().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Steps act on the latest dialog while it is showing, otherwise on the front activity's
		// window.
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
		if (step.startsWith("tap:") || step.startsWith("hold:")) {
			boolean hold = step.startsWith("hold:");
			String text = step.substring(step.indexOf(':') + 1);
			// An exact text match is tried first, and containment only if nothing matches exactly.
			View v = Pick(Find(root, text, true, new ArrayList<View>()));
			if (v == null)
				v = Pick(Find(root, text, false, new ArrayList<View>()));
			if (v == null)
				throw new AssertionError("nothing shows " + text);
			// Climbs to the nearest ancestor whose parent is a list. Rows are clicked through the
			// list, because the item listener lives on the list and not on the row.
			View row = v;
			while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
				row = (View) row.getParent();
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int p = list.getPositionForView(row);
				if (!hold)
					list.performItemClick(row, p, list.getItemIdAtPosition(p));
				else if (list.getOnItemLongClickListener() != null)
					list.getOnItemLongClickListener().onItemLongClick(list, row, p, list.getItemIdAtPosition(p));
			} else {
				// Outside lists, the finger moves up through Under until it reaches a view that
				// takes the tap or hold, stopping at the top of the tree.
				while (!(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof ViewGroup)
					v = Under(v);
				if (hold)
					v.performLongClick();
				else
					v.performClick();
			}
		} else if (step.startsWith("row:")) {
			AdapterView<?> list = List(root);
			int p = Integer.parseInt(step.substring(4));
			// n is an absolute adapter position, while getChildAt counts from the first visible
			// row, so the difference picks the row view.
			list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
		} else if (step.startsWith("type:")) {
			// Splits at the first '=' only, so the typed text may itself contain '='.
			String[] idText = step.substring(5).split("=", 2);
			((TextView) root.findViewById(app.getResources().getIdentifier(idText[0], "id", app.getPackageName())))
					.setText(idText[1]);
		} else if (step.equals("back")) {
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
			else {
				// A back press is a key-down followed by a key-up.
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if (step.startsWith("menu:")) {
			// The menu key, then a tap on the item: the activity builds the menu (its fragments add
			// theirs) and is handed the item chosen.
			String title = step.substring(5);
			Menu menu = new RoboMenu(front);
			// Builds and prepares the options panel as a menu key would. Every title is printed,
			// and the first item whose title matches, as given or after Tashih, is chosen.
			front.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			front.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			MenuItem chosen = null;
			for (int i = 0; i < menu.size(); i++) {
				String shown = menu.getItem(i).getTitle().toString();
				System.out.println("menu: " + shown);
				if (chosen == null && (shown.equals(title) || shown.equals(TextFixer.Tashih(title))))
					chosen = menu.getItem(i);
			}
			if (chosen == null)
				throw new AssertionError("the menu shows no " + title);
			front.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, chosen);
		} else if (step.equals("wait"))
			Idle(3000);
		else
			throw new AssertionError("unknown step " + step);
	}

	/** The first list shown. */
	AdapterView<?> List(View v) {
		// Depth-first search that skips invisible subtrees; returns null when no visible list
		// exists.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof AdapterView)
			return (AdapterView<?>) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = List(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** The visible views showing text (whole, when exact; else as a part), in order. */
	List<View> Find(View v, String text, boolean exact, List<View> found) {
		// Depth-first, parent before children, so the matches come in tree order. Invisible
		// subtrees are skipped.
		if (v.getVisibility() != View.VISIBLE)
			return found;
		if (v instanceof TextView) {
			String shown = ((TextView) v).getText().toString();
			if (exact ? shown.equals(text) || shown.equals(TextFixer.Tashih(text))
					: shown.contains(text) || shown.contains(TextFixer.Tashih(text)))
				found.add(v);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Find(((ViewGroup) v).getChildAt(i), text, exact, found);
		return found;
	}

	/** Where a finger on v goes when v takes no tap: a control that v lies over (a word on a picture), else v's parent. */
	View Under(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
		// Takes the centre of v. Earlier siblings, which are drawn beneath v, are checked from the
		// nearest down, and the first visible clickable one containing the centre is returned.
		int x = (v.getLeft() + v.getRight()) / 2, y = (v.getTop() + v.getBottom()) / 2;
		for (int i = parent.indexOfChild(v) - 1; i >= 0; i--) {
			View c = parent.getChildAt(i);
			if (c.getVisibility() == View.VISIBLE && c.isClickable() && c.getLeft() <= x && x < c.getRight() && c.getTop() <= y && y < c.getBottom())
				return c;
		}
		return parent;
	}

	/** Of the views found, the first that acts on a tap (itself, a view holding it, or its list row), else the first. */
	View Pick(List<View> found) {
		// Returns the matched view itself and not the control that takes the tap, since Act climbs
		// again from it.
		for (View v : found)
			for (View p = v; p != null; p = p.getParent() instanceof ViewGroup ? Under(p) : null)
				if (p.isClickable() || p.getParent() instanceof AdapterView)
					return v;
		return found.isEmpty() ? null : found.get(0);
	}

	void Shown() throws Exception {
		// Marks that this step has already printed a screen, for the Show call after it.
		printed = true;
		Activity front = screens.peek().get();
		String name = front.getClass().getSimpleName();
		System.out.println("\n== " + name);
		Texts(front.getWindow().getDecorView(), "");
		Draw(front.getWindow().getDecorView(), name);
	}

	/** The front screen, a dialog over it, and the toasts and notifications since the last look. */
	void Show(boolean screen) throws Exception {
		if (screen && !screens.isEmpty())
			Shown();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			Texts(dialog.getWindow().getDecorView(), "");
			Draw(dialog.getWindow().getDecorView(), screens.peek().get().getClass().getSimpleName() + "-dialog");
		}
		// Prints only the toasts shown since the last call, then moves the counter to the end.
		for (Toast t : shadowOf(app).getShownToasts().subList(toasts, shadowOf(app).getShownToasts().size()))
			System.out.println("toast: " + shadowOf(t).getTextOfLatestToast());
		toasts = shadowOf(app).getShownToasts().size();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Math.min keeps the start inside the list if notifications were cancelled since the last
		// look.
		for (Notification n : all.subList(Math.min(notices, all.size()), all.size()))
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		notices = all.size();
	}

	void Texts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint in parentheses; line breaks print as " / " so each
			// view stays on one line.
			String s = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() != null ? "(" + t.getHint() + ")" : "";
			if (!s.isEmpty())
				System.out.println(indent + s.replace("\n", " / "));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Texts(((ViewGroup) v).getChildAt(i), indent);
	}

	void Draw(View root, String name) throws Exception {
		// A view that was never laid out has width 0 and cannot back a bitmap, so nothing is
		// drawn.
		if (root.getWidth() == 0)
			return;
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target/screenshots/" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(screenshot " + f + ")");
	}

	/**
	 * Each pass advances the main looper's clock by 20 ms and also sleeps 20 ms of real time, so
	 * background threads can deliver results. The final idle runs whatever has become due.
	 */
	void Idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
