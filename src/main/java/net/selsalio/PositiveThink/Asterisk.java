package net.selsalio.PositiveThink;

import android.app.Activity;
import android.widget.LinearLayout;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

/**
 * One icon-ad cell: inflated from R.layout.asterisk into the given subview and handed to the
 * loader that feeds it.
 */
public class Asterisk {

	public Asterisk(Activity activity, LinearLayout subView, IconLoader<Integer> iconLoader) {
		// Inflated with subView's layout params but not attached, so addView adds it exactly once.
		IconCell cell = (IconCell) activity.getLayoutInflater().inflate(R.layout.asterisk, subView, false);
		subView.addView(cell);
		cell.addToIconLoader(iconLoader);
	}
}
