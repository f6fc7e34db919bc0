/*
 * Drives the SDK's activities under Robolectric: the tabs of FloatActivity, and WebViewActivity.
 * WebViewActivity loads a list page or a detail page, chosen by its intent extras, and gives that
 * page a bridge object named SDK. The test makes bridge calls the way a page script would, through
 * AppRun.callBridge. It reads their effects from the intents the activity starts and from the
 * requests that the per-test ad server records.
 */
package jp.co.galvetia.appc.sdk.android;

import static net.selsalio.PositiveThink.AppRun.callBridge;
import static net.selsalio.PositiveThink.AppRun.find;
import static net.selsalio.PositiveThink.AppRun.got;
import static net.selsalio.PositiveThink.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Map;

import net.selsalio.PositiveThink.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class SdkActivitiesTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Starts before each test and stops after it, with the app's appc_server_url pointed at it.
	 */
	@Rule
	public final AppRun.Server ads = new AppRun.Server();

	@Test
	public void floatActivityOpensWithItsPrTab() {
		FloatActivity fa = Robolectric.buildActivity(FloatActivity.class).setup().get();
		// The activity opens with a single tab, tagged tab1, whose content is a TextView.
		assertEquals(1, fa.getTabWidget().getTabCount());
		assertEquals("tab1", fa.getTabHost().getCurrentTabTag());
		assertTrue(fa.getTabHost().getCurrentView() instanceof TextView);
	}

	private static WebViewActivity web(Intent intent) {
		// setup() runs create, start and resume, so loadUrl has already been called when this
		// returns.
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		return activity;
	}

	@Test
	public void webViewLoadsTheListOrDetailAndServesItsBridge() throws Exception {
		WebViewActivity list = web(new Intent().putExtra("type", "pr_list"));
		WebView listView = find(list.findViewById(android.R.id.content), WebView.class, null);
		assertEquals("https://promo.example/PrDetail/?media_pn=net.selsalio.PositiveThink&version=2.2.1",
				shadowOf(listView).getLastLoadedUrl());

		// With type detail, ad_apps_id becomes a path segment, and the version parameter differs
		// from the list page's.
		WebViewActivity detail = web(new Intent().putExtra("type", "detail").putExtra("ad_apps_id", "203"));
		WebView detailView = find(detail.findViewById(android.R.id.content), WebView.class, null);
		assertEquals("https://promo.example/PrDetail/203/?media_pn=net.selsalio.PositiveThink&version=2.2",
				shadowOf(detailView).getLastLoadedUrl());

		callBridge(detailView, "registCpiByStaffReview", "com.example.c", "");
		assertEquals(Uri.parse("market://details?id=com.example.c"), shadowOf(detail).getNextStartedActivity().getData());
		// The cpi request reaches the server later, so the test polls for up to 10 s. The request
		// is tagged appC_marquee and carries the ad_apps_id the activity was opened with, since
		// the bridge call passed none.
		waitUntil(() -> got(ads.server, "cpi").size() == 1);
		Map<String, String> cpi = got(ads.server, "cpi").get(0);
		assertEquals("appC_marquee", cpi.get("tag"));
		assertEquals("203", cpi.get("ad_apps_id"));

		callBridge(detailView, "DisplayAgreement");
		Intent agreement = shadowOf(detail).getNextStartedActivity();
		assertEquals(AgreementStarter.class.getName(), agreement.getComponent().getClassName());
		// redirect_class is present as an empty string rather than absent.
		assertEquals("", agreement.getStringExtra("redirect_class"));

		// The answers are strings: "1" for an installed package, here the test app's own, and "0"
		// otherwise.
		assertEquals("1", callBridge(detailView, "checkInstalledApps", app.getPackageName()));
		assertEquals("0", callBridge(detailView, "checkInstalledApps", "com.example.none"));

		// a link off the SDK's pages goes to whoever views it, and one that nobody views is dropped
		WebViewClient client = shadowOf(detailView).getWebViewClient();
		// A true result means the WebView does not load the link itself. Market and plain http
		// links leave through a started intent, while https links stay in the WebView.
		assertTrue(client.shouldOverrideUrlLoading(detailView, "market://details?id=x"));
		assertEquals(Uri.parse("market://details?id=x"), shadowOf(detail).getNextStartedActivity().getData());
		assertTrue(client.shouldOverrideUrlLoading(detailView, "http://promo.example/x"));
		assertEquals(Uri.parse("http://promo.example/x"), shadowOf(detail).getNextStartedActivity().getData());
		assertFalse(client.shouldOverrideUrlLoading(detailView, "https://promo.example/x"));
		shadowOf((Application) app).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(detailView, "nobody://x"));
	}
}
