/*
 * Stand-in for the i-mobile SDK's banner view (ad services are not rebuilt here).
 * It shows a plain label saying whether it runs.
 */
package jp.co.imobile.android;

import android.app.Activity;
import android.widget.TextView;

public class AdView extends TextView {

	private final String spot;

	private AdView(Activity activity, String spot) {
		super(activity);
		this.spot = spot;
	}

	public static AdView createForAdWhirl(Activity activity, int mediaId, int spotId) {
		return new AdView(activity, mediaId + "/" + spotId);
	}

	public void start() {
		setText("i-mobile " + spot + ": started");
	}

	public void stop() {
		setText("i-mobile " + spot + ": stopped");
	}
}
