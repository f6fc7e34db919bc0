/*
 * Acts as an AdMob mediation custom banner that starts the host activity's imobileAd and passes
 * that same object to the listener as the received ad.
 */
import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.selsalio.PositiveThink.moment2;

public class iMobile implements CustomEventBanner{

	public iMobile(){
	}

	@Override
	public void destroy() {
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
																Activity aActivity, String label, String serverParameter,
																AdSize size, MediationAdRequest request, Object customEventExtra) {
		Log.d("iMobile", "CustomEventBanner");

		final moment2 moment = (moment2) aActivity;

		// onReceivedAd is called right after start() returns, with no failure path reported here.
		moment.imobileAd.start();

		listener.onReceivedAd(moment.imobileAd);
		return;
	}

}
