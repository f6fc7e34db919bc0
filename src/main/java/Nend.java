/*
 * Acts as an AdMob mediation custom banner that asks the host activity to refresh its nend ad and
 * returns that activity's nendAd view to the listener.
 */
import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.selsalio.PositiveThink.moment2;

public class Nend implements CustomEventBanner {

	public Nend() {

	}

	@Override
	public void destroy() {
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
			Activity aActivity, String label, String serverParameter,
			AdSize size, MediationAdRequest request, Object customEventExtra) {
		Log.d("nend", "CustomEventBanner");

		// Casting fails with ClassCastException unless the activity is a moment2.
		final moment2 moment = (moment2) aActivity;

		moment.RefreshNendAd();

		listener.onReceivedAd(moment.nendAd);
		return;
	}

}
