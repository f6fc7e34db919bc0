/*
 * Exercises FloatContents against the fake ad server. It covers each list tab's rows and
 * registrations, choosing a tab again while a request is slow, the error text for an empty answer,
 * the tabs chosen by redirect_tab and the visibility setting, the footer pages, and the opt-out
 * choices. Lists arrive asynchronously, so the helpers poll before reading views.
 */
package jp.co.galvetia.appc.sdk.android;

import static net.selsalio.PositiveThink.AppRun.callBridge;
import static net.selsalio.PositiveThink.AppRun.find;
import static net.selsalio.PositiveThink.AppRun.got;
import static net.selsalio.PositiveThink.AppRun.texts;
import static net.selsalio.PositiveThink.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import java.net.ServerSocket;
import java.util.Map;

import net.selsalio.PositiveThink.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class FloatContentsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppRun.Server ads = new AppRun.Server();

	private static FloatContents open(Intent intent) {
		return Robolectric.buildActivity(FloatContents.class, intent).setup().get();
	}

	/** The list that the current tab shows once the server has answered. */
	private static ListView list(final FloatContents fc) throws Exception {
		// Polling is needed because the list is built when the answer arrives, not when the tab is
		// chosen.
		waitUntil(() -> find(fc.getTabHost().getCurrentView(), ListView.class, null) != null);
		return find(fc.getTabHost().getCurrentView(), ListView.class, null);
	}

	/** Clicks row i and gives the market page that opened. */
	private Uri click(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, i);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when the click opened nothing, as for a staff review row.
		return next == null ? null : next.getData();
	}

	/**
	 * How many cpi queries the test has already consumed. nextCpi returns the query at that index
	 * and then advances it, so each registration is checked once and in arrival order.
	 */
	private int cpis;

	/** The next registration that reaches the server. */
	private Map<String, String> nextCpi() throws Exception {
		waitUntil(() -> got(ads.server, "cpi").size() > cpis);
		return got(ads.server, "cpi").get(cpis++);
	}

	@Test
	public void eachListTabShowsTheServersAppsAndARowClickRegisters() throws Exception {
		FloatContents fc = open(new Intent());
		ListView pr = list(fc);
		assertEquals(2 + 2, pr.getCount()); // two apps, two footer buttons
		assertTrue(texts(pr.getAdapter().getView(0, null, pr)).contains("[PR] Alpha"));
		// Alpha has no page of its own, so the market page is built from its package; the click
		// registers with tag appC_pr and ad_apps_id 201.
		assertEquals(Uri.parse("market://details?id=com.example.a"), click(pr, 0));
		Map<String, String> alpha = nextCpi();
		assertEquals("appC_pr", alpha.get("tag"));
		assertEquals("201", alpha.get("ad_apps_id"));
		// Beta names its own page
		assertEquals(Uri.parse("http://promo.example/beta"), click(pr, 1));
		assertEquals("com.example.b", nextCpi().get("target_package"));

		// The ranking tabs register with their own tags, appC_ha here and appC_gm on tab3, and
		// their rows show a rank prefix such as 2.Beta.
		fc.getTabHost().setCurrentTabByTag("tab2");
		ListView ha = list(fc);
		assertTrue(texts(ha.getAdapter().getView(1, null, ha)).contains("2.Beta"));
		assertEquals(Uri.parse("market://details?id=com.example.a"), click(ha, 0));
		assertEquals("appC_ha", nextCpi().get("tag"));

		fc.getTabHost().setCurrentTabByTag("tab3");
		ListView gm = list(fc);
		assertTrue(texts(gm.getAdapter().getView(1, null, gm)).contains("2.Gamma"));
		assertEquals(Uri.parse("market://details?id=com.example.c"), click(gm, 1));
		assertEquals("appC_gm", nextCpi().get("tag"));

		// a staff review opens its page in the StaffDetail tab
		fc.getTabHost().setCurrentTabByTag("tab4");
		ListView sr = list(fc);
		assertEquals(1 + 2, sr.getCount());
		// A review row opens no market page; it switches to tab9 and loads the review URL for id
		// 203 in a WebView.
		assertEquals(null, click(sr, 0));
		assertEquals("tab9", fc.getTabHost().getCurrentTabTag());
		WebView staff = find(fc.getTabHost().getCurrentView(), WebView.class, null);
		assertEquals("http://promo.example/review/203", shadowOf(staff).getLastLoadedUrl());
		// The page's JavaScript bridge is called directly with a package, which must open that
		// app's market page and register with tag appC_sr.
		callBridge(staff, "registCpiByStaffReview", "com.example.c");
		assertEquals(Uri.parse("market://details?id=com.example.c"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		assertEquals("appC_sr", nextCpi().get("tag"));

		fc.getTabHost().setCurrentTabByTag("tab5");
		assertTrue(fc.isFinishing());
	}

	/**
	 * Passing through tab6 first makes tab1 a real change, because TabHost ignores choosing the
	 * tab that is already current; the choice then starts a new load.
	 */
	private static void choosePrAnew(FloatContents fc) {
		fc.getTabHost().setCurrentTabByTag("tab6");
		fc.getTabHost().setCurrentTabByTag("tab1");
	}

	@Test
	public void aTabChosenAgainShowsItsNewestListAndEndsItsThreads() throws Exception {
		FloatContents fc = open(new Intent());
		list(fc);
		choosePrAnew(fc);
		Thread.sleep(300);
		// the PR list has come, but is not shown yet, when the PR tab is chosen anew and the server is slow
		try (ServerSocket silent = new ServerSocket(0)) {
			AppRun.metaData(app).putString("appc_server_url", "http://127.0.0.1:" + silent.getLocalPort() + "/appc");
			choosePrAnew(fc);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(texts(fc.getTabHost().getCurrentView()).contains("Now Downloading ...."));
		}
		// The test ends only once no thread named BGThread is left, so every request the tab
		// started must end, including the one to the silent port.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BGThread")));
	}

	@Test
	public void aServerWithNothingGivesTheErrorText() throws Exception {
		ads.server.stop();
		// An answer with a single line and no app rows must produce the communication error text,
		// not an empty list.
		ads.server = AppRun.serve(app, "modes\tapp_id\n");
		final FloatContents fc = open(new Intent());
		waitUntil(() -> texts(fc.getTabHost().getCurrentView()).contains(
				"通信エラーが発生しました。\n※電波状態の良い場所で再度試してみてください。\n"));
	}

	@Test
	public void visibilityAndRedirectTabChooseTheTabs() throws Exception {
		FloatContents ranking = open(new Intent().putExtra("redirect_tab", "tab3"));
		assertEquals("tab3", ranking.getTabHost().getCurrentTabTag());
		// Without a visibility setting all nine tabs exist, and redirect_tab picks the one that is
		// shown first.
		assertEquals(9, ranking.getTabWidget().getTabCount());

		// Visibility B keeps only StaffReview and Close, so the current tab starts at tab4 because
		// tab1 is gone.
		AppRun.metaData(app).putString("appc_float_contents_visibility", "B");
		FloatContents b = open(new Intent());
		assertEquals(2, b.getTabWidget().getTabCount());
		assertEquals("tab4", b.getTabHost().getCurrentTabTag());
		assertTrue(texts(b.getTabWidget()).contains("StaffReview"));
		assertTrue(texts(b.getTabWidget()).contains("Close"));
	}

	private static void press(FloatContents fc, String text) {
		find(fc.getTabHost().getCurrentView(), Button.class, text).performClick();
	}

	@Test
	public void footerButtonsLeadToTheTermsPrivacyAndOptOut() throws Exception {
		FloatContents fc = open(new Intent());
		ListView pr = list(fc);
		// The footer rows follow the app rows, at positions 2 and 3 here: the first leads to the
		// terms on tab8 and the second to the privacy page on tab6.
		pr.getAdapter().getView(2, null, pr).performClick();
		assertEquals("tab8", fc.getTabHost().getCurrentTabTag());
		assertTrue(texts(fc.getTabHost().getCurrentView()).contains("利用規約"));
		press(fc, "戻る");
		assertEquals("tab1", fc.getTabHost().getCurrentTabTag());

		list(fc).getAdapter().getView(3, null, list(fc)).performClick();
		assertEquals("tab6", fc.getTabHost().getCurrentTabTag());
		assertTrue(texts(fc.getTabHost().getCurrentView()).contains("プライバシーポリシー"));
		// The opt-out page on tab7 is reached from the privacy page, and its back button returns
		// to tab6 rather than tab1.
		press(fc, "オプトアウト");
		assertEquals("tab7", fc.getTabHost().getCurrentTabTag());
		press(fc, "戻る");
		assertEquals("tab6", fc.getTabHost().getCurrentTabTag());
	}

	@Test
	public void optOutIssuesANewIdOrDropsIt() throws Exception {
		// The client is used here only to set permission and to read the id that the opt-out page
		// changes.
		final AppClient client = new AppClient(app);
		client.setPermission(true);
		waitUntil(() -> !client.getID().equals(""));
		final String first = client.getID();

		FloatContents fc = open(new Intent());
		fc.getTabHost().setCurrentTabByTag("tab7");
		View optOut = fc.getTabHost().getCurrentView();
		RadioButton yes = find(optOut, RadioButton.class, "appC IDを新規に発行する");
		RadioButton no = find(optOut, RadioButton.class, "appC IDを消去し、利用状況送信を停止する");
		assertTrue(yes.isChecked());

		// nothing chosen: an error
		((android.widget.RadioGroup) yes.getParent()).clearCheck();
		press(fc, "設定");
		assertEquals("項目が選択されていません。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// yes: the old id is logged off and dropped, and a new one issued
		yes.performClick();
		press(fc, "設定");
		// A new id is stored only after the old one has been logged off, so the first logoff query
		// must carry the first id.
		waitUntil(() -> !client.getID().equals("") && !client.getID().equals(first));
		assertEquals(first, got(ads.server, "logoff").get(0).get("gid"));
		assertTrue(client.isPermitted());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(done).getMessage().toString().startsWith("appC IDを新規に発行しました。"));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog is expected to finish the activity, which may not happen at once,
		// hence the wait.
		waitUntil(fc::isFinishing);

		// no: logged off, no id, no more sending
		no.performClick();
		press(fc, "設定");
		// The second logoff comes from choosing No; after it the id is empty and permission is
		// off.
		waitUntil(() -> got(ads.server, "logoff").size() == 2);
		assertFalse(client.isPermitted());
		assertEquals("", client.getID());
		assertNotEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("appC IDを消去し、利用状況の送信停止をしました。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
