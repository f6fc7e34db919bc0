package net.selsalio.PositiveThink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import appcstub.AppCServer;

/**
 * Starts the app as Android would and prints what is on screen (README). Not a test.
 *   -Dstart=NAME    the manifest's activity of that name (default: the launcher)
 *   -Dsteps=A;B     after the start, one at a time: "back", "click:TEXT" (the view showing TEXT, or
 *                   the list row that holds it), or a command for the game screen's showDialog("command", …)
 * An activity of this app that the start or a step opens is shown in turn, and the next steps act on it.
 * The SDK server's stand-in answers on the manifest's appc_server_url, from stubs/appc-ads.tsv.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int port = Uri.parse(AppRun.metaData(app).getString("appc_server_url")).getPort();
		String ads = new String(Files.readAllBytes(Paths.get("stubs/appc-ads.tsv")), StandardCharsets.UTF_8);
		AppCServer server = new AppCServer(ads, port);
		try {
			Deque<ActivityController<Activity>> shown = new ArrayDeque<ActivityController<Activity>>();
			shown.push(start(app, System.getProperty("start", "")));
			print("started " + shown.peek().get().getClass().getSimpleName(), shown.peek().get());
			follow(app, shown);
			String steps = System.getProperty("steps", "");
			// Splitting an empty string would give one empty step, which would go to showDialog as
			// a command.
			for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
				Activity activity = shown.peek().get();
				if (step.equals("back")) {
					activity.onBackPressed();
				} else if (step.startsWith("click:")) {
					Dialog dialog = dialogOf(activity);
					// A showing dialog of this activity covers it, so the dialog's views are
					// searched instead of the activity's.
					View tapped = AppRun.find((dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView(), TextView.class, step.substring(6));
					if (tapped == null) {
						throw new IllegalArgumentException("nothing on screen shows " + step.substring(6));
					}
					// a tap goes to the text's first clickable holder, or to the list row that holds it, as on a device
					while (!tapped.isClickable() && !(tapped.getParent() instanceof AdapterView) && tapped.getParent() instanceof View) {
						tapped = (View) tapped.getParent();
					}
					// A row that is not clickable goes through the list, so its
					// OnItemClickListener gets the row's position and id.
					if (!tapped.isClickable() && tapped.getParent() instanceof AdapterView) {
						AdapterView<?> list = (AdapterView<?>) tapped.getParent();
						int position = list.getPositionForView(tapped);
						list.performItemClick(tapped, position, list.getItemIdAtPosition(position));
					} else {
						tapped.performClick();
					}
				} else {
					((Cocos2dxActivity) activity).showDialog("command", step);
				}
				// The activity that got the step is printed even if it is now finishing; follow
				// then moves on.
				print(step, activity);
				follow(app, shown);
			}
		} finally {
			server.stop();
		}
	}

	private static ActivityController<Activity> start(Context app, String name) throws Exception {
		if (name.isEmpty()) {
			return AppRun.open(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		}
		// Matches the end of the class name, so Main finds x.y.Main; the first match wins.
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (info.name.endsWith("." + name)) {
				return AppRun.open(app, new Intent().setClassName(app, info.name));
			}
		}
		throw new IllegalArgumentException("no activity " + name + " in the manifest");
	}

	/**
	 * As Android would: opens each activity of this app that was started, from its intent, on top of
	 * the one shown (which stops, or goes when it is finishing), and goes back to the one below when
	 * the shown one finishes. Intents that leave the app are printed.
	 */
	private static void follow(Context app, Deque<ActivityController<Activity>> shown) throws Exception {
		// Takes every intent started so far, in order, each once.
		for (Intent next = shadowOf((Application) app).getNextStartedActivity(); next != null; next = shadowOf((Application) app).getNextStartedActivity()) {
			ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
			// An intent with no target, or one in another package, is only printed.
			if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
				System.out.println("== started " + next);
				continue;
			}
			// Order as on Android: the shown one pauses, the new one opens, then the old one
			// stops; a finishing one is also destroyed and dropped.
			ActivityController<Activity> below = shown.peek().pause();
			shown.push(AppRun.<Activity>open(app, next));
			if (below.get().isFinishing()) {
				shown.remove(below.stop().destroy());
			} else {
				below.stop();
			}
			print("opened " + shown.peek().get().getClass().getSimpleName(), shown.peek().get());
		}
		// The first activity is never popped, so a finishing last one stays shown.
		if (shown.size() > 1 && shown.peek().get().isFinishing()) {
			shown.pop().pause().stop().destroy();
			shown.peek().restart().resume();
			print("back on " + shown.peek().get().getClass().getSimpleName(), shown.peek().get());
			// The resumed one may in turn have started or finished activities.
			follow(app, shown);
		}
	}

	/** The dialog that the activity shows, if any. */
	private static Dialog dialogOf(Activity activity) {
		// Only the newest dialog is looked at; an older one still showing is not found.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		Context owner = dialog.getContext();
		// Unwraps wrappers until the activity; a dialog of another activity or of the application
		// gives null.
		while (owner instanceof ContextWrapper && owner != activity) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		return owner == activity ? dialog : null;
	}

	/** Lets the app and its background work run for a second, then prints the screen. */
	private static void print(String title, Activity activity) throws InterruptedException {
		// 100 rounds of idle and a 10 ms sleep, about one second, so tasks that background threads
		// post meanwhile run too.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("== " + title + AppRun.screen(activity.getWindow().getDecorView()));
		Dialog dialog = dialogOf(activity);
		if (dialog != null) {
			System.out.println("== dialog" + AppRun.screen(dialog.getWindow().getDecorView()));
		}
		if (activity.isFinishing()) {
			System.out.println("== finishing");
		}
		if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
			System.out.println("== process killed");
		}
	}
}
