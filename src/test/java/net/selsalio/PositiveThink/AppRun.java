package net.selsalio.PositiveThink;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appcstub.AppCServer;

/** Runs the app as Android would, for the tests and the README's start. */
public class AppRun {

	/** The tests' ad data (the stand-in's format: modes, then ResultParser's app tags). */
	public static final String ADS =
			"modes\tapp_id\tapp_name\tapp_description\tapp_price\tapp_rating\tapp_moment\tapp_type\tapp_am_category\tad_apps_id\tmarkee_text\tcontent_url\tcontent_author\tcontent_promo_txt\tredirect_url\n"
			+ "pr,ha,gm,vp,mv,bb\tcom.example.a\tAlpha\tAlpha is a puzzle game with one hundred stages, daily quests and a friendly owl who helps.\t100\t4.56\t2600\tゲーム\tパズル\t201\tAlpha marquee\t\t\t\t\n"
			+ "pr,ha,vp,bb\tcom.example.b\tBeta\tBeta diary\t0\t3.0\t100\t\tLife\t202\tBeta marquee\t\t\t\thttp://promo.example/beta\n"
			+ "sr,gm\tcom.example.c\tGamma\tGamma racer\t0\t5.0\t0\t\t\t203\t\thttp://promo.example/review/203\tReviewer\tFast and fun\t\n";

	/** Starts the activity that the intent resolves to through the manifest, with its controller. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Context context, Intent intent) throws Exception {
		// resolveActivity gives null when the manifest has no match, and the next line then fails.
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The manifest's launcher activity. */
	public static <T extends Activity> T launchApp(Context context) throws Exception {
		// getLaunchIntentForPackage gives null when the manifest declares no launcher.
		return AppRun.<T>open(context, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
	}

	/** For one test: the SDK server's stand-in serving ADS, the app pointed at it. */
	public static class Server extends ExternalResource {
		/**
		 * Public and not final, so a test can replace it. after() then stops the replacement.
		 */
		public AppCServer server;

		@Override
		protected void before() throws Exception {
			server = serve(RuntimeEnvironment.getApplication(), ADS);
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Starts the SDK server's stand-in and points the app's appc_server_url at it. */
	public static AppCServer serve(Context context, String adData) throws Exception {
		// Port 0 lets the server take any free port.
		AppCServer server = new AppCServer(adData, 0);
		// The app reads this meta-data when it makes a request, so a change affects only later
		// requests.
		metaData(context).putString("appc_server_url", server.url());
		return server;
	}

	/** The requests of that mode that the server got so far. */
	public static List<Map<String, String>> got(AppCServer server, String mode) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> request : server.requests()) {
			// The request's "m" parameter names its mode, such as "cpi" or "logoff".
			if (mode.equals(request.get("m"))) {
				found.add(request);
			}
		}
		return found;
	}

	public static Bundle metaData(Context context) throws Exception {
		// Changes to this bundle are what the app sees through its package manager.
		return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
	}

	/** Lets the UI thread run until the condition holds (10 s at the most). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 tries, 10 ms apart, which gives the 10 s limit. Idling first lets results
		// posted to the main thread count.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** What a page's script gets when it calls window.SDK.name(args). */
	public static Object callBridge(WebView view, String name, Object... args) throws Exception {
		// Pages reach the bridge under the name "SDK".
		Object bridge = shadowOf(view).getJavascriptInterface("SDK");
		// The bridge must be its own object, not the activity.
		assertFalse(bridge instanceof Activity);
		for (Method method : bridge.getClass().getMethods()) {
			// a page reaches only the methods marked for it
			if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
				// The first annotated method of that name wins. Arguments that do not fit it throw
				// IllegalArgumentException.
				return method.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The texts that the view and its children show, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An empty indent selects the flat form: only non-empty texts, with no class names.
		collect(view, texts, "");
		return texts;
	}

	/** Every view of that type from root down, in tree order. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root itself counts when it is of that type.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(all(group.getChildAt(i), type));
			}
		}
		return found;
	}

	/** The first view below root that shows this text, or the first of that type when text is null. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		for (T view : all(root, type)) {
			// When text is given, every view of the type is cast to TextView, so the type must be
			// a TextView.
			if (text == null || text.equals(((TextView) view).getText().toString())) {
				return view;
			}
		}
		return null;
	}

	/** What is on screen: one line a shown view, indented by depth, with its text or a WebView's address. */
	public static String screen(View view) {
		List<String> lines = new ArrayList<String>();
		collect(view, lines, "\n");
		return String.join("", lines);
	}

	private static void collect(View view, List<String> out, String indent) {
		// A hidden or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
		if (!indent.isEmpty() && view instanceof WebView) {
			out.add(indent + "WebView " + ((WebView) view).getUrl());
		} else if (!indent.isEmpty()) {
			out.add(indent + view.getClass().getSimpleName() + (text == null ? "" : " \"" + text + "\""));
		} else if (text != null && !text.isEmpty()) {
			out.add(text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level indents by two more spaces; in the flat form the indent stays empty.
				collect(group.getChildAt(i), out, indent.isEmpty() ? "" : indent + "  ");
			}
		}
	}
}
