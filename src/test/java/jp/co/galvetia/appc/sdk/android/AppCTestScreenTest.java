/*
 * Runs the AppCTest screen against the AppRun.Server fake ad server. It checks the screen's three
 * buttons, its marquee row, and the ad overlay the screen adds to the content view instead of
 * finishing. The images for ids 201 and 202 are put in ImageCache first. The content view's child
 * count shows whether the overlay is up: two while it is shown and one after it is gone.
 */
package jp.co.galvetia.appc.sdk.android;

import static net.selsalio.PositiveThink.AppRun.all;
import static net.selsalio.PositiveThink.AppRun.got;
import static net.selsalio.PositiveThink.AppRun.texts;
import static net.selsalio.PositiveThink.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

import net.selsalio.PositiveThink.AppRun;
import net.selsalio.PositiveThink.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.galvetia.appc.sdk.android.utils.ImageCache;

@RunWith(RobolectricTestRunner.class)
public class AppCTestScreenTest {

	private final Context app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppRun.Server ads = new AppRun.Server();
	private ActivityController<AppCTest> controller;
	private AppCTest screen;
	private ViewGroup content;

	@Before
	public void open() throws Exception {
		// the ad images are outside: cached, so that none is fetched
		for (String id : new String[] {"201", "202"}) {
			ImageCache.setImage("http://android.adserver.example/images/banner/appc/back_btn/" + id + ".gif",
					Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		}
		controller = Robolectric.buildActivity(AppCTest.class).setup();
		screen = controller.get();
		content = (ViewGroup) screen.findViewById(android.R.id.content);
	}

	private Intent started() {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void buttonsMarqueeAndTheBackButtonOverlay() throws Exception {
		final LinearLayout ll = (LinearLayout) screen.findViewById(R.id.LinearLayout01);
		assertEquals(3, ll.getChildCount());

		((Button) ll.getChildAt(0)).performClick();
		assertEquals(FloatContents.class.getName(), started().getComponent().getClassName());
		((Button) ll.getChildAt(1)).performClick();
		Intent web = started();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("pr_list", web.getStringExtra("type"));

		// The marquee text comes from the server's answer, so the test polls for it instead of
		// asserting at once.
		waitUntil(() -> texts(ll.getChildAt(2)).contains("Alpha marquee"));

		// back: the ad overlay instead of finishing; it is gone when the screen comes back
		screen.finish();
		// The overlay is the content view's second child.
		assertEquals(2, content.getChildCount());
		assertTrue(!screen.isFinishing());
		controller.pause().resume();
		assertEquals(1, content.getChildCount());
	}

	private List<ImageButton> overlayButtons() {
		return all(content.getChildAt(1), ImageButton.class);
	}

	/** The ad's own image: a plain ImageView, not one of the image buttons. */
	private static ImageView adImage(View overlay) {
		// The overlay's buttons are ImageButtons, which are a subclass of ImageView, so an exact
		// class check is needed to pass over them.
		for (ImageView view : all(overlay, ImageView.class)) {
			if (view.getClass() == ImageView.class) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void theOverlayShowsTheFirstAppNotInstalledAndItsButtonsWork() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.a";
		// Marking com.example.a as installed means the overlay must skip Alpha and show Beta,
		// whose id is 202 and which has its own redirect URL.
		shadowOf(app.getPackageManager()).installPackage(installed);
		// turned, the screen is made anew: the overlay and its buttons belong to the new one
		screen = controller.recreate().get();
		// Looked up again because the earlier reference belongs to the destroyed activity.
		content = (ViewGroup) screen.findViewById(android.R.id.content);

		screen.finish();
		// Polls until the overlay exists and its plain ImageView has a drawable, so the overlay is
		// fully built before its buttons are counted.
		waitUntil(() -> adImage(content.getChildAt(1)) != null && adImage(content.getChildAt(1)).getDrawable() != null);
		List<ImageButton> buttons = overlayButtons();
		// The buttons in order: install, move the task to the back, open the pr_list web page, and
		// close the overlay. The clicks below follow this order.
		assertEquals(4, buttons.size());

		// install: Beta registered, and its own page opened
		buttons.get(0).performClick();
		assertEquals(Uri.parse("http://promo.example/beta"), started().getData());
		// The cpi query arrives from a background request, so it is polled; the tag back_btn and
		// ad_apps_id 202 tie it to the overlay's Beta.
		waitUntil(() -> got(ads.server, "cpi").size() == 1);
		Map<String, String> cpi = got(ads.server, "cpi").get(0);
		assertEquals("back_btn", cpi.get("tag"));
		assertEquals("com.example.b", cpi.get("target_package"));
		assertEquals("202", cpi.get("ad_apps_id"));

		buttons.get(2).performClick();
		Intent other = started();
		assertEquals(WebViewActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("pr_list", other.getStringExtra("type"));

		buttons.get(1).performClick();
		assertTrue(shadowOf(screen).isTaskMovedToBack());

		buttons.get(3).performClick();
		assertEquals(1, content.getChildCount());
	}
}
