/*
 * Checks two layers of the SDK's ad lists. The first is ResultParser, which turns the server's
 * list XML into one HashMap per app element and renames the server's tags to the row keys. The
 * second is ListAdapter, which builds a different row from those maps for each mode string. The
 * ANSWER fixture feeds both: its first app carries every tag and its second only a few, so each
 * test sees a full row and a sparse one.
 */
package jp.co.galvetia.appc.sdk.android;

import static net.selsalio.PositiveThink.AppRun.find;
import static net.selsalio.PositiveThink.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.galvetia.appc.sdk.android.utils.ImageCache;

/** The rules that the lists rest on: the server's tags to a row's keys, and a row per mode. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	/**
	 * The first app's 100-character description is longer than the HotApps cut, and the second app
	 * has no app_type, app_rank or app_image, which gives the tests their missing-field cases.
	 */
	private static final String ANSWER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>"
			+ "<status>ok</status><gid>G7</gid>"
			+ "<app><app_rank>1</app_rank><app_id>com.example.a</app_id><app_name>Alpha</app_name>"
			+ "<app_image>http://promo.example/a.png</app_image><app_version>2</app_version><app_price>100</app_price>"
			+ "<app_rating>4.56</app_rating><app_description>" + repeat("x", 100) + "</app_description>"
			+ "<app_moment>2600</app_moment><ad_apps_id>201</ad_apps_id><app_type>ゲーム</app_type>"
			+ "<app_am_category>パズル</app_am_category><content_id>c1</content_id><content_url>http://promo.example/c1</content_url>"
			+ "<content_author>Reviewer</content_author><content_promo_txt>Fast</content_promo_txt><content_body>Body</content_body>"
			+ "<content_date>2013-01-01</content_date><banner_url>http://promo.example/b.png</banner_url>"
			+ "<redirect_url>http://promo.example/a</redirect_url><markee_text>Hello</markee_text></app>"
			+ "<app><app_id>com.example.b</app_id><app_name>Beta</app_name><app_moment>100</app_moment><app_rating>4</app_rating>"
			+ "<app_am_category>Life</app_am_category></app></result>";

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	/**
	 * A new parser for each call keeps each parse apart from the parser that the first test
	 * inspects.
	 */
	private static List<HashMap<String, String>> parse(String xml) throws Exception {
		ResultParser parser = new ResultParser(RuntimeEnvironment.getApplication());
		parser.parseListXml(xml);
		return parser.convertResultAppData();
	}

	@Test
	public void theServersTagsBecomeTheRowsKeys() throws Exception {
		ResultParser parser = new ResultParser(RuntimeEnvironment.getApplication());
		// parseListXml returns one entry per app element, while getResult holds the top-level
		// status and gid tags.
		assertEquals(2, parser.parseListXml(ANSWER).size());
		assertEquals("G7", parser.getResult().get("gid"));
		assertEquals("ok", parser.getResult().get("status"));

		List<HashMap<String, String>> apps = parser.convertResultAppData();
		HashMap<String, String> a = apps.get(0);
		String[][] keys = {{"package", "com.example.a"}, {"title", "Alpha"}, {"icon_url", "http://promo.example/a.png"},
				{"price", "100"}, {"rating", "4.56"}, {"moment", "2600"}, {"rank", "1"}, {"type", "ゲーム"},
				{"category", "パズル"}, {"ad_apps_id", "201"}, {"content_id", "c1"}, {"content_url", "http://promo.example/c1"},
				{"content_author", "Reviewer"}, {"content_promo_txt", "Fast"}, {"content_body", "Body"},
				{"content_date", "2013-01-01"}, {"banner_url", "http://promo.example/b.png"},
				{"redirect_url", "http://promo.example/a"}, {"markee_text", "Hello"}};
		for (String[] key : keys) {
			// key[0] doubles as the failure message, so a broken mapping names the row key it
			// broke.
			assertEquals(key[0], key[1], a.get(key[0]));
		}
		assertEquals("Beta", apps.get(1).get("title"));
		// Beta has no app_type tag, so its row yields null for type rather than an empty string.
		assertNull(apps.get(1).get("type"));

		// Both an empty body and a null body give an empty list rather than an exception.
		assertTrue(parse("").isEmpty());
		assertTrue(parse(null).isEmpty());
	}

	private static View row(String mode, List<HashMap<String, String>> apps, int i) {
		Context context = RuntimeEnvironment.getApplication();
		// cached, so that the icon is not fetched from outside
		ImageCache.setImage("http://promo.example/a.png", Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888));
		ListView list = new ListView(context);
		list.setAdapter(new ListAdapter(context, apps, mode));
		// A null convertView makes the adapter inflate a fresh row, with the ListView passed as
		// its parent.
		return list.getAdapter().getView(i, null, list);
	}

	/** The icon frame of a row: the icon, and the hot mark when there is one. */
	private static int iconLayers(View row) {
		// Assumes the row's first child holds the icon frame as its own first child, so a change
		// to the row's nesting breaks this count.
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0)).getChildCount();
	}

	@Test
	public void eachModeShowsItsRow() throws Exception {
		List<HashMap<String, String>> apps = parse(ANSWER);

		View pr = row("PR", apps, 0);
		List<String> prTexts = texts(pr);
		// PR mode prefixes the title with "[PR] ", keeps the whole description, pads the price
		// with seven spaces, joins type and category inside brackets, and shows no rating bar.
		assertTrue(prTexts.contains("[PR] Alpha"));
		assertTrue(prTexts.contains(repeat("x", 100)));
		assertTrue(prTexts.contains("100       "));
		assertTrue(prTexts.contains("[ゲーム > パズル]"));
		assertNull(find(pr, RatingBar.class, null));

		View hot = row("HotApps", apps, 0);
		// HotApps prefixes the rank, cuts the description to 90 characters plus "...", and shows
		// the 4.56 rating as 4.5.
		assertTrue(texts(hot).contains("1.Alpha"));
		assertTrue(texts(hot).contains(repeat("x", 90) + "..."));
		assertEquals(4.5f, find(hot, RatingBar.class, null).getRating(), 0f);
		// Alpha, with moment 2600, gets the hot mark over its icon, while Beta, with moment 100,
		// gets the icon alone.
		assertEquals(2, iconLayers(hot));
		View cold = row("HotApps", apps, 1);
		assertEquals(1, iconLayers(cold));
		assertEquals(4f, find(cold, RatingBar.class, null).getRating(), 0f);
		// With no type, only the category is bracketed.
		assertTrue(texts(cold).contains("[Life]"));

		// Beta has no app_rank, so the 2 in "2.Beta" follows its position, index 1; GameRanking
		// also puts no hot mark on Alpha.
		assertTrue(texts(row("GameRanking", apps, 1)).contains("2.Beta"));
		assertEquals(1, iconLayers(row("GameRanking", apps, 0)));

		List<String> review = texts(row("StaffReview", apps, 0));
		assertTrue(review.contains("1.Alpha"));
		assertTrue(review.contains("Fast"));
		// StaffReview rows show the promo text and a reviewer label, and pad the author with seven
		// spaces.
		assertTrue(review.contains("レビュアー:"));
		assertTrue(review.contains("Reviewer       "));

		// Recommends shows the bare title, with no rank prefix.
		assertTrue(texts(row("Recommends", apps, 1)).contains("Beta"));
	}
}
