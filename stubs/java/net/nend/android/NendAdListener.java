/* Stand-in for the nend SDK's listener (ad services are not rebuilt here). */
package net.nend.android;

public interface NendAdListener {

	void onReceiveAd(NendAdView nendAdView);

	void onFailedToReceiveAd(NendAdView nendAdView);
}
