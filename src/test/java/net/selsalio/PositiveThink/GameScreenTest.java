/*
 * Checks the game's launcher activity, moment2, as the manifest starts it. The tests cover its ad
 * views, the commands the game sends through showDialog, the static methods called from native
 * code, and the refresh of the nend view. Each ad view reports its network, unit and state in its
 * text, so the tests read state through getText. Commands take effect only once the main looper
 * runs, which is why idle() follows each one.
 */
package net.selsalio.PositiveThink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import jp.maru.mrd.IconCell;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	/**
	 * Opened through the manifest's launcher intent before each test, so the activity and its ads
	 * are set up as they are at launch.
	 */
	private moment2 game;

	@Before
	public void openGame() throws Exception {
		game = AppRun.launchApp(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensTheGameScreenWithItsAds() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		assertEquals("AdMob banner YOUR_ADMOB_PUBLISHER_ID: ad requested", game.adView.getText().toString());
		assertEquals("AMoAd YOUR_AMOAD_SID: rotation stopped", game.amoadView.getText().toString());
		assertEquals("i-mobile 45756/85049: stopped", game.imobileAd.getText().toString());
		// shown, the nend view finds no ad and tells the game screen, which pauses it
		game.addContentView(game.nendAd, new ViewGroup.LayoutParams(100, 50));
		assertEquals("nend 34913: paused", game.nendAd.getText().toString());

		ViewGroup row = (ViewGroup) game.m_IconAdMain.getChildAt(0);
		// The icon row holds four cells, each an IconCell wrapped in a LinearLayout.
		assertEquals(4, row.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertTrue(((LinearLayout) row.getChildAt(i)).getChildAt(0) instanceof IconCell);
		}
	}

	@Test
	public void iconAdCommandsStartAndStopTheIconRow() {
		ViewGroup row = (ViewGroup) game.m_IconAdMain.getChildAt(0);
		IconCell cell = (IconCell) ((ViewGroup) row.getChildAt(2)).getChildAt(0);

		// iconAd@1 shows the row and starts the cells refreshing every 15 s, while iconAd@0 hides
		// the row as GONE and clears the cell's text.
		game.showDialog("command", "iconAd@1");
		idle();
		assertEquals(View.VISIBLE, game.m_IconAdMain.getVisibility());
		assertEquals("icon YOUR_ICON_MEDIA_CODE every 15s", cell.getText().toString());

		game.showDialog("command", "iconAd@0");
		idle();
		assertEquals(View.GONE, game.m_IconAdMain.getVisibility());
		assertEquals("", cell.getText().toString());
	}

	@Test
	public void backClickedShowsTheExitAdWhoseFinishEndsTheProcess() {
		game.showDialog("command", "BackClicked");
		idle();
		AlertDialog exitAd = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exitAd.isShowing());
		assertEquals("YOUR_BEAD_EXIT_SID", shadowOf(exitAd).getMessage().toString());

		// The positive button both dismisses the dialog and ends the process, which Robolectric's
		// ShadowProcess records without killing the test JVM.
		exitAd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(!exitAd.isShowing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * The methods are static, so the receiver is null, and setAccessible lets the test call them
	 * whatever their access.
	 */
	private static void callNative(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = moment2.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(null, args);
	}

	@Test
	public void nativeCallsOpenTheUrlAndTakeTheRest() throws Exception {
		callNative("openURL", new Class<?>[] {String.class}, "http://example.com/more");
		idle();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/more"), view.getData());

		// None of these calls starts an activity or finishes the game, as the checks after the
		// looper runs confirm.
		for (String name : new String[] {"fackYou", "showLeaderboard", "showDashboard", "showNetvs", "netvsLocal", "netvsEnd"}) {
			callNative(name, new Class<?>[0]);
		}
		callNative("netvsResult", new Class<?>[] {int.class, int.class}, 1, 2);
		callNative("submitScore", new Class<?>[] {int.class, int.class}, 100, 1);
		callNative("packetNetvs", new Class<?>[] {byte[].class}, (Object) new byte[] {1, 2});
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(!game.isFinishing());
	}

	@Test
	public void nendViewIsReplacedOnRefreshAndPausedOnItsAnswers() {
		net.nend.android.NendAdView old = game.nendAd;
		game.RefreshNendAd();
		assertNotSame(old, game.nendAd);
		// shown now, the old view's answer no longer reaches the game screen
		game.addContentView(old, new ViewGroup.LayoutParams(100, 50));
		assertEquals("nend 34913", old.getText().toString());

		// The current view's onReceiveAd pauses it, just as the no-ad answer does in the first
		// test.
		game.onReceiveAd(game.nendAd);
		assertEquals("nend 34913: paused", game.nendAd.getText().toString());
	}
}
