/*
 * Tests AppClient against the fake ad server. It covers granting and revoking permission, the
 * registration calls with and without a move to the market, and the routes to the agreement screen
 * and out of the app. Requests leave on background threads, so the checks poll the server's
 * received queries with waitUntil before reading them.
 */
package jp.co.galvetia.appc.sdk.android;

import static net.selsalio.PositiveThink.AppRun.got;
import static net.selsalio.PositiveThink.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.selsalio.PositiveThink.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AppClientTest {

	@Rule
	public final AppRun.Server ads = new AppRun.Server();
	private Activity activity;
	private AppClient client;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		client = new AppClient(activity);
	}

	@Test
	public void grantingIssuesAGidAndRevokingDropsIt() throws Exception {
		assertFalse(client.isInitialized());
		// Granting starts a gid request that answers later. getID stays empty until then, hence
		// the wait, and exactly one gid query is expected.
		client.setPermission(true);
		assertTrue(client.isInitialized());
		assertTrue(client.isPermitted());
		waitUntil(() -> !client.getID().equals(""));
		String gid = client.getID();
		assertEquals(1, got(ads.server, "gid").size());

		// Revoking must send logoff carrying the old gid before the id is dropped; the answer
		// stays stored, so isInitialized remains true.
		client.setPermission(false);
		waitUntil(() -> got(ads.server, "logoff").size() == 1);
		assertEquals(gid, got(ads.server, "logoff").get(0).get("gid"));
		assertEquals(activity.getPackageName(), got(ads.server, "logoff").get(0).get("media_pn"));
		assertTrue(client.isInitialized());
		assertFalse(client.isPermitted());
		assertEquals("", client.getID());
	}

	@Test
	public void registrationsReachTheServerAndTheMoveCallsOpenTheMarket() throws Exception {
		client.registCPI(activity, "com.example.a", "t1");
		waitUntil(() -> got(ads.server, "cpi").size() == 1);
		Map<String, String> cpi = got(ads.server, "cpi").get(0);
		assertEquals("com.example.a", cpi.get("target_package"));
		assertEquals("t1", cpi.get("tag"));
		// A plain registCPI opens nothing; only the Move2Market variants start an activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("target_package", "com.example.b");
		client.registCPI_Move2Market(activity, params, "t2");
		// With no redirect_url the market URL is built from target_package. The activity start is
		// checked at once, while the cpi query is awaited.
		assertEquals(Uri.parse("market://details?id=com.example.b"), shadowOf(activity).getNextStartedActivity().getData());
		waitUntil(() -> got(ads.server, "cpi").size() == 2);
		assertEquals("t2", got(ads.server, "cpi").get(1).get("tag"));

		// Once redirect_url is set, that URL is expected to be opened instead of the market page.
		params.put("redirect_url", "http://promo.example/b");
		client.registPV_Move2PvMarket(activity, params, "t3");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("http://promo.example/b"), market.getData());
		waitUntil(() -> got(ads.server, "pv").size() == 1);
		assertEquals("com.example.b", got(ads.server, "pv").get(0).get("target_package"));
	}

	@Test
	public void goToAgreementAndAppEnd() {
		// The empty redirect class is passed on as an empty extra, which AgreementStarter treats
		// as a request to return a result.
		client.goToAgreement(activity, "");
		Intent agreement = shadowOf(activity).getNextStartedActivity();
		assertEquals(AgreementStarter.class.getName(), agreement.getComponent().getClassName());
		assertEquals("", agreement.getStringExtra("redirect_class"));

		client.appEnd();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
