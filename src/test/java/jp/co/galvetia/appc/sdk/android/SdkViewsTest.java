/*
 * Checks two embedded SDK views inside a plain host Activity, fed by the ad server rule.
 * MarkeeView is a scrolling text line with a "new" mark that a click clears for the day.
 * FloatViewPager is a banner pager that marks unclicked banners as new, records clicks in the
 * SDK's SQLite history and advances every ten seconds. Both views load their data asynchronously,
 * so each test polls with waitUntil before it asserts. Each case is chosen by setting up
 * ImageCache, the click history and the stored click date directly.
 */
package jp.co.galvetia.appc.sdk.android;

import static net.selsalio.PositiveThink.AppRun.got;
import static net.selsalio.PositiveThink.AppRun.texts;
import static net.selsalio.PositiveThink.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import net.selsalio.PositiveThink.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.ImageCache;

@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	@Rule
	public final AppRun.Server ads = new AppRun.Server();
	/**
	 * A fresh plain Activity for each test, whose shadow exposes the intents that the views start.
	 */
	private Activity host;

	@Before
	public void start() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void marqueeScrollsTheFirstTextAndShowsNewUntilClickedToday() throws Exception {
		// as on Android 7 and later, which refuse files that other apps may read or write
		app.getApplicationInfo().targetSdkVersion = 24;
		// Alpha is the first app with marquee text in the served data, and its text is the one
		// shown.
		final FrameLayout marquee = (FrameLayout) new MarkeeView(host).getView();
		waitUntil(() -> texts(marquee).contains("Alpha marquee"));
		TextView text = (TextView) marquee.getChildAt(0);
		assertEquals(TextUtils.TruncateAt.MARQUEE, text.getEllipsize());
		// A MARQUEE ellipsis scrolls only while the TextView is selected, so the test checks both.
		assertTrue(text.isSelected());
		assertEquals(3, marquee.getChildCount()); // text, open button, "new"

		// A click removes the "new" mark at once and opens the PR list. A MarkeeView built
		// afterwards also lacks the mark, so the click is stored.
		marquee.performClick();
		assertEquals(2, marquee.getChildCount());
		Intent list = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("pr_list", list.getStringExtra("type"));
		assertEquals(2, ((ViewGroup) new MarkeeView(host).getView()).getChildCount());

		// clicked on another day: "new" again
		SharedPreferences pref = app.getSharedPreferences(AppControler.INF_VERSION + "_" + app.getPackageName(), 0);
		// A click_date other than today's brings the mark back, and building the view removes that
		// stored date.
		pref.edit().putString("click_date", "2000/01/01").commit();
		assertEquals(3, ((ViewGroup) new MarkeeView(host).getView()).getChildCount());
		assertNull(pref.getString("click_date", null));
	}

	/**
	 * Finds the built page whose first child is tagged with the given ad_apps_id. A ViewPager
	 * holds only the pages it has instantiated, so null means the page is not built yet.
	 */
	private static View page(ViewPager pager, String adAppsId) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			if (adAppsId.equals(page.getChildAt(0).getTag())) {
				return page;
			}
		}
		return null;
	}

	/**
	 * Counts the click-history rows for one ad_apps_id, closing the cursor and the database so
	 * that each call stands alone.
	 */
	private int clicks(String adAppsId) {
		SQLiteDatabase db = new MySQLiteOpenHelper(app).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM appc_click_history WHERE ad_apps_id = ?", new String[] {adAppsId});
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void bannerPagerMarksNewBannersRegistersClicksAndScrolls() throws Exception {
		Bitmap banner = Bitmap.createBitmap(72, 12, Bitmap.Config.ARGB_8888);
		// Caching both banners keeps the pager from fetching them.
		ImageCache.setImage("http://android.giveapp.jp/images/banner/appc/201.png", banner);
		ImageCache.setImage("http://android.giveapp.jp/images/banner/appc/202.png", banner);
		SQLiteDatabase db = new MySQLiteOpenHelper(app).getWritableDatabase();
		// A recorded click on 201 means its page shows no "new" mark, while 202 shows one.
		db.execSQL("INSERT INTO appc_click_history (ad_apps_id,type) VALUES ('201','app')");
		db.close();

		host.setContentView(new FloatViewPager(host).getView());
		final ViewPager pager = (ViewPager) host.findViewById(100);
		waitUntil(() -> pager.getAdapter() != null && page(pager, "202") != null);
		// Only Alpha and Beta carry the bb mode in the served data, so the pager has two pages and
		// Gamma is left out.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, ((ViewGroup) page(pager, "201")).getChildCount());
		assertEquals(2, ((ViewGroup) page(pager, "202")).getChildCount()); // banner, "new"

		// Two clicks on one banner open its redirect_url each time but add only one history row,
		// while each click sends its own cpi request.
		for (int i = 0; i < 2; i++) {
			((ViewGroup) page(pager, "202")).getChildAt(0).performClick();
			assertEquals(Uri.parse("http://promo.example/beta"), shadowOf(host).getNextStartedActivity().getData());
		}
		assertEquals(1, clicks("202"));
		waitUntil(() -> got(ads.server, "cpi").size() == 2);
		assertEquals("appC_marquee", got(ads.server, "cpi").get(0).get("tag"));
		assertEquals("com.example.b", got(ads.server, "cpi").get(0).get("target_package"));
		// The "new" mark is gone only once the pending main-thread work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) page(pager, "202")).getChildCount());

		// Each 10 s step advances one page and wraps from the last page back to the first: from 0
		// to 1, then to 0, then to 1.
		int[] expected = {1, 0, 1};
		for (int item : expected) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals(item, pager.getCurrentItem());
		}
		// the host closes: the pager stops
		host.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
	}
}
