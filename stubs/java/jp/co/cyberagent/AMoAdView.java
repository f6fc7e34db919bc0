/*
 * Stand-in for the AMoAd SDK's banner view (ad services are not rebuilt here).
 * Inflated from a layout; it shows a plain label with its state.
 */
package jp.co.cyberagent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AMoAdView extends TextView {

	private String sid;
	private int refreshCount;

	public AMoAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSid(String sid) {
		this.sid = sid;
		setText("AMoAd " + sid);
	}

	public void stopRotation() {
		setText("AMoAd " + sid + ": rotation stopped");
	}

	public void requestFreshAd() {
		refreshCount++;
		setText("AMoAd " + sid + ": ad refreshed " + refreshCount);
	}
}
