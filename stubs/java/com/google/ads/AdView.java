/*
 * Stand-in for the AdMob SDK's banner view (ad services are not rebuilt here).
 * It shows a plain label saying which unit it is and whether an ad was requested.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.TextView;

public class AdView extends TextView {

	private final String adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		setText("AdMob " + adSize + " " + adUnitId);
	}

	/**
	 * Only relabels; AdMob's view loads an ad.
	 */
	public void loadAd(AdRequest request) {
		setText("AdMob banner " + adUnitId + ": ad requested");
	}

	public void destroy() {
		setText("");
	}
}
