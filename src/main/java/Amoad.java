/*
 * Acts as an AdMob mediation custom banner that refreshes the host activity's existing amoadView
 * and reports that same view to the listener as received.
 */
import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.selsalio.PositiveThink.moment2;

public class Amoad implements CustomEventBanner{

	public Amoad(){
	}

	@Override
	public void destroy() {
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
																Activity aActivity, String label, String serverParameter,
																AdSize size, MediationAdRequest request, Object customEventExtra) {
		Log.d("Amoad", "CustomEventBanner");

		// The activity must be a moment2; any other activity makes this cast throw
		// ClassCastException.
		final moment2 moment = (moment2) aActivity;

		moment.amoadView.requestFreshAd();

		listener.onReceivedAd(moment.amoadView);
		return;
	}

}
