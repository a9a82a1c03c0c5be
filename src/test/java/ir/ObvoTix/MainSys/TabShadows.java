package ir.ObvoTix.MainSys;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the host (registered in robolectric.properties), not of the app: Robolectric's own
 * shadows of TabActivity and TabHost fake the tabs (no TabWidget), and its ActivityThread cannot
 * start the activities of tabs. The empty shadows below let the real TabActivity, TabHost and
 * TabSpec run; LocalActivityManager starts a tab's activity through Robolectric and moves it with
 * its host (created and started at once, resumed while the host is), with the host as its parent:
 * a tab that finishes finishes its host, as on a phone.
 */
public class TabShadows {

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends TabChild {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Every activity: one that has a parent finishes through it (the shadows of activities derive from this one). */
	@Implements(Activity.class)
	public static class TabChild extends ShadowActivity {
		@RealObject
		Activity child;

		@Implementation
		protected void finish() {
			if (getParent() != null)
				getParent().finishFromChild(child);
			else
				super.finish();
		}
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		@RealObject
		LocalActivityManager manager;
		final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		ActivityController<? extends Activity> current;
		boolean resumed, stopped;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> c = started.get(id);
			if (c == null || !c.getIntent().filterEquals(intent)) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				c = Robolectric.buildActivity(type, intent);
				((ShadowActivity) Shadow.extract(c.get())).setParent((Activity) ReflectionHelpers.getField(manager, "mParent"));
				c.create().start().postCreate(null);
				started.put(id, c);
			}
			if (resumed && current != c) {
				if (current != null)
					current.pause();
				c.resume();
			}
			current = c;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null && stopped)
				current.restart();
			if (current != null)
				current.resume();
			resumed = true;
			stopped = false;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null && resumed)
				current.pause();
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			if (current != null)
				current.stop();
			stopped = true;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> c : started.values())
				c.destroy();
			started.clear();
			current = null;
		}
	}
}
