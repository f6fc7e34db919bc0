/* Stand-in for the AdMob mediation listener (ad services are not rebuilt here). */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

	void onReceivedAd(View view);
}
