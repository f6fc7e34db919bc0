/*
 * Stand-in for the Bead SDK's exit ad (ad services are not rebuilt here).
 * showAd opens a plain dialog whose finish button calls the finish listener.
 */
package jp.beyond.bead;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class Bead {

	public enum ContentsOrientation { Auto, Portrait, Landscape }

	private final String sid;
	private View.OnClickListener finishListener;
	private AlertDialog dialog;

	private Bead(String sid) {
		this.sid = sid;
	}

	public static Bead createExitInstance(String sid, ContentsOrientation orientation) {
		return new Bead(sid);
	}

	public void requestAd(Activity activity) {
	}

	public void setOnFinishClickListener(View.OnClickListener listener) {
		finishListener = listener;
	}

	public void showAd(Activity activity) {
		dialog = new AlertDialog.Builder(activity)
				.setTitle("Bead exit ad")
				.setMessage(sid)
				.setPositiveButton("Finish", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (finishListener != null) {
							finishListener.onClick(dialog.getButton(which));
						}
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
		dialog.show();
	}

	public void endAd() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
