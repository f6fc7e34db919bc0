package net.selsalio.PositiveThink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import appcstub.AppCServer;

/**
 * Starts the app as Android would and prints what is on screen (README). Not a test.
 *   -Dstart=NAME    the manifest's activity of that name (default: the launcher)
 *   -Dsteps=A;B     after the start, one at a time: "back", "click:TEXT" (the view showing TEXT),
 *                   or a command for the game screen's showDialog("command", …)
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
			Activity activity = start(app, System.getProperty("start", ""));
			print("started " + activity.getClass().getSimpleName(), activity);
			String steps = System.getProperty("steps", "");
			for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
				if (step.equals("back")) {
					activity.onBackPressed();
				} else if (step.startsWith("click:")) {
					Dialog dialog = ShadowDialog.getLatestDialog();
					View window = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
					View tapped = AppRun.find(window, TextView.class, step.substring(6));
					if (tapped == null) {
						throw new IllegalArgumentException("nothing on screen shows " + step.substring(6));
					}
					// a tap goes to the text's first clickable holder, as on a device
					while (!tapped.isClickable() && tapped.getParent() instanceof View) {
						tapped = (View) tapped.getParent();
					}
					tapped.performClick();
				} else {
					((Cocos2dxActivity) activity).showDialog("command", step);
				}
				print(step, activity);
			}
		} finally {
			server.stop();
		}
	}

	private static Activity start(Context app, String name) throws Exception {
		if (name.isEmpty()) {
			return AppRun.launchApp(app);
		}
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (info.name.endsWith("." + name)) {
				return AppRun.launch(app, new Intent().setClassName(app, info.name));
			}
		}
		throw new IllegalArgumentException("no activity " + name + " in the manifest");
	}

	/** Lets the app and its background work run for a second, then prints the screen. */
	private static void print(String title, Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("== " + title + AppRun.screen(activity.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog" + AppRun.screen(dialog.getWindow().getDecorView()));
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		for (; next != null; next = shadowOf(activity).getNextStartedActivity()) {
			System.out.println("== started " + next);
		}
		if (activity.isFinishing()) {
			System.out.println("== finishing");
		}
		if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
			System.out.println("== process killed");
		}
	}
}
