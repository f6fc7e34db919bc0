/*
 * Drives AgreementStarter through Robolectric and edits the manifest meta-data for each case,
 * checking where the starter routes: to the start-up class, to a redirect class, or back to the
 * caller with a result. The AppControler singleton keeps the stored permission between starts, so
 * each later step depends on the answers given earlier.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.selsalio.PositiveThink.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

@RunWith(RobolectricTestRunner.class)
public class AgreementStarterTest {

	/**
	 * The class the starter is expected to open from appc_startup_class when no redirect is given.
	 */
	private static final String START_UP = "net.selsalio.PositiveThink.moment2";
	private final Context app = RuntimeEnvironment.getApplication();
	private AppControler sdk;

	@Before
	public void sdk() {
		sdk = AppControler.getIncetance(app, new Intent());
	}

	private static AgreementStarter start(String redirectClass) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementStarter.class);
		if (redirectClass != null) {
			intent.putExtra("redirect_class", redirectClass);
		}
		return Robolectric.buildActivity(AgreementStarter.class, intent).setup().get();
	}

	private static String started(Activity activity) {
		// Null when nothing was started, so the helper returns null instead of failing on
		// getComponent.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Answers the agreement dialog that the starter shows. */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Runs the main looper's queued work, so anything the click posts, such as starting the
		// next activity, has happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void routesWithoutTheDialogWhenDisabledOrAnswered() throws Exception {
		// no server declared: straight to the manifest's start-up class
		AppRun.metaData(app).remove("appc_server_url");
		// isInitialized stays false because, with no server declared, the starter neither asks nor
		// stores an answer.
		AgreementStarter disabled = start(null);
		assertEquals(START_UP, started(disabled));
		assertTrue(disabled.isFinishing());
		assertFalse(sdk.isInitialized());

		AppRun.metaData(app).putString("appc_server_url", "http://127.0.0.1:1/appc");
		// A stored answer, here a refusal, is enough to skip the dialog.
		sdk.setMyPrefLogPermission("0");
		AgreementStarter answered = start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(START_UP, started(answered));
		assertTrue(answered.isFinishing());

		// no start-up class: it only finishes
		AppRun.metaData(app).remove("appc_startup_class");
		AgreementStarter nowhere = start(null);
		assertNull(started(nowhere));
		assertTrue(nowhere.isFinishing());
	}

	@Test
	public void theDialogStoresTheAnswerAndRoutes() throws Exception {
		AppRun.metaData(app).putString("appc_server_url", "http://127.0.0.1:1/appc");

		// not answered yet: Yes permits, then the start-up class opens
		AgreementStarter first = start(null);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(sdk.isPemmitedLogSend());
		assertEquals(START_UP, started(first));
		assertTrue(first.isFinishing());

		// answered, with a redirect class: asked again; No refuses and opens that class
		AgreementStarter redirect = start("jp.co.galvetia.appc.sdk.android.AppCTest");
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(sdk.isInitialized());
		assertFalse(sdk.isPemmitedLogSend());
		assertEquals(AppCTest.class.getName(), started(redirect));

		// an empty redirect class: the caller gets its result
		AgreementStarter forResult = start("");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertNull(started(forResult));
		assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
		assertTrue(shadowOf(forResult).getResultIntent().getBooleanExtra("CPI_SDK_AGREEMENT_DONE", false));
		assertTrue(forResult.isFinishing());
	}
}
