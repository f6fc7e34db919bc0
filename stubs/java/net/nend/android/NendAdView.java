/*
 * Stand-in for the nend SDK's banner view (ad services are not rebuilt here).
 * It shows a plain label. Shown on screen it asks for an ad; no ad is served here, so it
 * reports the failure to its listener.
 */
package net.nend.android;

import android.content.Context;
import android.widget.TextView;

public class NendAdView extends TextView {

	private final int spotId;
	private NendAdListener listener;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		this.spotId = spotId;
		setText("nend " + spotId);
	}

	public void setListener(NendAdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onFailedToReceiveAd(this);
		}
	}

	public void pause() {
		setText("nend " + spotId + ": paused");
	}
}
