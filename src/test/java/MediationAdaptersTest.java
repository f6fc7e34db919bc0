/*
 * Launches the game screen once and runs each of the three custom-event banner adapters against
 * it. Each check asserts by identity that the view handed to the listener is the screen's own
 * field, and then checks the text the view shows. Nend differs: the screen's nendAd must be
 * replaced by a new view, so the old reference is saved first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.nend.android.NendAdView;
import net.selsalio.PositiveThink.AppRun;
import net.selsalio.PositiveThink.moment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {

	/** Plays the ad SDK: asks the adapter for a banner and takes what it hands over. */
	private static View request(CustomEventBanner adapter, moment2 game) {
		// A one-slot array is used because the anonymous listener can only write through an
		// effectively final local. The slot is read right after the call, so an adapter that
		// answers later yields null.
		final View[] received = new View[1];
		adapter.requestBannerAd(new CustomEventBannerListener() {
			public void onReceivedAd(View view) {
				received[0] = view;
			}
		}, game, "label", null, AdSize.BANNER, new MediationAdRequest(), null);
		return received[0];
	}

	@Test
	public void eachAdapterHandsOverTheGameScreensOwnView() throws Exception {
		moment2 game = AppRun.launchApp(RuntimeEnvironment.getApplication());

		assertSame(game.amoadView, request(new Amoad(), game));
		assertEquals("AMoAd YOUR_AMOAD_SID: ad refreshed 1", game.amoadView.getText().toString());

		NendAdView before = game.nendAd;
		View nend = request(new Nend(), game);
		assertSame(game.nendAd, nend);
		assertNotSame(before, nend);

		assertSame(game.imobileAd, request(new iMobile(), game));
		assertEquals("i-mobile 45756/85049: started", game.imobileAd.getText().toString());
	}
}
